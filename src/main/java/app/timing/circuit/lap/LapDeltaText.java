/*
 * Drives the lap delta TextView and, through BestLapText, the caption beside it. setup stores the
 * Activity and view id, and each call finds the view again before using it. showDelta and
 * showPreviousLap both update this view and rewrite the caption, so BestLapText must also be set
 * up before either of them is called.
 */
package app.timing.circuit.lap;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;
import colour.ColourPreferences;

public class LapDeltaText {
    private static Context context;
    private static int resId;
    private static TextView view;

    private LapDeltaText() { }

    private static void findView() {
        if (context == null) {
            App.logAndExit(LapDeltaText.class.getSimpleName(), "Context has not been initialized.");
        }
        view = (TextView) ((Activity) context).findViewById(resId);
    }

    /**
     * Returns the view just looked up, so the caller gets the instance from the current Activity.
     */
    public static TextView getView() {
        findView();
        return view;
    }

    public static void setColor(int color) {
        findView();
        view.setTextColor(color);
    }

    public static void setup(Context context, int resId) {
        LapDeltaText.context = context;
        LapDeltaText.resId = resId;
    }

    public static void setText(String time) {
        findView();
        view.setText(time);
    }

    public static void setVisibility(int visibility) {
        findView();
        view.setVisibility(visibility);
    }

    /**
     * The caller supplies the colour, unlike showPreviousLap, which takes it from
     * ColourPreferences. The caption switches to the delta string resource.
     */
    public static void showDelta(String delta, int colour) {

        findView();
        view.setText(delta);
        view.setTextColor(colour);
        BestLapText.setText(App.getAppContext().getString(R.string.deltaUI));

    }

    /**
     * Also relabels the BestLapText view as the previous lap caption.
     */
    public static void showPreviousLap(String lapTime) {
        findView();
        BestLapText.setText(App.getAppContext().getString(R.string.previousLap));
        view.setText(lapTime);
        // The last-lap colour comes from the stored preferences and replaces any colour that
        // showDelta left.
        view.setTextColor(ColourPreferences.getLastLapColour());
    }

}
