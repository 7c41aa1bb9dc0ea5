/*
 * Holds the display colours as static ints and pushes them onto the on-screen elements of three
 * layouts. loadColours must run before any apply method, because each field reads 0 until it is
 * loaded or set. It reads each colour from shared preferences under a key taken from string
 * resources and falls back to an integer resource default. The setters change only the held
 * values, so a new colour reaches the screen only when an apply method is next called. The apply
 * methods differ only in which elements they colour: recording adds the acceleration and distance
 * views, and timing adds the lap views.
 */
package colour;

import android.content.SharedPreferences;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.R;

import app.timing.acceleration.chronometer.AccelerationChronometer;
import app.timing.acceleration.text.AccelerationLabelText;
import app.timing.acceleration.text.AccelerationTimeText;
import app.timing.circuit.lap.BestLapText;
import app.timing.circuit.lap.LapCountText;
import app.timing.circuit.lap.LapDeltaText;
import app.timing.circuit.lap.LapLabelText;
import app.timing.circuit.lap.LapSplitText;
import app.timing.circuit.lap.LapTimeText;
import app.ui.shared.ColourStyler;
import app.ui.shared.DataSender;
import app.ui.shared.DistanceDisplay;
import app.ui.shared.DistanceTextView;
import app.ui.shared.SpeedLabelView;

public class ColourPreferences {
    private static int backgroundColour;
    private static int speedColour;
    private static int lapNumberColour;
    private static int lastLapColour;
    private static int bestLapColour;
    private static int fastDeltaColour;
    private static int slowDeltaColour;
    private static int labelColour;
    /**
     * This field and accelerationTimerColour have no setter, so only loadColours changes them.
     */
    private static int distanceTravelledColour;
    private static int accelerationTimerColour;

    public static void setBackgroundColour(int colour) {
        backgroundColour = colour;
    }

    public static void setSpeedColour(int colour) {
        speedColour = colour;
    }

    public static void setLapNumberColour(int colour) {
        lapNumberColour = colour;
    }

    public static void setLastLapColour(int colour) {
        lastLapColour = colour;
    }

    public static void setBestLapColour(int colour) {
        bestLapColour = colour;
    }

    public static void setFastDeltaColour(int colour) {
        fastDeltaColour = colour;
    }

    public static void setSlowDeltaColour(int colour) {
        slowDeltaColour = colour;
    }

    public static void setLabelColour(int colour) {
        labelColour = colour;
    }

    /**
     * Colours the recording layout: speed, the acceleration chronometer and its time text, the
     * distance value, the background and the three labels.
     */
    public static void applyRecordingColours() {
        DataSender.setColor(speedColour);
        AccelerationChronometer.setColor(accelerationTimerColour);
        AccelerationTimeText.setColor(accelerationTimerColour);
        DistanceTextView.setColor(distanceTravelledColour);
        ColourStyler.setBackgroundColour(backgroundColour);
        DistanceDisplay.setColor(labelColour);
        AccelerationLabelText.setColor(labelColour);
        SpeedLabelView.setColor(labelColour);
    }

    /**
     * Colours the timing layout. The lap time text takes bestLapColour and the delta text takes
     * slowDeltaColour; lastLapColour and fastDeltaColour are read back only through their getters.
     */
    public static void applyTimingColours() {
        DataSender.setColor(speedColour);
        LapLabelText.setColor(lapNumberColour);
        LapTimeText.setColor(bestLapColour);
        LapDeltaText.setColor(slowDeltaColour);
        ColourStyler.setBackgroundColour(backgroundColour);
        SpeedLabelView.setColor(labelColour);
        LapCountText.setColor(labelColour);
        LapSplitText.setColor(labelColour);
        BestLapText.setColor(labelColour);
    }

    /**
     * Colours the smallest set: speed, the distance value and its label, the speed label and the
     * background.
     */
    public static void applyCompactColours() {
        DataSender.setColor(speedColour);
        DistanceTextView.setColor(distanceTravelledColour);
        ColourStyler.setBackgroundColour(backgroundColour);
        DistanceDisplay.setColor(labelColour);
        SpeedLabelView.setColor(labelColour);
    }

    public static int getBackgroundColour() {
        return backgroundColour;
    }

    public static int getSpeedColour() {
        return speedColour;
    }

    public static int getLapNumberColour() {
        return lapNumberColour;
    }

    public static int getLastLapColour() {
        return lastLapColour;
    }

    public static int getBestLapColour() {
        return bestLapColour;
    }

    public static int getSlowDeltaColour() {
        return slowDeltaColour;
    }

    public static int getFastDeltaColour() {
        return fastDeltaColour;
    }

    /**
     * Each colour is keyed by a string resource; when nothing is stored under that key, the named
     * integer resource is used, for example R.integer.grey for the background. Every read goes
     * through App.getAppContext(), so the application context must already exist.
     */
    public static void loadColours() {
        SharedPreferences sharedPreferences = PreferenceStore.getSharedPreferences();
        backgroundColour = sharedPreferences.getInt(App.getAppContext().getString(R.string.backgroundColourKey), App.getAppContext().getResources().getInteger(R.integer.grey));
        speedColour = sharedPreferences.getInt(App.getAppContext().getString(R.string.speedColourKey), App.getAppContext().getResources().getInteger(R.integer.white));
        lapNumberColour = sharedPreferences.getInt(App.getAppContext().getString(R.string.lapNumberColourKey), App.getAppContext().getResources().getInteger(R.integer.green));
        lastLapColour = sharedPreferences.getInt(App.getAppContext().getString(R.string.lastLapColourKey), App.getAppContext().getResources().getInteger(R.integer.white));
        bestLapColour = sharedPreferences.getInt(App.getAppContext().getString(R.string.bestLapColourKey), App.getAppContext().getResources().getInteger(R.integer.lightBlue));
        slowDeltaColour = sharedPreferences.getInt(App.getAppContext().getString(R.string.slowDeltaColourKey), App.getAppContext().getResources().getInteger(R.integer.orange));
        fastDeltaColour = sharedPreferences.getInt(App.getAppContext().getString(R.string.fastDeltaColourKey), App.getAppContext().getResources().getInteger(R.integer.lightBlue));
        labelColour = sharedPreferences.getInt(App.getAppContext().getString(R.string.labelColourKey), App.getAppContext().getResources().getInteger(R.integer.white));
        distanceTravelledColour = sharedPreferences.getInt(App.getAppContext().getString(R.string.distanceTravelledColourKey), App.getAppContext().getResources().getInteger(R.integer.green));
        accelerationTimerColour = sharedPreferences.getInt(App.getAppContext().getString(R.string.accelerationTimerColourKey), App.getAppContext().getResources().getInteger(R.integer.lightBlue));
    }
}
