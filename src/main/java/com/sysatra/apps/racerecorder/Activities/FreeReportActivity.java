/*
 * Shows the time and distance of a free (non-circuit) timing session, which arrive as intent
 * extras. onCreate also wires three behaviours: opening the session's KML file in Google Earth,
 * sharing a Facebook link that quotes the result, and a half-second polling timer. The timer keeps
 * restarting until SessionState reports a session file name, then makes the KML button visible.
 * onDestroy stops that polling. Back offers a return to FreeTimingActivity, staying put, or
 * exiting the process. activityContext is set in onCreate and read by every listener; the Facebook
 * dialog and callback manager are created when the object is constructed.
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
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;
import com.sysatra.apps.racerecorder.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import timing.SessionState;

import java.io.File;

public class FreeReportActivity extends Activity
{
    /**
     * Set to this in onCreate so listeners can build intents and dialogs; null before then.
     */
    private Context activityContext;

    /**
     * Created at construction, before onCreate, and given its callback in onCreate; each share
     * click reuses it.
     */
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * Held in a field so onDestroy can cancel the polling that onCreate starts.
     */
    private CountDownTimer kmlButtonTimer;

    public FreeReportActivity()
    {
        // Initialize Facebook objects
        shareDialog = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * A NameNotFoundException from the lookup means the Earth package is absent and yields false;
     * a normal return yields true.
     */
    private boolean isGoogleEarthInstalled()
    {
        boolean earthInstalled;

        try
        {
            PackageManager packageManager = getPackageManager();
            packageManager.getApplicationInfo("com.google.earth", 0);
            earthInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            earthInstalled = false;
        }
        return earthInstalled;
    }

    /**
     * Starts FreeTimingActivity and finishes this report so it leaves the back stack; reached only
     * from the back dialog's Yes button.
     */
    private void returnToTiming()
    {
        Intent intent = new Intent(activityContext, FreeTimingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Yes returns to free timing, No (null listener) only closes the dialog, and the neutral
     * button ends the process through System.exit(0).
     */
    @Override
    public void onBackPressed()
    {
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_racerecorder_icon_parallelogram)
                .setTitle(App.getAppContext().getString(R.string.exitReportTitle))
                .setMessage(App.getAppContext().getString(R.string.exitReportText))
                .setPositiveButton(App.getAppContext().getString(R.string.Yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        returnToTiming();
                    }
                })

                .setNegativeButton(App.getAppContext().getString(R.string.No), null)
                .setNeutralButton(App.getAppContext().getString(R.string.exitMessageTitle), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        System.exit(0);
                    }
                })

                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activityContext = this;

        setContentView(R.layout.activity_free_report);

        App.setScreenOrientation(this);
        App.tintBackground(FreeReportActivity.this, R.id.relativeLayoutFreeReport);

        // Dim the background image
        ImageView imageViewFreeBackground = findViewById(R.id.imageViewFreeBackground);
        // setAlpha(int) uses a 0 to 255 scale, so 70 gives roughly 27% opacity.
        imageViewFreeBackground.setAlpha(70);

        Intent intent = getIntent();
        // Both strings are final because the share listener captures them; getExtras() is
        // dereferenced directly, so the launching intent has to carry extras.
        final String time = intent.getExtras().getString("time");
        final String distance = intent.getExtras().getString("distance");

        TextView freeReportTimeTextView = findViewById(R.id.textViewFreeReportTime);
        freeReportTimeTextView.setText(time);

        TextView freeReportDistanceTextView = findViewById(R.id.textViewFreeReportDistance);
        freeReportDistanceTextView.setText(distance);

        final Button openFreeKMLButton = findViewById(R.id.buttonOpenFreeKML);
        final Button shareToFacebookButton = findViewById(R.id.buttonShareToFacebookFree);

        // If writing KML files disabled, show a message if user tries to open one
        boolean writeExternal = PreferenceStore.getSharedPreferences().getBoolean(Preferences.writeExternalKey, true);

        // Only the preference (default true) chooses the listener here; the session name is read
        // at click time, and the timer below shows the button once that name is set.
        openFreeKMLButton.setOnClickListener(writeExternal ? new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Create a file reference from the file path
                File kmlFile = new File(SessionState.getSessionName());

                // Checked per tap, so an install made while this screen is open is seen on the
                // next click.
                if (isGoogleEarthInstalled())
                {
                    Intent kmlIntent = new Intent(Intent.ACTION_VIEW);

                    // Directly launch the Google Earth application
                    kmlIntent.setClassName("com.google.earth", "com.google.earth.EarthActivity");
                    // The read grant lets Google Earth open the content Uri built below; setFlags
                    // overwrites any earlier flags.
                    kmlIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Android 7.0+ needs a content Uri from the FileProvider
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        // Unlike the circuit report, there is no try here, so an exception from
                        // getUriForFile leaves this click handler.
                        Uri kmlUri = FileProvider.getUriForFile(App.getAppContext(), "com.example.apps.racerecorder.provider", kmlFile);
                        kmlIntent.setDataAndType(kmlUri, "application/vnd.google-earth.kml+xml");
                    }
                    else // Android 6.0 and below takes a plain file Uri
                    {
                        Uri kmlUri = Uri.fromFile(kmlFile);
                        kmlIntent.setDataAndType(kmlUri, "application/vnd.google-earth.kml+xml");
                    }
                    startActivity(kmlIntent);
                }
                else // If Google Earth isn't installed, offer to open Google Play to download Google Earth
                {
                    // An activity context is needed for the dialog window, hence activityContext.
                    new AlertDialog.Builder(activityContext)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(App.getAppContext().getString(R.string.installGoogleEarthTitle))
                            .setMessage(App.getAppContext().getString(R.string.installGoogleEarthText))
                            .setPositiveButton(App.getAppContext().getString(R.string.Yes), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                    Intent googleEarthMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.google.earth"));
                                    startActivity(googleEarthMarketIntent);
                                }
                            })
                            .setNegativeButton(App.getAppContext().getString(R.string.No), null)
                            .show();
                }
            }
        } : new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shown on every tap while KML writing is turned off in preferences.
                App.showLongToast(App.getAppContext().getString(R.string.telemetryDisabled));
            }
        });

        // Show the KML button once the file path is available; onDestroy stops the check
        kmlButtonTimer = new CountDownTimer(500, 500)
        {
            // Nothing happens per tick; with the interval equal to the 500 ms length, only
            // onFinish does work.
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            // Runs 500 ms after each start. If the name is set 1.2 s after onCreate, the checks at
            // 0.5 s and 1.0 s restart the timer and the one at about 1.5 s shows the button.
            @Override
            public void onFinish()
            {
                if (SessionState.getSessionName() == null) // Keep checking until the path is set
                {
                    // Restarts the same 500 ms countdown, which gives the next check.
                    this.start();
                }
                else // Once the path is set, let the user click the button
                {
                    openFreeKMLButton.setVisibility(View.VISIBLE);
                    // The countdown has already finished here, so this stops nothing further; the
                    // timer is simply not restarted.
                    this.cancel();
                }
            }

        }.start();

        // All three callbacks are empty, so share outcomes produce no feedback.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<ShareDialog.Result>()
        {
            @Override
            public void onSuccess(ShareDialog.Result result)
            {
            }

            @Override
            public void onCancel()
            {
            }

            @Override
            public void onError(FacebookException error)
            {
            }
        });

        shareToFacebookButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Prevent rapid double-clicking from sending repeat share messages
                    shareToFacebookButton.setEnabled(false);
                    // Posted on the UI thread's looper, which the click runs on, so the button is
                    // enabled again 5 s later.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            shareToFacebookButton.setEnabled(true);
                        }
                    }, 5000);

                    // If user can share, build the post
                    if (ShareDialog.canShow(ShareLinkContent.class))
                    {
                        ShareHashtag.Builder hashtagBuilder = new ShareHashtag.Builder();
                        hashtagBuilder.setHashtag(App.getAppContext().getString(R.string.raceRecorderHashtag));
                        ShareHashtag hashtag = hashtagBuilder.build();

                        ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder();
                        linkContentBuilder.setContentUrl(Uri.parse(App.getAppContext().getString(R.string.facebookPostURL)));
                        linkContentBuilder.setShareHashtag(hashtag);
                        // The quote is the free timing label, a newline, then "Time: " followed by
                        // the time, a comma and the distance.
                        linkContentBuilder.setQuote(App.getAppContext().getString(R.string.buttonLabelFreeTiming) + "\n"
                                + App.getAppContext().getString(R.string.time) + ": " + time + ", " + distance);

                        ShareLinkContent content = linkContentBuilder.build();
                        shareDialog.show(content);
                    }
                }
                catch (Exception e)
                {
                    // Swallows any failure building or showing the post; the 5 s re-enable was
                    // already posted, so the button still comes back.
                    e.getMessage();
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops a pending check so it cannot restart itself or touch the button after the activity
        // is destroyed.
        kmlButtonTimer.cancel();
    }
}
