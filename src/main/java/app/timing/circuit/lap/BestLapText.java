package app.timing.circuit.lap;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.Application.App;

/**
 * Static handle on the caption beside the delta TextView. setup must supply the hosting Activity
 * and view id first. LapDeltaText sets this text to its own captions.
 */
public class BestLapText {
    private static Context context;
    private static int resId;
    private static TextView view;

    private BestLapText() { }

    /**
     * Looked up on every call, so the Activity last passed to setup is used.
     */
    private static void findView() {
        if (context == null) {
            App.logAndExit(BestLapText.class.getSimpleName(), "Context has not been initialized.");
        }
        view = (TextView) ((Activity) context).findViewById(resId);
    }

    public static void setColor(int color) {
        findView();
        view.setTextColor(color);
    }

    public static void setup(Context context, int resId) {
        BestLapText.context = context;
        BestLapText.resId = resId;
    }

    public static void setText(String text) {
        findView();
        view.setText(text);
    }

    public static void setVisibility(int visibility) {
        findView();
        view.setVisibility(visibility);
    }

}
