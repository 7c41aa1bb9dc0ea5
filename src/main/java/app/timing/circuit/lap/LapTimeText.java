/*
 * Lets timing code set the text, colour and visibility of one TextView without holding a view
 * reference. setup records the Activity and id, and each call finds the view afresh before using
 * it. getView returns that fresh lookup to code that needs the widget.
 */
package app.timing.circuit.lap;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.Application.App;

/**
 * Static handle on the best lap time TextView. setup must supply both the hosting Activity and the view
 * id before any other call.
 */
public class LapTimeText {
    private static Context context;
    private static int resId;
    private static TextView view;

    private LapTimeText() { }

    private static void findView() {
        if (context == null) {
            App.logAndExit(LapTimeText.class.getSimpleName(), "Context has not been initialized.");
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
        LapTimeText.context = context;
        LapTimeText.resId = resId;
    }

    /**
     * The time string is shown as passed, because this class does no formatting.
     */
    public static void setText(String time) {
        findView();
        view.setText(time);
    }

    public static void setVisibility(int visibility) {
        findView();
        view.setVisibility(visibility);
    }
}
