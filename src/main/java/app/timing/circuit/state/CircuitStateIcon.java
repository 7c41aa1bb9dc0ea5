/*
 * Drives the state ImageButton of the circuit timer by setting its icon, multiply tint, fade
 * animation, enabled flag, visibility and click behaviour for each CircuitDisplayState. setup
 * stores the Activity and button id, and each call finds the button again before using it.
 * setState stores the new state and runs its show method. LOCKED disables the button, while
 * UNLOCKED enables it again and then picks CIRCUIT_NOT_SET, SESSION_REPORT or RECORDING.
 * setReportAvailable keeps a flag that it and showUnlocked both use to choose between the report
 * and recording states.
 */
package app.timing.circuit.state;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;
import animation.AnimationFactory;
import com.sysatra.apps.racerecorder.R;

public class CircuitStateIcon {

    /**
     * UNLOCKED is only a passing state: showUnlocked calls setState again at once, so the stored
     * state afterwards is whichever of the three states it picks.
     */
    public enum CircuitDisplayState {
        HIDDEN,
        CIRCUIT_NOT_SET,
        RECORDING,
        SESSION_REPORT,
        LOCKED,
        UNLOCKED
    }

    private static Context context;
    private static int buttonId;
    private static ImageButton button;
    private static CircuitDisplayState state;
    /**
     * This flag survives LOCKED, so unlocking can restore the report state.
     */
    private static boolean reportAvailable;

    private CircuitStateIcon() { }

    public static void stopAnimation() {
        findButton();
        button.clearAnimation();
    }

    private static void findButton() {
        if (context == null) {
            App.logAndExit(CircuitStateIcon.class.getSimpleName(), "Context has not been initialized.");
        }
        button = (ImageButton) ((Activity) context).findViewById(buttonId);
    }

    /**
     * Null until the first setState call. After setState(UNLOCKED) returns, it holds the state
     * chosen on unlock rather than UNLOCKED.
     */
    public static CircuitDisplayState getState() {
        return state;
    }

    public static boolean isReportAvailable() {
        return reportAvailable;
    }

    public static ImageButton getButton() {
        findButton();
        return button;
    }

    public static void clearTint() {
        findButton();
        button.clearColorFilter();
    }

    public static void setTint(int color) {
        findButton();
        // MULTIPLY scales each colour channel of the icon by the filter colour. With Color.YELLOW,
        // which has full red and green and zero blue, a white pixel turns yellow and all blue is
        // removed.
        button.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public static void setup(Context context, int buttonId) {
        CircuitStateIcon.context = context;
        CircuitStateIcon.buttonId = buttonId;
    }

    public static void setEnabled(boolean enabled) {
        findButton();
        button.setEnabled(enabled);
    }

    public static void showAlertIcon() {
        findButton();
        button.setImageResource(android.R.drawable.ic_dialog_alert);
    }

    public static void showLockIcon() {
        findButton();
        button.setImageResource(R.mipmap.ic_lock);
    }

    public static void setParallelogramIcon() {
        findButton();
        button.setImageResource(R.mipmap.ic_racerecorder_icon_parallelogram);
    }

    public static void setCircleIcon() {
        findButton();
        button.setImageResource(R.mipmap.ic_racerecorder_icon_circle);
    }

    /**
     * Switches the icon to SESSION_REPORT when a report is available, else to RECORDING, unless it
     * is LOCKED. While the icon is locked only the flag is kept, and showUnlocked reads it later.
     */
    public static void setReportAvailable(boolean reportAvailable) {
        // From HIDDEN or CIRCUIT_NOT_SET, passing false moves the icon to RECORDING and makes it
        // visible. From LOCKED, nothing is redrawn.
        CircuitStateIcon.reportAvailable = reportAvailable;
        if (state != CircuitDisplayState.LOCKED) {
            setState(reportAvailable ? CircuitDisplayState.SESSION_REPORT : CircuitDisplayState.RECORDING);
        }
    }

    public static void setState(CircuitDisplayState state) {
        findButton();

        // The state is stored before dispatch, so the nested setState inside showUnlocked
        // overwrites UNLOCKED with the state it picks.
        CircuitStateIcon.state = state;

        switch (state) {
            case HIDDEN:
                showHidden();
                break;
            case CIRCUIT_NOT_SET:
                showCircuitNotSet();
                break;
            case RECORDING:
                showRecording();
                break;
            case SESSION_REPORT:
                showReport();
                break;
            case LOCKED:
                showLocked();
                break;
            case UNLOCKED:
                showUnlocked();
                break;
            default:
                break;
        }
    }

    /**
     * The alert icon, yellow tint and fade mark a missing circuit. Every entry into this state
     * also saves the "not set" string under the current circuit name preference.
     */
    private static void showCircuitNotSet() {
        findButton();
        showAlertIcon();
        setVisibility(View.VISIBLE);
        setTint(Color.YELLOW);
        playAnimation(AnimationFactory.createFadeAnimation());

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                App.showLongToast(App.getAppContext().getString(R.string.circuitNotSetSpoken));
            }
        });

        PreferenceStore.saveString(Preferences.currentCircuitNameKey, App.getAppContext().getString(R.string.currentCircuitNotSet));
    }

    private static void showHidden() {

        findButton();
        stopAnimation();
        setVisibility(View.INVISIBLE);

    }

    private static void showLocked() {

        findButton();

        // Stops any fade left by the report or not-set state and ends with a red tint. Visibility
        // is not changed, so a hidden button stays hidden while locked.
        stopAnimation();
        showLockIcon();
        clearTint();
        setTint(App.getAppContext().getResources().getColor(R.color.raceRecorderRed));
        // A disabled button delivers no clicks, so the listener from the previous state stays
        // attached but does nothing until showUnlocked enables the button again.
        setEnabled(false);

    }

    private static void showRecording() {

        findButton();
        // Clearing the animation and tint undoes what CIRCUIT_NOT_SET, SESSION_REPORT or LOCKED
        // applied.
        stopAnimation();
        clearTint();
        setParallelogramIcon();
        setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                App.showShortToast(App.getAppContext().getString(R.string.stateRecording));
            }
        });

    }

    private static void showReport() {

        findButton();
        setCircleIcon();
        setVisibility(View.VISIBLE);
        clearTint();
        playAnimation(AnimationFactory.createFadeAnimation());

        // A tap opens a confirmation dialog. Yes calls CircuitTimingActivity.changeState with the
        // REPORT timer state, and No only closes the dialog.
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
                                        CircuitTimingActivity.changeState(App.TimerState.REPORT);
                                    }
                                })
                        .setNegativeButton(App.getAppContext().getString(R.string.No), null)
                        .show();
            }
        });

    }

    /**
     * The button is enabled first because the show methods that follow never call setEnabled. For
     * example, with a circuit profile saved and reportAvailable true, the button becomes enabled
     * and is redrawn as SESSION_REPORT.
     */
    private static void showUnlocked() {
        setEnabled(true);
        // Falls back to the state that applies once the lock is lifted
        setState(PreferenceStore.isCircuitProfileEmpty() ? CircuitDisplayState.CIRCUIT_NOT_SET : reportAvailable ? CircuitDisplayState.SESSION_REPORT : CircuitDisplayState.RECORDING);
    }

    public static void setVisibility(int visibility) {
        findButton();
        button.setVisibility(visibility);
    }

    /**
     * The animation stays attached until stopAnimation runs, which HIDDEN, LOCKED and RECORDING
     * each trigger.
     */
    public static void playAnimation(Animation animation) {
        findButton();
        button.startAnimation(animation);
    }
}
