/*
 * Each static setter finds the view again from the stored Activity and id before it changes colour
 * or visibility. Calling setup again with a new Activity or id therefore redirects all later
 * calls. This class offers no way to set the text.
 */
package app.timing.circuit.lap;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.Application.App;

/**
 * Static handle on the lap number caption TextView. setup must supply the hosting Activity and view id
 * first.
 */
public class LapCountText {
    private static Context context;
    private static int resId;
    private static TextView view;

    private LapCountText() { }

    /**
     * The null check on the context comes first, and then the Activity cast and findViewById use
     * the id that was passed to setup.
     */
    private static void findView() {
        if (context == null) {
            App.logAndExit(LapCountText.class.getSimpleName(), "Context has not been initialized.");
        }
        view = (TextView) ((Activity) context).findViewById(resId);
    }

    public static void setColor(int color) {
        findView();
        view.setTextColor(color);
    }

    public static void setup(Context context, int resId) {
        LapCountText.context = context;
        LapCountText.resId = resId;
    }

    public static void setVisibility(int visibility) {
        findView();
        view.setVisibility(visibility);
    }
}
