/*
 * Shows the result of an acceleration run and lets the user act on it. The time, distance and
 * graph samples arrive as intent extras. The time and distance fill two text views. The samples
 * are handed on unchanged to AccelerationGraphActivity. A CountDownTimer polls SessionState every
 * half second until a session name exists, then reveals the KML button, which opens that file in
 * Google Earth or offers to install it. A Facebook share button builds a quote from the same time
 * and distance plus the stored target speed and units. Back asks whether to return to the timing
 * screen, stay, or exit the process.
 */
package com.sysatra.apps.racerecorder.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.Preferences;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import timing.SessionState;

import java.io.File;
import java.util.ArrayList;

public class AccelerationReportActivity extends Activity
{
    //---------------
    // Data
    //---------------

    private Context   activityContext;       // Reference to this Activity's context

    /**
     * Both are built with the instance, before onCreate runs, and are linked in onCreate through
     * registerCallback.
     */
    private ShareDialog shareDialog = new ShareDialog(this);
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Kept in a field so that onDestroy can cancel the polling started in onCreate.
     */
    private CountDownTimer kmlButtonTimer;


    //---------------
    // Methods
    //---------------

    /**
     * Determines if Google Earth is installed on the device.
     * @return Returns TRUE if Google Earth is installed on the device.
     */
    private boolean isGoogleEarthInstalled()
    {
        // getApplicationInfo throws NameNotFoundException when the package is absent, so reaching
        // the assignment to true means Google Earth is installed.
        boolean result = false;

        try {
            PackageManager pm = activityContext.getPackageManager();
            pm.getApplicationInfo("com.google.earth", 0);
            result = true;
        }
        catch(PackageManager.NameNotFoundException ex)
        {
            result = false;
        }

        return result;
    }

    /**
     * Launches the Activity for timing a Session
     */
    private void openTimingActivity()
    {
        Intent intent = new Intent(activityContext, AccelerationTimingActivity.class);
        startActivity(intent);
        // Because the report finishes right after starting the timing screen, Back from that
        // screen does not come back here.
        finish(); // This Activity is not needed anymore
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back alone never closes this screen. Yes opens
        // the timing screen, No has a null listener and only dismisses the dialog, and the neutral
        // button ends the process.
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_racerecorder_icon_parallelogram)
                .setTitle(App.getAppContext().getString(R.string.exitReportTitle))
                .setMessage(App.getAppContext().getString(R.string.exitReportText))
                .setPositiveButton(App.getAppContext().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        openTimingActivity();
                    }})
                .setNegativeButton(App.getAppContext().getString(R.string.No), null)
                .setNeutralButton(App.getAppContext().getString(R.string.exitMessageTitle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // System.exit(0) stops the whole app process, not just this Activity.
                        System.exit(0);
                    }});
        alert.show();
    }

    //---------------
    // Overridden Event Handlers
    //---------------


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stored so the anonymous listeners below, where this refers to the listener, can still
        // reach the Activity.
        activityContext = this;
        setContentView(R.layout.activity_acceleration_report);
        App.setScreenOrientation(this);
        App.tintBackground(this, R.id.relativeLayoutAccelerationReport);

        // Share results are not handled:
        shareDialog.registerCallback(callbackManager, new FacebookCallback<ShareDialog.Result>() {
            @Override
            public void onSuccess(ShareDialog.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        ImageView imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);
        // ImageView.setAlpha(int) takes 0 to 255, so 70 makes the background about 27% opaque.
        imageViewBackground.setAlpha(70);

        Intent intent = getIntent();
        // The keys "time", "distance" and "accelerationGraph" must match what the launching
        // Activity put in the intent, and the strings are shown exactly as passed.
        final String elapsedTime = intent.getExtras().getString("time");
        final String dataDistance = intent.getExtras().getString("distance");
        // Final so the graph button's listener can capture it and forward it under the same key
        // that AccelerationGraphActivity reads.
        final ArrayList<Integer> dataGraph = intent.getExtras().getIntegerArrayList("accelerationGraph");

        TextView accelerationTime = (TextView) findViewById(R.id.textViewAccelerationReportTime);
        accelerationTime.setText(elapsedTime);

        TextView accelerationDistance = (TextView) findViewById(R.id.textViewAccelerationReportDistance);
        accelerationDistance.setText(dataDistance);

        // Final because both the click listener and the polling timer below capture it.
        final Button accelerationKML = (Button) findViewById(R.id.buttonOpenAccelerationKML);
        Button accelerationGraph = (Button) findViewById(R.id.buttonOpenAccelerationTimeGraph);
        Button shareToFacebookButton = (Button) findViewById(R.id.buttonShareToFacebookAcceleration);

        // Check if telemetry is enabled:
        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.writeExternalKey, true))
        {
            // Open the KML file in Google Earth, or offer to install Google Earth:
            accelerationKML.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The session name is used as the KML file path, and the timer below shows
                    // this button only once that name is non-null.
                    File path = new File(SessionState.getSessionName());

                    if(isGoogleEarthInstalled())
                                {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Naming Earth's activity explicitly sends the file straight
                                    // to Google Earth, with no app chooser.
                                    intent.setClassName("com.google.earth", "com.google.earth.EarthActivity");
                                    // Read permission lets Google Earth open the content URI built
                                    // on Android N and later.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        intent.setDataAndType(Uri.fromFile(path), "application/vnd.google-earth.kml+xml");
                                    } else {
                                        // The authority must match a provider declared in the
                                        // manifest, or getUriForFile throws
                                        // IllegalArgumentException.
                                        Uri pathUri = FileProvider.getUriForFile(App.getAppContext(),
                                                "com.example.apps.racerecorder.provider", path);
                                        intent.setDataAndType(pathUri, "application/vnd.google-earth.kml+xml");
                                    }

                                    startActivity(intent);
                                }
                                else
                                {
                                    //Bring user to Google Play:
                                    AlertDialog.Builder alert = new AlertDialog.Builder(activityContext).setIcon(android.R.drawable.ic_dialog_alert).setTitle(App.getAppContext().getString(R.string.installGoogleEarthTitle)).setMessage(App.getAppContext().getString(R.string.installGoogleEarthText)).setPositiveButton(App.getAppContext().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // The market: URI opens the Play Store search for the
                                            // Google Earth package.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.google.earth"));
                                            startActivity(intent);
                                        }});
                                    alert.setNegativeButton(App.getAppContext().getString(R.string.No), null).show();
                                }
                            }
                });
        }
        else
        {
            // Telemetry is disabled, so only tell the user:
            accelerationKML.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // With telemetry off the button stays clickable but
                                                        // only shows this toast.
                                                        App.showLongToast(App.getAppContext().getString(R.string.telemetryDisabled));
                                                    }
                                                });
        }
        accelerationGraph.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try {
                    // dataGraph is passed as it came in, so the graph screen sees exactly the
                    // samples this report received.
                    Intent intent = new Intent(activityContext, AccelerationGraphActivity.class);

                    //Pass the graph data:
                    intent.putExtra("accelerationGraph", dataGraph);
                    startActivity(intent);
                }
                catch(Exception ex)
                {
                    ex.getMessage();
                }
            }
        });

        // Each run fires onFinish after 0.5 s, and start() restarts it, so this keeps polling for
        // as long as the session name stays null, or until onDestroy cancels it.
        kmlButtonTimer = new CountDownTimer(500, 500) { // Checks every 0.5 seconds until the KML file name is available

            // CountDownTimer callbacks run on the thread that started it, here the UI thread, so
            // changing the button's visibility is allowed.
            public void onFinish() {
                if (SessionState.getSessionName()==null)
                {
                    start();
                }
                else
                {
                    accelerationKML.setVisibility(View.VISIBLE); // Make the KML button visible
                    this.cancel(); // Stop this countdown timer
                }
            }

            // The interval equals the duration, so only onFinish does any work.
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished    The amount of time until finished.
            }
        }.start();

        shareToFacebookButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    // Set button to disabled:
                    shareToFacebookButton.setEnabled(false);

                    // Re-enable the Button after 5 seconds:
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            shareToFacebookButton.setEnabled(true);
                        }
                    }, 5000);

                    // When a link share cannot be shown, nothing opens, but the button is still
                    // re-enabled after the delay.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        // Set the hashtag:
                        ShareHashtag hashtag = new ShareHashtag.Builder()
                                .setHashtag(App.getAppContext().getString(R.string.raceRecorderHashtag))
                                .build();

                        // Build the link content with the hashtag and the result text:
                        ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(App.getAppContext().getString(R.string.facebookPostURL)))
                                .setShareHashtag(hashtag)
                                .setQuote(App.getAppContext().getString(R.string.buttonLabelAcceleration) + ": " + App.getAppContext().getString(R.string.noughtToXTimeLabel) + PreferenceStore.getSharedPreferences().getString(Preferences.accelerationTargetSpeedKey, Preferences.accelerationTargetSpeedDefaultValue) + PreferenceStore.getSharedPreferences().getString(Preferences.speedUnitsKey, "Not Set").toLowerCase() + "\n" + App.getAppContext().getString(R.string.time) + ": " + elapsedTime + ", " + dataDistance);
                        // The quote reads as the acceleration label, ": ", the nought-to-X label,
                        // then the target speed and lowercased units, a newline, and the time
                        // label with the time and distance. For example, a target of "100" with
                        // units "KPH" gives "100kph". Units that were never set show as "not set".
                        ShareLinkContent linkContent = linkContentBuilder.build();
                        shareDialog.show(linkContent);
                    }
                }
                catch(Exception ex)
                {
                    ex.getMessage();
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops the polling from restarting itself and touching the button after
        // the Activity is destroyed.
        kmlButtonTimer.cancel();
    }

}
