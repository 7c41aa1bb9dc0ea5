/*
 * Keeps a toolbar image button in static fields and binds a confirmation dialog to it. On Yes, it
 * puts the timing activity that the stored context belongs to into its HELP state and then opens
 * the help website through an ACTION_VIEW intent. init must be called before any other method.
 * Each method finds the view again by id on the stored context cast to Activity.
 */
package app.ui.toolbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.sysatra.apps.racerecorder.Activities.AccelerationTimingActivity;
import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Activities.FreeTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

public class HelpButton {

    // The views for this item
    private static ImageButton button;

    // The context for this button
    private static Context context;

    // The id of the button
    private static int buttonId;


    // Constructor hidden
    private HelpButton() {}


    private static void findButton() {
        if (context == null) App.logAndExit(HelpButton.class.getSimpleName(), "Context has not been initialized.");

        button = ((Activity) context).findViewById(buttonId);
    }


    // Get the button for a state
    public static ImageButton getButton() {
        // findViewById returns null when the current layout lacks the id, so callers may receive
        // null.
        findButton();

        return button;
    }


    public static void init(Context initContext, int initButtonId) {
        context = initContext;
        buttonId = initButtonId;
    }


    // Open the help dialog, which will take users to the help site
    public static void bindHelpDialog() {
        // Replaces any click listener set before. It needs init to have run so that both the
        // context and the id are set.
        findButton();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                // The No button has a null listener, so it only dismisses the dialog.
                new AlertDialog.Builder( context )
                    .setIcon( R.mipmap.ic_racerecorder_icon_parallelogram )
                    .setTitle( App.getAppContext().getString( R.string.openHelpMessageTitle ) )
                    .setMessage( App.getAppContext().getString( R.string.openHelpMessageText ) )
                    .setPositiveButton( App.getAppContext().getString( R.string.Yes ), new DialogInterface.OnClickListener() {
                        // Classes are compared with ==, so a subclass of these activities matches
                        // no branch: its state is left unchanged, but the site still opens.
                        @Override
                        public void onClick( DialogInterface dialogInterface, int i ) {

                            // Put the current activity into the help state
                            if (context.getClass() == CircuitTimingActivity.class) { CircuitTimingActivity.changeState( App.TimerState.HELP ); }
                            else if (context.getClass() == AccelerationTimingActivity.class) { AccelerationTimingActivity.setState( App.TimerState.HELP ); }
                            else if (context.getClass() == FreeTimingActivity.class) { FreeTimingActivity.setState( App.TimerState.HELP ); }

                            // Open the website
                            Intent helpIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "http://www.timing-help.example" ) );
                            // The state is switched first, so the activity is already in HELP when
                            // the browser covers it.
                            context.startActivity( helpIntent );
                        }
                    })
                    .setNegativeButton( App.getAppContext().getString( R.string.No ), null )
                    .show();
            }
        });
    }


    // Set the visibility of the button
    public static void setVisibility(int visibility) {
        // Looks the view up again, so the visibility change hits the view of the Activity last
        // passed to init.
        findButton();

        button.setVisibility(visibility);
    }
}
