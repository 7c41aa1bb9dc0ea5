/*
 * Gives static access to one TextView, the current speed display, chosen by the Activity and view
 * id given to setup, so different timing layouts can use the same calls. Each method looks the
 * view up again before acting, so setup must run first and again whenever the hosting Activity
 * changes.
 */
package app.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.Application.App;

/**
 * Static handle on the current speed TextView. setup must supply the hosting Activity and view id
 * first.
 */
public class DataSender {
    private static Context context;
    private static int resId;
    private static TextView view;

    private DataSender() { }

    private static void findView() {
        if (context == null) {
            App.logAndExit(DataSender.class.getSimpleName(), "Context has not been initialized.");
        }
        // With a context that is not an Activity this cast fails with a ClassCastException.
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
        DataSender.context = context;
        DataSender.resId = resId;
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
