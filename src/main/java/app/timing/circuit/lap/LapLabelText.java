/*
 * Static calls reach one TextView, located through the Activity and id given to setup. Every call
 * repeats the findViewById lookup, so the cached field never outlives a change of Activity.
 * getView hands out the view just found to callers that need the widget itself.
 */
package app.timing.circuit.lap;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.Application.App;

/**
 * Static handle on the lap number TextView. setup must supply both the hosting Activity and the view
 * id before any other call.
 */
public class LapLabelText {
    private static Context context;
    private static int resId;
    private static TextView view;

    private LapLabelText() { }

    /**
     * If setup ran with a Context that is not an Activity, this cast throws ClassCastException.
     */
    private static void findView() {
        if (context == null) {
            App.logAndExit(LapLabelText.class.getSimpleName(), "Context has not been initialized.");
        }
        view = (TextView) ((Activity) context).findViewById(resId);
    }

    public static TextView getView() {
        findView();
        return view;
    }

    public static void setColor(int color) {
        findView();
        view.setTextColor(color);
    }

    public static void setup(Context context, int resId) {
        LapLabelText.context = context;
        LapLabelText.resId = resId;
    }

    /**
     * The text is replaced exactly as given, with no formatting here.
     */
    public static void setText(String text) {
        findView();
        view.setText(text);
    }

    public static void setVisibility(int visibility) {
        findView();
        view.setVisibility(visibility);
    }
}
