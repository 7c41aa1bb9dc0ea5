/*
 * Times laps split into four sectors and keeps several views of them: the lap in progress, the lap
 * just completed, the fastest whole lap, and a composite of the fastest individual sectors from
 * any lap. A lap runs through startLap, then stopSector1 to stopSector4; each stop ticks that
 * sector's clock and starts the next sector from the same reading. The updateSector methods
 * compare the running lap with the bests and set deltaTime, and finishLap judges the completed
 * lap. Static helpers format times for display, speech and subtitle-style timestamps.
 */
package app.timing;

import android.os.SystemClock;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timing.LapTimer;
import timing.SessionState;

public class RaceTimer {

    private static DateFormat dayDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private static DateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
    private static final DateFormat timeFormat = new SimpleDateFormat("HHmmss.SS");
    /**
     * Scratch holder for the sign, written at the start of each sign-aware formatter and read when
     * its result is concatenated.
     */
    private static String preFix = "";
    /**
     * startTime is set only on the first lap, lastTime is the reading cached by the latest
     * getCurrentLapElapsed call, and totalTime is captured in startLap.
     */
    private long startTime, lastTime, deltaTime, currentTime, totalTime;
    private LapTimer currentSplits;
    private LapTimer lastSplits;
    /**
     * bestSplits is the fastest whole lap; overallBestSplits holds the best elapsed value of each
     * sector independently, so its sectors may come from different laps.
     */
    private LapTimer bestSplits;
    private LapTimer overallBestSplits;

    public RaceTimer() {
        deltaTime = 0;
        currentSplits = new LapTimer();
        lastSplits = new LapTimer();
        bestSplits = new LapTimer();
        overallBestSplits = new LapTimer();
    }

    private void saveLastTime() {
        lastTime = currentTime;
    }

    /**
     * A zero best means no sector one time has been stored yet, so the first completed sector
     * wins; sectors two to four follow the same rule.
     */
    private boolean isSector1Faster() {
        return (overallBestSplits.getSectorOneTimer().getElapsed() == 0 ||
                (currentSplits.getSectorOneTimer().getElapsed() < overallBestSplits.getSectorOneTimer().getElapsed()));

    }

    private boolean isSector2Faster() {
        return (overallBestSplits.getSectorTwoTimer().getElapsed() == 0 ||
                (currentSplits.getSectorTwoTimer().getElapsed() < overallBestSplits.getSectorTwoTimer().getElapsed()));
    }

    private boolean isSector3Faster() {
        return (overallBestSplits.getSectorThreeTimer().getElapsed() == 0 ||
                (currentSplits.getSectorThreeTimer().getElapsed() < overallBestSplits.getSectorThreeTimer().getElapsed()));
    }

    /**
     * Sector 4 is the final stretch, which stopSector3 starts.
     */
    private boolean isSector4Faster() {
        return (overallBestSplits.getSectorFourTimer().getElapsed() == 0 ||
                (currentSplits.getSectorFourTimer().getElapsed() < overallBestSplits.getSectorFourTimer().getElapsed()));
    }

    /**
     * Compares the lap most recently moved into lastSplits against the best; a zero best means
     * there is no best lap yet.
     */
    private boolean isLapFaster() {
        return (bestSplits.getElapsedMillis() == 0 ||
                (lastSplits.getElapsedMillis() < bestSplits.getElapsedMillis()));
    }

    public static String getTimeOfDay() {
        Calendar calendar = Calendar.getInstance();
        return timeFormat.format(calendar.getTime());
    }

    public static String getDateTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        return dateTimeFormat.format(calendar.getTime());
    }

    public static String getDateStamp() {
        Calendar calendar = Calendar.getInstance();
        return dayDateFormat.format(calendar.getTime());
    }

    /**
     * Splits milliseconds into minutes, seconds within the minute and milliseconds within the
     * second: 83456 becomes "01:23:456" and -1500 becomes "-00:01:500". Minutes are not wrapped
     * into hours.
     */
    public static String formatLapTime(long time) {
        if (time < 0) {
            preFix = "-";
            time = Math.abs(time);
        } else {
            preFix = "";
        }
        return preFix + String.format(Locale.UK, "%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)),
                TimeUnit.MILLISECONDS.toMillis(time) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS
                        .toSeconds(time)));
    }

    /**
     * Uses the same split with hours first and a comma before the milliseconds: 3723004 ms becomes
     * "01:02:03,004".
     */
    public static String formatSrtTime(long time) {
        return String.format(Locale.UK, "%02d:%02d:%02d,%03d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)),
                TimeUnit.MILLISECONDS.toMillis(time) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(time)));
    }


    public String formatMinutesSpoken(long time) {
        String minutes = String.format(Locale.UK, "%01d",
                TimeUnit.MILLISECONDS.toMinutes(time));

        // Zero whole minutes produce no text, so times under a minute are spoken as seconds only.
        if (Integer.parseInt(minutes) == 0) {
            return "";
        } else {
            return minutes + App.getAppContext().getString(R.string.minute);
        }
    }

    /**
     * Keeps only the first millisecond digit, giving tenths: 83456 ms yields "23.4" and 5049 ms
     * yields "05.0".
     */
    public String formatSecondsSpoken(long time) {
        String seconds = String.format(Locale.ENGLISH, "%02d",
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
        String milliseconds = String.format(Locale.ENGLISH, "%03d",
                TimeUnit.MILLISECONDS.toMillis(time) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(time)));
        return seconds + "." + milliseconds.substring(0,1);
    }

    public LapTimer getLastSplits() {
        return lastSplits;
    }

    public long getLastLapTime() {
        return lastSplits.getElapsedMillis();
    }

    /**
     * Relies on the reading cached by the latest getCurrentLapElapsed call, so it advances only
     * while that method is polled; it measures from the first lap's start.
     */
    public long getElapsedTime() {
        return lastTime - startTime;
    }

    public long getFinishTime() {
        return totalTime;
    }

    public void stopSector4() {
        currentSplits.getSectorFourTimer().tick();
    }

    /**
     * The tick that ends sector one also becomes sector two's start, so no time falls between
     * sectors; stopSector2 and stopSector3 chain the same way.
     */
    public void stopSector1() {
        currentSplits.getSectorOneTimer().tick();
        currentSplits.getSectorTwoTimer().setStartTime(currentSplits.getSectorOneTimer().getCurrentTime());
    }

    public void stopSector2() {
        currentSplits.getSectorTwoTimer().tick();
        currentSplits.getSectorThreeTimer().setStartTime(currentSplits.getSectorTwoTimer().getCurrentTime());
    }

    public void stopSector3() {
        currentSplits.getSectorThreeTimer().tick();
        currentSplits.getSectorFourTimer().setStartTime(currentSplits.getSectorThreeTimer().getCurrentTime());
    }

    public void startLap(boolean isFirst) {
        long sectorOneStartTime;
        // Captures the previous lastSplits lap before it is replaced. The replacement is a newly
        // created object rather than an edit of the old one, so a bestSplits reference stored by
        // finishLap keeps its values when later laps move on.
        totalTime = lastSplits.getElapsedMillis();
        // copy the current splits
        lastSplits = new LapTimer(currentSplits);
        currentSplits = new LapTimer();
        // Later laps start where the finished lap's sector 4 clock last ticked. This relies on
        // stopSector4 being called before startLap(false).
        if (isFirst) {
            // On the first lap, the session start and the sector one start share one clock
            // reading.
            startTime = SystemClock.elapsedRealtime();
            sectorOneStartTime = startTime;
        } else {
            sectorOneStartTime = lastSplits.getSectorFourTimer().getCurrentTime();
        }
        currentSplits.getSectorOneTimer().setStartTime(sectorOneStartTime);
    }

    public void finishLap() {
        // Must follow startLap, because the completed lap is judged from lastSplits. Example: a
        // 62000 ms lap against a 60000 ms best gives a delta of +2000; with no best yet, the delta
        // is 0.
        Boolean isNewBestLap = false;
        deltaTime = bestSplits.getElapsedMillis() == 0 ? 0 :
                (lastSplits.getElapsedMillis() - bestSplits.getElapsedMillis());
        if (isLapFaster()) {
            // Stores a reference, not a copy; startLap's fresh assignment keeps later laps from
            // altering it.
            bestSplits = lastSplits;
            isNewBestLap = true;
        }
        SessionState.setActive(isNewBestLap);
    }

    public void updateSector1() {
        LapTimer currentBestSectorTimer;
        // A negative delta means the running lap is ahead of the best lap here: sector one at
        // 20500 ms against 21000 ms gives -500. The delta is 0 when the best lap has no sector one
        // time.
        deltaTime =  (bestSplits.getSectorOneTimer().getElapsed()) == 0 ? 0 :
                currentSplits.getSectorOneTimer().getElapsed() -
                        bestSplits.getSectorOneTimer().getElapsed();
        currentBestSectorTimer = isSector1Faster() ? currentSplits : overallBestSplits;
        // Writes the faster of the running and stored sector times back into overallBestSplits, so
        // the stored value stays unless the running lap's is smaller.
        overallBestSplits.getSectorOneTimer().setElapsed(currentBestSectorTimer.getSectorOneTimer().getElapsed());
    }

    public void updateSector2() {
        LapTimer currentBestSectorTimer;
        // From sector two on, the delta compares cumulative values from getFirstTwoSectorsMillis
        // or getFirstThreeSectorsMillis; whether a delta is given still depends on the best lap's
        // own sector time being nonzero.
        deltaTime = (bestSplits.getSectorTwoTimer().getElapsed()) == 0 ? 0 :
                currentSplits.getFirstTwoSectorsMillis() -
                        bestSplits.getFirstTwoSectorsMillis();
        currentBestSectorTimer = isSector2Faster() ? currentSplits : overallBestSplits;
        overallBestSplits.getSectorTwoTimer().setElapsed(currentBestSectorTimer.getSectorTwoTimer().getElapsed());
    }

    public void updateSector3() {
        LapTimer currentBestSectorTimer;
        deltaTime = (bestSplits.getSectorThreeTimer().getElapsed()) == 0 ? 0 :
                currentSplits.getFirstThreeSectorsMillis() -
                        bestSplits.getFirstThreeSectorsMillis();
        currentBestSectorTimer = isSector3Faster() ? currentSplits : overallBestSplits;
        overallBestSplits.getSectorThreeTimer().setElapsed(currentBestSectorTimer.getSectorThreeTimer().getElapsed());
    }

    /**
     * Unlike sectors one to three, this leaves deltaTime at the last value set.
     */
    public void updateSector4() {
        LapTimer currentBestSectorTimer;
        currentBestSectorTimer = isSector4Faster() ? currentSplits : overallBestSplits;
        overallBestSplits.getSectorFourTimer().setElapsed(currentBestSectorTimer.getSectorFourTimer().getElapsed());
    }

    public String getBestLapFormatted() {
        return formatLapTime(getBestLap());
    }

    public long getBestLap() {
        return bestSplits.getElapsedMillis();
    }

    /**
     * Speaks the composite of best sectors in overallBestSplits, while getBestLapFormatted shows
     * the fastest single lap from bestSplits.
     */
    public String getBestLapSpoken() {
        return formatSpokenTime(overallBestSplits.getElapsedMillis());
    }

    public String formatOverallBest() {
        return formatLapTime(overallBestSplits.getElapsedMillis());
    }

    public String formatSector1Best() {
        return formatLapTime(overallBestSplits.getSectorOneTimer().getElapsed());
    }

    public String formatSector2Best() {
        return formatLapTime(overallBestSplits.getSectorTwoTimer().getElapsed());
    }

    public String formatSector3Best() { return formatLapTime(overallBestSplits.getSectorThreeTimer().getElapsed()); }

    public String formatSector4Best() {
        return formatLapTime(overallBestSplits.getSectorFourTimer().getElapsed());
    }

    public long getDeltaTime() {
        return deltaTime;
    }

    public String formatDeltaSpoken() {
        return formatSpokenTime(deltaTime);
    }

    public String formatDelta() {
        return formatSignedLapTime(deltaTime);
    }

    public LapTimer getCurrentSplits() {
        return currentSplits;
    }

    /**
     * Also caches the reading as lastTime, which getElapsedTime depends on.
     */
    public long getCurrentLapElapsed() {
        currentTime = SystemClock.elapsedRealtime();
        saveLastTime();
        return (currentTime - currentSplits.getSectorOneTimer().getStartTime());
    }

    // use for delta if set

    public LapTimer getBestSplits() {
        return bestSplits;
    }

    public String formatSpokenTime(long time) {
        if (time < 0) {
            preFix = App.getAppContext().getString(R.string.negative);
            time = Math.abs(time);
        } else {
            preFix = "";
        }
        // Example: -1500 ms becomes the negative word, then no minutes text, then "01 point 5".
        return preFix + formatMinutesSpoken(time) + formatSecondsSpoken(time).replaceAll("\\.", " point ");
    }


    public String formatSignedLapTime(long time) {
        if (time < 0) {
            preFix = "-";
            time = Math.abs(time);
        } else {
            preFix = "";
        }
        // preFix is read before formatLapTime runs and resets it, so the sign survives: -2000
        // gives "-00:02:000".
        return preFix + formatLapTime(time);
    }

}
