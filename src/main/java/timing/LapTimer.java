package timing;

import app.timing.ElapsedClock;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LapTimer {
    private ElapsedClock sectorOneTimer;
    private ElapsedClock sectorTwoTimer;
    private ElapsedClock sectorThreeTimer;
    private ElapsedClock lapTimer;
    /**
     * 50 is only the initial capacity, not a limit.
     */
    private ArrayList<Integer> lapTimes = new ArrayList<>(50);

    public LapTimer() {
        sectorOneTimer = new ElapsedClock();
        sectorTwoTimer = new ElapsedClock();
        sectorThreeTimer = new ElapsedClock();
        lapTimer = new ElapsedClock();
    }

    /**
     * Shares rather than copies: both instances hold the same clocks and lap list, so changes
     * through one appear in the other.
     */
    public LapTimer(LapTimer lapTimer) {
        sectorOneTimer = lapTimer.getSectorOneTimer();
        sectorTwoTimer = lapTimer.getSectorTwoTimer();
        sectorThreeTimer = lapTimer.getSectorThreeTimer();
        this.lapTimer = lapTimer.getLapTimer();
        lapTimes = lapTimer.lapTimes;
    }

    /**
     * Sum of the three sector clocks plus lapTimer, e.g. 30000 + 31000 + 29000 + 500 = 90500 ms.
     */
    public long getElapsedMillis() {
        return getFirstThreeSectorsMillis() + lapTimer.getElapsed();
    }

    /**
     * Truncates: 90500 ms gives 90 s.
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

    public ElapsedClock getLapTimer() {
        return lapTimer;
    }

    public ArrayList<Integer> getLapTimes() {
        return lapTimes;
    }

    public long getFirstTwoSectorsMillis() {
        return sectorOneTimer.getElapsed() + sectorTwoTimer.getElapsed();
    }

    public long getFirstThreeSectorsMillis() {
        return getFirstTwoSectorsMillis() + sectorThreeTimer.getElapsed();
    }
}
