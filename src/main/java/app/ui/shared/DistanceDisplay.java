/*
 * Gives static access to the distance unit label, the TextView chosen by the Activity and view id
 * given to setup. Every method finds the view again before use, and getUnitLabel reads back
 * whatever text the screen last set, so other code can learn the unit without tracking it.
 */
package app.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.Application.App;

/**
 * Static handle on the distance unit label TextView. setup must supply the hosting Activity and view id
 * first.
 */
public class DistanceDisplay {
    private static Context context;
    private static int resId;
    private static TextView view;

    private DistanceDisplay() { }

    private static void findView() {
        if (context == null) {
            App.logAndExit(DistanceDisplay.class.getSimpleName(), "Context has not been initialized.");
        }
        view = (TextView) ((Activity) context).findViewById(resId);
    }

    /**
     * The unit label as shown, e.g. "km" once the distance has passed one kilometre.
     */
    public static String getUnitLabel() {
        findView();
        // getText returns a CharSequence that may carry styling; String.valueOf flattens it to
        // plain text for comparison.
        return String.valueOf(view.getText());
    }

    public static void setColor(int color) {
        findView();
        view.setTextColor(color);
    }

    public static void setup(Context context, int resId) {
        DistanceDisplay.context = context;
        DistanceDisplay.resId = resId;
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
