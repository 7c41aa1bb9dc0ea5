/*
 * Drives the acceleration screen's Chronometer widget through static calls that share one stored
 * Context. setContext must receive the hosting Activity before any other call. Every public method
 * first finds the widget again by its id in that Activity and then acts on it, so a later
 * setContext takes effect on the next call.
 */
package app.timing.acceleration.chronometer;

import android.app.Activity;
import android.content.Context;
import android.widget.Chronometer;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

public class AccelerationChronometer {
    private static Chronometer chronometer;
    private static Context context;

    private AccelerationChronometer() { }

    public static void stop() {
        findChronometer();
        chronometer.stop();
    }

    /**
     * The base uses the SystemClock.elapsedRealtime timebase, so passing elapsedRealtime() minus
     * 5000 makes the display start at 00:05 and count up from there.
     */
    public static void startFrom(long start) {
        findChronometer();
        chronometer.setBase(start);
        chronometer.start();
    }

    /**
     * The cast needs the Context to be an Activity whose layout holds the chronometer id, and the
     * cached field is overwritten on each lookup.
     */
    private static void findChronometer() {
        if (context == null) {
            App.logAndExit(AccelerationChronometer.class.getSimpleName(), "Context has not been initialized.");
        }
        chronometer = (Chronometer) ((Activity) context).findViewById(R.id.chronometerAcceleration);
    }

    public static void setColor(int color) {
        findChronometer();
        chronometer.setTextColor(color);
    }

    public static void setContext(Context context) {
        AccelerationChronometer.context = context;
    }

    public static void setVisibility(int visibility) {
        findChronometer();
        chronometer.setVisibility(visibility);
    }
}
