package app.ui.indicator;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

/**
 * Static holder for the recording button. init must run with an Activity context and button id
 * before any method that touches the button.
 */
public class RecordingIndicator {

    private RecordingIndicator() {}


    // Possible states of recording
    public enum RecordingState {
        HIDDEN, RECORDING, SESSION_REPORT
    }

    // The current state of the recording button
    private static RecordingState state;

    // The context for this indicator
    private static Context context;

    // The views for this item
    private static ImageButton button;

    // The id of the button
    private static int buttonId;

    // Whether a session report is available
    private static boolean reportAvailable;
    

    public static void stopAnimation() {
        findButton();

        button.clearAnimation();
    }


    private static void findButton() {
        if (context == null) App.logAndExit(RecordingIndicator.class.getSimpleName(), "Context has not been initialized.");

        button = ((Activity) context).findViewById(buttonId);
    }


    // Returns whether a session report is available
    public static boolean isReportAvailable() {
        // This flag changes only through setReportAvailable. setState never updates it.
        return reportAvailable;
    }


    // Clears any tint on the button
    public static void clearTint() {
        findButton();

        button.clearColorFilter();
    }


    public static void init(Context initContext, int initButtonId) {
        context = initContext;
        buttonId = initButtonId;
    }


    // Set the icon in this indicator
    public static void setIcon() {
        findButton();

        button.setImageResource( R.mipmap.ic_racerecorder_icon_parallelogram );
    }


    // Set whether a session report is available
    public static void setReportAvailable( boolean available ) {
        reportAvailable = available;
    }


    // Set the current state of this indicator
    public static void setState(RecordingState newState) {
        findButton();

        state = newState;

        // For SESSION_REPORT the state is only stored, and the button keeps its current look and
        // visibility.
        switch( state ) {
            case HIDDEN:
                hide();
                break;
            case RECORDING:
                showRecording();
                break;
            default:
                break;
        }
    }
    

    // Make the item invisible
    private static void hide() {
        findButton();

        stopAnimation();

        setVisibility( View.INVISIBLE);

    }


    private static void showRecording() {
        findButton();

        // The tint is cleared and the icon reset, so the button looks the same however it was left
        // before.
        clearTint();
        setIcon();

        setVisibility( View.VISIBLE);

        // Create a toast to indicate that recording is happening
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                App.showShortToast( App.getAppContext().getString( R.string.stateRecording ) );
            }
        });
    }


    // Set the visibility of the button
    public static void setVisibility(int visibility) {
        findButton();

        button.setVisibility(visibility);
    }
}
