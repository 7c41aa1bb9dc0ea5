/*
 * Gives static access to the speed unit label, the TextView chosen by the Activity and view id
 * given to setup. Like the other view handles, every call looks the view up again, so setup must
 * run first with the current screen.
 */
package app.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.Application.App;

/**
 * Static handle on the speed unit label TextView. setup must supply the hosting Activity and view id
 * first.
 */
public class SpeedLabelView {
    private static Context context;
    private static int resId;
    private static TextView view;

    private SpeedLabelView() { }

    private static void findView() {
        if (context == null) {
            App.logAndExit(SpeedLabelView.class.getSimpleName(), "Context has not been initialized.");
        }
        // The cast to Activity means setup must be given an Activity, not an application context.
        view = (TextView) ((Activity) context).findViewById(resId);
    }

    public static void setColor(int color) {
        findView();
        view.setTextColor(color);
    }

    public static void setup(Context context, int resId) {
        SpeedLabelView.context = context;
        SpeedLabelView.resId = resId;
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
