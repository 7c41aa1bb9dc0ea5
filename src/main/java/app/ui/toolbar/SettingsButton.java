package app.ui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.sysatra.apps.racerecorder.Activities.AccelerationTimingActivity;
import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Activities.FreeTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.Preferences;

/**
 * Static holder for the settings button. init must run with an Activity context and button id
 * before the button can be found.
 */
public class SettingsButton {

    // The views for this item
    private static ImageButton button;

    // The context for this button
    private static Context context;

    // The id of the button
    private static int buttonId;


    // Constructor hidden
    private SettingsButton() {}


    private static void findButton() {
        if (context == null) App.logAndExit(SettingsButton.class.getSimpleName(), "Context has not been initialized.");

        button = ((Activity) context).findViewById(buttonId);
    }


    // Get the button for a state
    public static ImageButton getButton() {
        findButton();

        return button;
    }


    public static void init(Context initContext, int initButtonId) {
        context = initContext;
        buttonId = initButtonId;
    }


    // Open the settings menu from this button
    public static void bind( final Context context) {
        // The listener starts settings from the context passed to bind. The context stored by init
        // is used only to find the button.
        findButton();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // The state change follows App's session type, not the activity that hosts the
                // button.
                switch( App.getSessionType() ) {

                    case CIRCUIT:
                        // Put the activity into the settings state
                        CircuitTimingActivity.changeState( App.TimerState.SETTINGS );
                        break;

                    case ACCELERATION:
                        // Put the activity into the settings state
                        AccelerationTimingActivity.setState( App.TimerState.SETTINGS );
                        break;

                    case FREE:
                        // Put the activity into the settings state
                        FreeTimingActivity.setState( App.TimerState.SETTINGS );
                        break;

                    default:
                        // Other session types skip the state change, but settings still opens.
                        break;
                }

                // When this button is pressed, the state should go to the settings
                Intent intent = new Intent( App.getAppContext(), Preferences.class );

                // Open the settings menu
                context.startActivity( intent );
            }
        } );
    }


    // Set the visibility of the button
    public static void setVisibility(int visibility) {
        findButton();

        button.setVisibility(visibility);
    }
}
