/*
 * Shows the results of a circuit timing session, which the launching screen passes in as intent
 * extras: best lap, four best sector times, potential lap and top speed. onCreate fills the text
 * views and wires three actions. One opens the session's KML file in Google Earth, or offers the
 * store listing if Earth is missing. One opens the speed graph with the fastest-lap speed list.
 * One posts a Facebook link whose quote repeats the results. activityContext, set in onCreate, is
 * shared by every listener. The Facebook dialog and callback manager exist from construction and
 * are linked in onCreate. Back asks whether to return to circuit timing, stay, or exit.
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
import java.util.ArrayList;

public class CircuitReportActivity extends Activity
{
    /**
     * Set to this in onCreate and read by the anonymous listeners to build intents and dialogs; it
     * stays null until onCreate runs.
     */
    private Context activityContext;

    /**
     * Created together with callbackManager when the activity object is constructed, before
     * onCreate; onCreate registers the callback on it, and every share click reuses this one
     * dialog.
     */
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    public CircuitReportActivity()
    {
        // Initialize Facebook objects
        shareDialog = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Looks the package up by name: getApplicationInfo throws NameNotFoundException when the
     * package cannot be found, which becomes false, while a normal return becomes true.
     */
    private boolean isGoogleEarthInstalled()
    {
        boolean earthInstalled;

        try
        {
            PackageManager packageManager = getPackageManager();
            // The returned info is discarded; only whether the lookup throws matters.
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
     * Starts a new CircuitTimingActivity and then finishes this one, so the report does not stay
     * on the back stack; it is called only from the Yes button of the back dialog.
     */
    private void returnToTiming()
    {
        Intent intent = new Intent(activityContext, CircuitTimingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the default back behaviour with a three-way choice: Yes returns to timing, No has a
     * null listener and only closes the dialog, and the neutral button ends the process through
     * System.exit(0).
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

        // Assigned before any listener is attached below, because every listener reads this field.
        activityContext = this;

        setContentView(R.layout.activity_circuit_report);

        App.setScreenOrientation(this);
        App.tintBackground(CircuitReportActivity.this, R.id.relativeLayoutCircuitReport);

        // Dim the background image
        ImageView imageViewCircuitBackground = findViewById(R.id.imageViewBackground);
        // ImageView.setAlpha(int) takes 0 to 255, so 70 leaves the background about 27% opaque (70
        // / 255 ≈ 0.27).
        imageViewCircuitBackground.setAlpha(70);

        Intent intent = getIntent();
        // All values come from extras put by the launching activity, and getExtras() is used
        // without a null check, so this screen has to be started with an extras bundle; the final
        // locals are captured by the share listener.
        final String bestTime = intent.getExtras().getString("bestTime");
        String bestSector1 = intent.getExtras().getString("bestSector1");
        String bestSector2 = intent.getExtras().getString("bestSector2");
        String bestSector3 = intent.getExtras().getString("bestSector3");
        String bestSector4 = intent.getExtras().getString("bestSector4");
        final String potentialTime = intent.getExtras().getString("potentialLap");
        // Bundle.getInt yields 0 when the key is absent, so a missing top speed is shown and
        // shared as 0.
        final int topSpeed = intent.getExtras().getInt("topSpeed");

        // Handed on unchanged to the graph screen; it is final so the click listener can capture
        // it.
        final ArrayList<Integer> graphSpeedData = intent.getExtras().getIntegerArrayList("fastestLapSpeedGraph");

        TextView bestTimeTextView = findViewById(R.id.textViewBestTime);
        bestTimeTextView.setText(bestTime);

        TextView bestSector1TextView = findViewById(R.id.textViewSector1Best);
        bestSector1TextView.setText(bestSector1);

        TextView bestSector2TextView = findViewById(R.id.textViewSector2Best);
        bestSector2TextView.setText(bestSector2);

        TextView bestSector3TextView = findViewById(R.id.textViewSector3Best);
        bestSector3TextView.setText(bestSector3);

        TextView bestSector4TextView = findViewById(R.id.textViewSector4Best);
        bestSector4TextView.setText(bestSector4);

        TextView potentialLapTextView = findViewById(R.id.textViewPotentialLap);
        potentialLapTextView.setText(potentialTime);

        TextView topSpeedTextView = findViewById(R.id.textViewTopSpeed);
        // String.valueOf turns 187 into "187"; passing the int to setText directly would treat it
        // as a string resource id instead.
        topSpeedTextView.setText(String.valueOf(topSpeed));

        Button openBestLapKMLButton = findViewById(R.id.buttonOpenBestLapKML);
        Button graphSpeedGraphButton = findViewById(R.id.buttonOpenFastestLapSpeedGraph);
        final Button shareToFacebookButton = findViewById(R.id.buttonShareToFacebookCircuit);

        // If writing KML files disabled, or no lap KML was written while it was, show a message if
        // user tries to open one
        boolean writeExternal = PreferenceStore.getSharedPreferences().getBoolean(Preferences.writeExternalKey, true)
                && SessionState.getSessionName() != null;

        // The listener is chosen only once, here: the preference defaults to true when unset, and
        // both it and a non-null session name must hold, otherwise every tap shows the disabled
        // toast.
        openBestLapKMLButton.setOnClickListener(writeExternal ? new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Create a file reference from the file path
                File kmlFile = new File(SessionState.getSessionName());

                // Checked on every tap, so installing Google Earth while this screen is open takes
                // effect on the next click; the session name read above is used directly as the
                // KML file path.
                if (isGoogleEarthInstalled())
                {
                    Intent kmlIntent = new Intent(Intent.ACTION_VIEW);

                    // Directly launch the Google Earth application
                    kmlIntent.setClassName("com.google.earth", "com.google.earth.EarthActivity");
                    // setFlags replaces any existing flags; the read grant lets Google Earth open
                    // the content Uri built below.
                    kmlIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try
                    {
                        // Android 7.0+ needs a content Uri from the FileProvider
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            Uri kmlUri = FileProvider.getUriForFile(App.getAppContext(), "com.example.apps.racerecorder.provider", kmlFile);
                            kmlIntent.setDataAndType(kmlUri, "application/vnd.google-earth.kml+xml");
                        }
                        else // Android 6.0 and below takes a plain file Uri
                        {
                            Uri kmlUri = Uri.fromFile(kmlFile);
                            kmlIntent.setDataAndType(kmlUri, "application/vnd.google-earth.kml+xml");
                        }
                    }
                    catch (Exception e)
                    {
                        // The message is not logged or shown, and execution carries on to
                        // startActivity.
                        e.getMessage();
                    }

                    startActivity(kmlIntent);
                }
                else // If Google Earth isn't installed, offer to open Google Play to download Google Earth
                {
                    // The dialog is built on activityContext because an AlertDialog needs an
                    // activity window; the application context would not do.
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
            public void onClick(View view)
            {
                App.showLongToast(App.getAppContext().getString(R.string.telemetryDisabled));
            }
        });

        // This button is always active; an empty speed list is handled by the graph screen, which
        // plots only when the list has entries.
        graphSpeedGraphButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try // Catch errors opening Fastest Lap Speed Graph view
                {
                    Intent graphSpeedGraphIntent = new Intent(activityContext, FastestLapSpeedGraphActivity.class);
                    // Put under the same key that FastestLapSpeedGraphActivity reads back with
                    // getIntegerArrayList.
                    graphSpeedGraphIntent.putExtra("fastestLapSpeedGraph", graphSpeedData);
                    startActivity(graphSpeedGraphIntent);
                }
                catch (Exception e)
                {
                    e.getMessage();
                }
            }
        });

        // All three callbacks are empty, so a finished, cancelled or failed share gives the user
        // no feedback.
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
                    // Handler() binds to the looper of the thread running the click, which is the
                    // UI thread, so the button is re-enabled there after 5000 ms (5 s).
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

                        // Falls back to the currentCircuitNotSet string when no circuit name is
                        // stored.
                        String currentCircuitName = PreferenceStore.getSharedPreferences().getString(Preferences.currentCircuitNameKey, App.getAppContext().getString(R.string.currentCircuitNotSet));

                        // Lowercased and appended to the speed with no space, so 187 with a stored
                        // unit of MPH reads "187mph"; with nothing stored it becomes "187not set".
                        String unitsString = PreferenceStore.getSharedPreferences().getString(Preferences.speedUnitsKey, "Not Set").toLowerCase();

                        // Builds four newline-separated "label: value" lines: circuit, best lap,
                        // top speed with units, and potential lap.
                        linkContentBuilder.setQuote(App.getAppContext().getString(R.string.currentCircuitNameTitle) + ": " + currentCircuitName
                                + "\n" + App.getAppContext().getString(R.string.bestTimeUI) + ": " + bestTime
                                + "\n" + App.getAppContext().getString(R.string.topSpeedUI) + ": " + topSpeed + unitsString
                                + "\n" + App.getAppContext().getString(R.string.potentialLap) + ": " + potentialTime);

                        ShareLinkContent content = linkContentBuilder.build();

                        shareDialog.show(content);
                    }
                }
                catch (Exception e)
                {
                    // Any failure while building or showing the post is swallowed; the re-enable
                    // was posted first, so the button still returns after 5 s.
                    e.getMessage();
                }
            }
        });
    }
}
