/*
 * Shows the acceleration timer's state on one ImageButton by changing its icon, tint, fade
 * animation, visibility and click behaviour together. setup stores the hosting Activity and the
 * button id, and every helper finds the button again by that id before touching it. setState
 * records the chosen DisplayState and runs the matching show method. The report state also raises
 * a flag that stays set until setReportAvailable clears it, and its dialog hands control back to
 * AccelerationTimingActivity.
 */
package app.timing.acceleration.state;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.sysatra.apps.racerecorder.Activities.AccelerationTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import animation.AnimationFactory;
import com.sysatra.apps.racerecorder.R;

public class AccelerationStateIcon {

    /**
     * HIDDEN only hides the button, while RECORDING and SESSION_REPORT each set their own icon and
     * click listener.
     */
    public enum DisplayState { HIDDEN, RECORDING, SESSION_REPORT }
    private static Context context;
    private static int buttonId;
    private static ImageButton button;
    private static DisplayState state;
    /**
     * Set to true by showReport and otherwise changed only through setReportAvailable; here only
     * isReportAvailable reads it.
     */
    private static boolean reportAvailable;

    private AccelerationStateIcon() { }

    public static void stopAnimation() {
        findButton();
        button.clearAnimation();
    }

    /**
     * Needs setup to have run with an Activity. The lookup repeats on every call, so the field
     * always holds the view from the current Activity.
     */
    private static void findButton() {
        if (context == null) {
            App.logAndExit(AccelerationStateIcon.class.getSimpleName(), "Context has not been initialized.");
        }
        button = (ImageButton) ((Activity) context).findViewById(buttonId);
    }

    /**
     * Null until the first setState call.
     */
    public static DisplayState getState() {
        return state;
    }

    public static boolean isReportAvailable() {
        return reportAvailable;
    }

    public static void clearTint() {
        findButton();
        button.clearColorFilter();
    }

    public static void setup(Context context, int buttonId) {
        AccelerationStateIcon.context = context;
        AccelerationStateIcon.buttonId = buttonId;
    }

    public static void setParallelogramIcon() {
        findButton();
        button.setImageResource(R.mipmap.ic_racerecorder_icon_parallelogram);
    }

    public static void setCircleIcon() {
        findButton();
        button.setImageResource(R.mipmap.ic_racerecorder_icon_circle);
    }

    public static void setReportAvailable(boolean reportAvailable) {
        AccelerationStateIcon.reportAvailable = reportAvailable;
    }

    public static void setState(DisplayState state) {
        findButton();
        // The state is stored before the show method runs, so getState already reports the new
        // value while the button is being restyled.
        AccelerationStateIcon.state = state;

        switch (state) {
            case HIDDEN:
                showHidden();
                break;
            case RECORDING:
                showRecording();
                break;
            case SESSION_REPORT:
                showReport();
                break;
            default:
                break;
        }
    }

    /**
     * The icon, tint and click listener stay as they were; only the animation stops and the button
     * turns invisible.
     */
    private static void showHidden() {
        findButton();
        stopAnimation();
        setVisibility(View.INVISIBLE);
    }

    private static void showRecording() {

        findButton();
        // Stopping the animation and clearing the tint undo what the report state applied, so a
        // switch back from SESSION_REPORT leaves a still, untinted parallelogram.
        stopAnimation();
        clearTint();
        setParallelogramIcon();
        setVisibility(View.VISIBLE);

        // Each entry into this state replaces the report dialog listener with a toast.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                App.showShortToast(App.getAppContext().getString(R.string.stateRecording));
            }
        });
    }

    private static void showReport() {
        // The flag is raised before the button is touched, so isReportAvailable returns true from
        // this point on.
        setReportAvailable(true);

        findButton();
        setCircleIcon();
        setVisibility(View.VISIBLE);
        clearTint();
        playAnimation(AnimationFactory.createFadeAnimation());

        // A tap asks for confirmation. Yes moves AccelerationTimingActivity to the REPORT timer
        // state, and No has no listener, so it only closes the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                new AlertDialog.Builder(context)
                        .setIcon(R.mipmap.ic_racerecorder_icon_parallelogram)
                        .setTitle(App.getAppContext().getString(R.string.showReportTitle))
                        .setMessage(App.getAppContext().getString(R.string.showReportText))
                        .setPositiveButton(App.getAppContext().getString(R.string.Yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AccelerationTimingActivity.setState(App.TimerState.REPORT);
                                    }
                                })
                        .setNegativeButton(App.getAppContext().getString(R.string.No), null)
                        .show();
            }
        });
    }

    public static void setVisibility(int visibility) {
        findButton();
        button.setVisibility(visibility);
    }

    /**
     * The animation stays attached until stopAnimation clears it, which showHidden and
     * showRecording both do.
     */
    public static void playAnimation(Animation animation) {
        findButton();
        button.startAnimation(animation);
    }
}
