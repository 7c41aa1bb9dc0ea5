/*
 * Keeps one Android button in static fields and attaches a confirmation dialog to it. Choosing Yes
 * shows a long toast and moves FreeTimingActivity into its REPORT state, while No only closes the
 * dialog. init must run first: it stores the context and view id and binds the listener at once.
 * Every later call looks the view up again through the stored context cast to Activity, so that
 * context must be an Activity whose layout holds the id.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.sysatra.apps.racerecorder.Activities.FreeTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

import app.ui.indicator.RecordingIndicator;

public class StopRecordingButton {

    // The views for this item
    private static Button button;
    
    // The context for this class
    private static Context context;
    
    // The id of the button
    private static int buttonId;


    public static void init(Context initContext, int initButtonId) {
        context = initContext;
        buttonId = initButtonId;

        bind();
    }


    private static void findButton() {
        // Guards against calls made before init has stored a context.
        if (context == null) App.logAndExit(StopRecordingButton.class.getSimpleName(), "Context has not been initialized.");

        // The lookup is repeated on every call, so the field always reflects the layout of the
        // most recently stored Activity.
        button = ((Activity) context).findViewById(buttonId);
    }


    // Bind the stop recording dialog to the button
    public static void bind() {
        findButton();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is built on the stored Activity context, while its texts are read
                // through the application context.
                new AlertDialog.Builder( context ).setIcon( R.mipmap.ic_racerecorder_icon_parallelogram )
                    .setTitle( App.getAppContext().getString( R.string.freeStopRecordingTitle ) )
                    .setMessage( App.getAppContext().getString( R.string.freeStopRecordingMessage ) )
                    .setCancelable( true )
                    .setPositiveButton( App.getAppContext().getString( R.string.Yes ),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialogInterface, int i ) {
                                App.showLongToast( App.getAppContext().getString( R.string.freeTimingStopRecordingToast ) );
                                // The toast is queued before the state change, so the user sees it
                                // whatever that state change then shows.
                                FreeTimingActivity.setState( App.TimerState.REPORT );
                            }
                        } )
                    .setNegativeButton( App.getAppContext().getString( R.string.No ),
                            null )
                    .show();
            }
        });
    }


    // Set the visibility of the button
    public static void setVisibility(int visibility) {
        // Looks the view up again, so this works for any Activity passed to init, even after a
        // configuration change re-created the layout.
        findButton();

        button.setVisibility(visibility);
    }
}
