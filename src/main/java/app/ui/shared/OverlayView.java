/*
 * Drives the overlay ImageView of the Activity given to setup and pairs it with CountdownTextView
 * for the status screens. Each show method sets an image, then passes a caption from the app's
 * string resources to CountdownTextView, which also makes it visible. Both classes must be set up
 * with the same Activity before these calls. The overlay's own visibility is left to the caller
 * through setVisibility.
 */
package app.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

/**
 * Static handle on the overlay image of the timing screens: the locating spinner, the GPS warnings
 * and the camera-sync countdown. setup must supply the hosting Activity first.
 */
public class OverlayView {
    private static Context context;
    private static ImageView view;

    private OverlayView() { }

    private static void findView() {
        if (context == null) {
            App.logAndExit(OverlayView.class.getSimpleName(), "Context has not been initialized.");
        }
        view = (ImageView) ((Activity) context).findViewById(R.id.imageViewOverlay);
    }

    public static void setup(Context context) {
        OverlayView.context = context;
    }

    /**
     * A null animation stops the running one.
     */
    public static void setAnimation(Animation animation) {
        findView();
        // Passing null is how callers stop an animation already running on the view; a new
        // animation passed to startAnimation replaces the running one.
        if (animation == null) {
            view.clearAnimation();
        } else {
            view.startAnimation(animation);
        }
    }

    public static void setImage(int resId) {
        findView();
        view.setImageResource(resId);
    }

    public static void setVisibility(int visibility) {
        findView();
        view.setVisibility(visibility);
    }

    public static void showLocating() {
        setImage(R.mipmap.ic_racerecorder_icon_circle);
        CountdownTextView.showText(App.getAppContext().getString(R.string.locating));
    }

    /**
     * The disabled and permission-denied states share the platform's alert icon and differ only in
     * the caption.
     */
    public static void showGpsDisabled() {
        setImage(android.R.drawable.ic_dialog_alert);
        CountdownTextView.showText(App.getAppContext().getString(R.string.gpsDisabled));
    }

    public static void showPermissionDenied() {
        setImage(android.R.drawable.ic_dialog_alert);
        CountdownTextView.showText(App.getAppContext().getString(R.string.gpsPermissionDenied));
    }
}
