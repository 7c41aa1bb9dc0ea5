/*
 * Measures time from a settable start point. tick reads the boot-based realtime clock and stores
 * both the reading and its difference from startTime. setElapsed stores a duration directly,
 * without ticking.
 */
package app.timing;

import android.os.SystemClock;

public class ElapsedClock {
    private long startTime, currentTime, elapsed;

    public ElapsedClock() {
        startTime = 0;
        currentTime = 0;
        elapsed = 0;
        }

    public long getCurrentTime() { return currentTime; }
    public long getElapsed() { return elapsed; }
    public long getStartTime() { return startTime; }

    public void tick(){
        currentTime = SystemClock.elapsedRealtime();
        elapsed = currentTime - startTime;
    }

    public void setElapsed(long elapsed) { this.elapsed = elapsed; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

}
