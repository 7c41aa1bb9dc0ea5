/*
 * Times a lap as four consecutive sector clocks and keeps a list of speeds for that lap. Totals
 * are built by adding the clocks in order, so the first-two, first-three and whole-lap figures are
 * cumulative splits.
 */
package timing;

import app.timing.ElapsedClock;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LapTimer {
    private ElapsedClock sectorOneTimer;
    private ElapsedClock sectorTwoTimer;
    private ElapsedClock sectorThreeTimer;
    private ElapsedClock sectorFourTimer;
    /**
     * The capacity of 50 only sizes the initial backing array; the list still grows past it.
     */
    private ArrayList<Integer> speeds = new ArrayList<>(50);

    public LapTimer() {
        sectorOneTimer = new ElapsedClock();
        sectorTwoTimer = new ElapsedClock();
        sectorThreeTimer = new ElapsedClock();
        sectorFourTimer = new ElapsedClock();
    }

    /**
     * Shares rather than copies: both instances hold the same clocks and speed list, so changes
     * through one appear in the other.
     */
    public LapTimer(LapTimer lapTimer) {
        sectorOneTimer = lapTimer.getSectorOneTimer();
        sectorTwoTimer = lapTimer.getSectorTwoTimer();
        sectorThreeTimer = lapTimer.getSectorThreeTimer();
        sectorFourTimer = lapTimer.getSectorFourTimer();
        speeds = lapTimer.speeds;
    }

    /**
     * Sum of the four sector clocks, e.g. 30000 + 31000 + 29000 + 500 = 90500 ms.
     */
    public long getElapsedMillis() {
        return getFirstThreeSectorsMillis() + sectorFourTimer.getElapsed();
    }

    /**
     * toSeconds truncates, so 90500 ms gives 90.
     */
    public int getElapsedSeconds() {
        return (int) TimeUnit.MILLISECONDS.toSeconds(getElapsedMillis());
    }

    public ElapsedClock getSectorOneTimer() {
        return sectorOneTimer;
    }

    public ElapsedClock getSectorTwoTimer() {
        return sectorTwoTimer;
    }

    public ElapsedClock getSectorThreeTimer() {
        return sectorThreeTimer;
    }

    public ElapsedClock getSectorFourTimer() {
        return sectorFourTimer;
    }

    /**
     * Returns the live list, so speeds added by a caller change this lap's data and that of any
     * LapTimer built from it.
     */
    public ArrayList<Integer> getSpeeds() {
        return speeds;
    }

    public long getFirstTwoSectorsMillis() {
        return sectorOneTimer.getElapsed() + sectorTwoTimer.getElapsed();
    }

    public long getFirstThreeSectorsMillis() {
        return getFirstTwoSectorsMillis() + sectorThreeTimer.getElapsed();
    }
}
