/*
 * Gives static access to the countdown caption of the Activity last passed to setup, finding the
 * TextView by id on every call instead of keeping it. showText both sets the text and makes the
 * view visible, which OverlayView's status methods rely on to show their captions.
 */
package app.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

/**
 * Static handle on the caption under the overlay image: the camera-sync prompt and the GPS state.
 * setup must supply the hosting Activity first; every timing layout includes view_overlay.
 */
public class CountdownTextView {
    private static Context context;
    private static TextView view;

    private CountdownTextView() { }

    private static void findView() {
        if (context == null) {
            App.logAndExit(CountdownTextView.class.getSimpleName(), "Context has not been initialized.");
        }
        // The static field is overwritten on each call, so it only ever holds the view of the
        // current context.
        view = (TextView) ((Activity) context).findViewById(R.id.textViewCountdown);
    }

    public static void setup(Context context) {
        CountdownTextView.context = context;
    }

    public static void showText(String text) {
        findView();
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    public static void setVisibility(int visibility) {
        findView();
        view.setVisibility(visibility);
    }
}
