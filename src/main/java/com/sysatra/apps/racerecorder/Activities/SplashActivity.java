/*
 * Shows the splash layout, then 2000 ms later replaces itself with either the permissions screen
 * or the mode screen, depending on whether runtime location permission still has to be granted.
 * The delay is posted from onCreate on a Handler, and the activity ignores the back button while
 * it waits. If scheduling throws an InflateException, a dialog that cannot be dismissed offers to
 * email an error report, and both of its buttons rethrow the exception. The remaining lifecycle
 * callbacks only log under the LIFECYCLE category.
 */
package com.sysatra.apps.racerecorder.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

import app.permissions.PermissionHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The application activity displayed briefly when opening the app, before moving on to the next screen.
 */
public class SplashActivity extends Activity {

    /**
     * Set to this in onCreate before scheduleNextScreen runs, because both openNextScreen and the
     * error dialog builder read it.
     */
    private Context context;

    @Override
    protected void onResume() {
        super.onResume();
        App.log(App.LogCategory.LIFECYCLE.name(), "SplashActivity.onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.log(App.LogCategory.LIFECYCLE.name(), "SplashActivity.onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.log(App.LogCategory.LIFECYCLE.name(), "SplashActivity.onDestroy()");
    }

    private void scheduleNextScreen() {
        // Created on the UI thread in onCreate, so it binds to that thread's looper and the
        // runnable below runs on the UI thread once the 2000 ms delay has passed.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextScreen();
            }
        }, 2000L);
    }

    private void openNextScreen() {
        Intent intent;

        // Runtime permissions check
        if (PermissionHelper.isRuntimePermissionSupported() && !PermissionHelper.hasLocationPermission(this)) {
            intent = new Intent(context, PermissionsActivity.class);
        } else {
            intent = new Intent(context, ModeActivity.class);
        }

        // NEW_TASK together with CLEAR_TASK starts the next screen in a fresh task, so the splash
        // is not left behind it in the back stack; finish() then ends this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The super call is skipped, so back cannot close the splash before the delayed switch runs.
     */
    @Override
    public void onBackPressed() {
        // Do not respond to back button.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.log(App.LogCategory.LIFECYCLE.name(), "SplashActivity.onCreate()");

        context = this;

        // The layout is set first so that the screen is showing while the delay runs.
        setContentView(R.layout.activity_splash);
        App.setScreenOrientation(this);

        try {
            scheduleNextScreen(); // Continues to the next screen after a small delay
        } catch(final InflateException exception) {

            // Offer to email an error report
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(App.getAppContext().getString(R.string.emailErrorReportTitle))
                    .setMessage(App.getAppContext().getString(R.string.emailErrorReportMessage))
                    .setCancelable(false) // So that it doesn't dismiss when tapping outside
                    .setPositiveButton(R.string.emailTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Show default email chooser
                            StringWriter errors = new StringWriter();
                            // Prints the stack trace into a StringWriter so it can be placed as
                            // plain text in the email body.
                            exception.printStackTrace(new PrintWriter(errors));
                            String stackTrace = errors.toString();
                            Uri uri = Uri.parse("mailto:" + App.getAppContext().getString(R.string.raceRecorderEmailAddress));
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra(Intent.EXTRA_SUBJECT, App.getAppContext().getString(R.string.emailErrorReportTitle));
                            // The body combines the exception message, manufacturer, model, OS
                            // release and codename, the current locale and the full stack trace.
                            intent.putExtra(Intent.EXTRA_TEXT, "Error: " + exception.getMessage()
                                    + "\nDevice: " + Build.MANUFACTURER + ", " + Build.MODEL + ", " + Build.VERSION.RELEASE
                                    + "\nAndroid: " + Build.VERSION.RELEASE + ", " + Build.VERSION.CODENAME
                                    + "\nLocale: " + getResources().getConfiguration().locale.toString()
                                    + "\nLog: " + stackTrace
                                    + "\nEnd of Error Report.");

                            startActivity(intent);
                            // After the email activity is started, the exception is rethrown from
                            // the click handler, so it escapes on the UI thread.
                            throw exception;
                        }
                    })
                    .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining rethrows the same exception without sending a report.
                            throw exception;
                        }
                    }).show();
        }
    }

}
