/*
 * Runs a free recording session with no laps. It waits for GPS fixes broadcast by the location
 * service and can first play a three-second camera sync countdown. After that, each fix where the
 * speed tracker reports movement becomes a timed sample with position and speed, and the distance
 * travelled is added up. A static state field drives setState, which swaps the locating overlay
 * for the timing views, while REPORT stops the clock, saves and hands time and distance to the
 * report screen. Samples are written in batches of fifty, and again on completion, on Back or
 * after a ten-minute background timeout.
 */
package com.sysatra.apps.racerecorder.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.File.ExportLauncher;
import com.sysatra.apps.racerecorder.File.SessionFolder;
import com.sysatra.apps.racerecorder.GPS.LocationServiceHelper;
import com.sysatra.apps.racerecorder.GPS.SessionData;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;
import com.sysatra.apps.racerecorder.R;

import animation.AnimationFactory;
import colour.ColourPreferences;
import distance.DistanceTracker;
import app.permissions.PermissionHelper;
import timing.SessionState;
import app.speed.SpeedTracker;
import app.timing.RaceTimer;
import app.ui.shared.ColourStyler;
import app.ui.shared.OverlayView;
import app.ui.shared.CountdownTextView;
import app.ui.shared.DataSender;
import app.ui.shared.DistanceDisplay;
import app.ui.shared.DistanceTextView;
import app.ui.shared.SpeedLabelView;
import app.ui.toolbar.HelpButton;
import app.ui.toolbar.SettingsButton;
import app.ui.indicator.RecordingIndicator;
import app.ui.dialog.StopRecordingButton;

import java.util.ArrayList;

/***********************************************************************
 *
 * FreeTimingActivity class initialises and controls the free timing mode
 * and interface.
 *
 * This class sets state objects for the timer. Each state defines how the
 * app behaves and what is displayed to the user.
 *
 ***********************************************************************/
public class FreeTimingActivity extends Activity {

    // Declare class vars
    private static long startElapsedTime, elapsedTime = 0;
    /**
     * Milliseconds from startElapsedTime to the fix being recorded; recordSample writes it into
     * both the lap time and the total time.
     */
    private long sampleTime;
    private static SpeedTracker speedTracker = new SpeedTracker();
    private static DistanceTracker distanceCounter = new DistanceTracker();
    /**
     * Buffer of samples not yet written; its capacity of 50 matches the batch size at which
     * onLocationChanged saves and clears it.
     */
    final private static ArrayList<SessionData> samples = new ArrayList<>(50);
    /**
     * Boxed flag set true by the first fix. It must be assigned before any fix arrives, since
     * !timingStarted unboxes it and a null would throw. The permission-denied and GPS-disabled
     * states reset it so the next fix starts timing afresh.
     */
    private static Boolean timingStarted;
    /**
     * Lets static methods such as openReport and saveRecording reach the live activity; onCreate
     * points it at the newest instance.
     */
    private static FreeTimingActivity activityInstance;
    /**
     * True while timing must not begin: from onCreate until the first fix without sync, or until
     * 3.1 seconds after the first fix with sync. Fixes that arrive meanwhile are neither sampled
     * nor shown.
     */
    private boolean startPending;
    /**
     * Shared by setState, the action button, onPause and onResume; many of the handlers branch on
     * it.
     */
    private static App.TimerState state = App.TimerState.INITIALISING;
    private SessionData currentSample;
    private static SessionFolder fileStore;
    BroadcastReceiver locationReceiver;
    private static RaceTimer session;
    /**
     * Both start as empty placeholders. The first broadcast replaces currentLocation and
     * onLocationChanged copies it into previousLocation, so the first distance step measures zero.
     */
    private Location currentLocation = new Location("currentLocation"), previousLocation = new Location("previousLocation");
    private AudioManager audioManager;
    /**
     * Music-stream volume as it was on entry, put back by exitApp and onDestroy after initAudio
     * may have raised it.
     */
    private int originalVolume;

    // 10 minute timeout if app is backgrounded
    private final CountDownTimer timeoutTimer = new CountDownTimer(600000L, 10000L) {

        // The 10-second ticks do nothing; only the finish acts.
        public void onTick(long millisUntilFinished) {
        }

        // As on Back: the recording is saved and given 3 seconds before the app exits.
        public void onFinish() {
            saveRecording(true);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    exitApp();
                }
            }, 3000);
        }
    };

    // Method to close app when timeout triggered
    private void exitApp() {
        // The location service is stopped and the volume restored here because System.exit ends
        // the process, and no lifecycle callback such as onDestroy runs after it.
        LocationServiceHelper.stop();
        setVolume(originalVolume);
        moveTaskToBack(true);
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. The views and the action button must exist before setState touches them,
        // the counters are reset before the receiver is registered so no fix lands in stale data,
        // and units are applied before LOCATING. Any exception is swallowed, which can leave a
        // partly set up screen.
        try {
            super.onCreate(savedInstanceState);
            timingStarted = false;
            startPending = true;
            setContentView(R.layout.activity_free_timing);
            App.setScreenOrientation(this);
            activityInstance = this;
            App.setSessionType(App.SessionType.FREE);
            initViews();
            initAudio();
            setupActionButton();
            session = new RaceTimer();
            fileStore = new SessionFolder();
            // Nothing of an earlier session in this process carries over: no samples, speed or
            // time.
            samples.clear();
            speedTracker = new SpeedTracker();
            elapsedTime = 0;
            resetDisplay();
            // Applies the saved unit and enters LOCATING, or shows a dialog that does both once it
            // is answered; the setState below also enters LOCATING, so the locating view shows
            // while the dialog is up.
            selectUnits();
            registerLocationReceiver();
            setState(App.TimerState.LOCATING);
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    // Configure the action button for the permission denied and GPS disabled states
    private void setupActionButton() {
        // The shared action button acts only in the two error states; in any other state a tap
        // falls through the switch and does nothing.
        Button actionButton = ColourStyler.getButton();

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (state) {
                    case GPS_PERMISSION_DENIED:
                        PermissionHelper.requestAllPermissions(activityInstance);
                        break;
                    case GPS_DISABLED:
                        App.showLongToast(getString(R.string.gpsDisabled));
                        break;
                }
            }
        });
    }

    // Override physical back button
    @Override
    public void onBackPressed() {
        // No has a null listener and only dismisses the dialog. Yes saves a complete recording and
        // exits three seconds later, the same path the timeout takes.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(App.getAppContext().getString(R.string.exitMessageTitle));
        alert.setIcon(R.mipmap.ic_racerecorder_icon_parallelogram);
        alert.setMessage(App.getAppContext().getString(R.string.exitMessageText));
        alert.setPositiveButton(App.getAppContext().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Save recording & exit app after a delay to allow file to save
                saveRecording(true);
                App.showLongToast(App.getAppContext().getString(R.string.saving));

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        exitApp();
                    }
                }, 3000);
            }
        });
        alert.setNegativeButton(App.getAppContext().getString(R.string.No), null);
        alert.show();
    }

    /**
     * Initialise views, bind and tint to correct colours
     */
    private void initViews() {
        // ColourStyler is set up first, as setupActionButton later takes its button from it.
        ColourStyler.setup(this);
        OverlayView.setup(this);
        CountdownTextView.setup(this);

        /* Instantiate settings button */
        SettingsButton.init(this, R.id.buttonSettingsFree);
        SettingsButton.bind(this);

        /* Instantiate Recording Indicator button initialised */
        RecordingIndicator.init(this, R.id.buttonSessionResultsFree);
        // No report exists yet, so showTimingView picks the recording state rather than the report
        // state.
        RecordingIndicator.setReportAvailable(false);

        /* Instantiate Help button */
        HelpButton.init(this, R.id.helpButtonFree);
        HelpButton.bindHelpDialog();

        /* Instantiate speed display */
        DataSender.setup(this, R.id.textViewCurrentSpeedFree);
        SpeedLabelView.setup(this, R.id.textViewCurrentSpeedLabelFree);

        /* Instantiate Stop Recording button */
        StopRecordingButton.init(this, R.id.buttonFinishRecording);

        /* Instantiate distance display views */
        DistanceTextView.setup(this, R.id.textViewDistanceFree);
        DistanceDisplay.setup(this, R.id.textViewDistanceLabelFree);

        /* Load colour settings and apply styles */
        ColourPreferences.loadColours();
        ColourStyler.applyColours();
    }

    private void resetDisplay() {
    }

    // Set the state of the timer and update the display accordingly
    public static void setState(App.TimerState appState) {
        // The field is stored before the switch, so readers of state see the new value even if a
        // display call below throws and is swallowed. Other states such as SETTINGS, HELP or
        // LOCKED change only the field.
        try {
            state = appState;

            // Switch timer state machine
            switch (state) {
                case LOCATING:
                    // Start Location Service
                    LocationServiceHelper.start();
                    OverlayView.showLocating();
                    showLocatingView();
                    break;

                case GPS_PERMISSION_DENIED:
                    // Clearing the flag makes the next fix run the first-fix branch again,
                    // restarting the countdown or resetting startElapsedTime.
                    timingStarted = false;
                    // Show permission denied overlay
                    OverlayView.showPermissionDenied();
                    showLocatingView();
                    break;

                case GPS_DISABLED:
                    timingStarted = false;
                    // Show GPS disabled overlay
                    OverlayView.showGpsDisabled();
                    showLocatingView();
                    break;

                case REPORT:
                    // The clock is read before openReport so the time handed to the report runs
                    // from time zero to now.
                    stopTimer();
                    openReport();
                    break;

                case TIMING:
                    ColourPreferences.applyCompactColours();
                    showTimingView();
                    break;
            }
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    // Register the BroadCast receiver for location updates
    private void registerLocationReceiver() {
        try {
            // Only broadcasts with this action reach the receiver; each carries the fix as the
            // currentLocation parcelable extra.
            IntentFilter intentFilter = new IntentFilter("com.sysatra.apps.racerecorder.GPS.LocationService");

            locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Read latest location from location service
                    currentLocation = intent.getExtras().getParcelable("currentLocation");
                    onLocationChanged();
                }
            };

            // Register UI receiver for location messages
            registerReceiver(locationReceiver, intentFilter);
        }
        catch (Exception e) {
            e.getMessage();
        }

        // Runs even if registration failed above, since that exception is swallowed; entering
        // LOCATING calls start again.
        LocationServiceHelper.start();
    }

    // Remove listeners when activity not in foreground
    private void unregisterLocationReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when registration failed; that case is ignored.
            unregisterReceiver(locationReceiver);
        }catch (IllegalArgumentException e){
            e.getMessage();
        }
    }

    // Manage location updates
    private void onLocationChanged() {

        //set the initial timer value upon first location update
        if (!timingStarted) {
            // Without sync, the first fix sets time zero, clears startPending and is itself
            // processed below, giving a sample at about zero ms. With sync, startCountdown keeps
            // startPending set, so fixes are skipped until the countdown ends.
            timingStarted = true;
            // During a countdown previousLocation stays on this first fix, so the first distance
            // step afterwards spans everything moved in the meantime.
            previousLocation = currentLocation;
            // The sync countdown is on unless the preference is explicitly false.
            if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.cameraSyncMarkerKey, true)) {
                startCountdown();
            } else {
                startPending = false;
                startElapsedTime = SystemClock.elapsedRealtime();
                setState(App.TimerState.TIMING);
            }
        }

        if (!startPending) {
            // The speed of this fix decides whether it is a sample and is the speed it records.
            updateSpeed();
            recordSample();
            // Updated on every processed fix, moving or not, so distance is only counted between
            // consecutive fixes and fixes where the tracker reports no movement add nothing.
            previousLocation = currentLocation;
            // Example: the fiftieth moving sample triggers a partial save with complete false,
            // then the buffer empties and the next sample starts a new batch of fifty.
            if (samples.size() >= 50) {
                saveRecording(false);
                samples.clear();
            }
        }
    }

    // Get the latest speed from location provider
    private void updateSpeed() {
        // Location.getSpeed is in metres per second; convertSpeed turns it into the unit set on
        // the tracker in selectUnits before it is stored and displayed.
        speedTracker.setSpeed(speedTracker.convertSpeed(currentLocation.getSpeed()));
        DataSender.setText(String.valueOf(speedTracker.getSpeed()));
    }

    private void recordSample() {
        // A fix where the tracker does not report movement produces no sample, no split speed and
        // no distance.
        if (speedTracker.isMoving()) {
            sampleTime = SystemClock.elapsedRealtime() - startElapsedTime;
            currentSample = new SessionData();
            currentSample.setSpeed(speedTracker.getSpeed());
            currentSample.setLatitude(currentLocation.getLatitude());
            currentSample.setLongitude(currentLocation.getLongitude());
            currentSample.setLapTime(sampleTime);
            currentSample.setTotalTime(sampleTime);
            samples.add(currentSample);

            session.getCurrentSplits().getSpeeds().add(speedTracker.getSpeed());
            // distanceTo gives the metres between the two fixes; the tracker keeps the running
            // total that saves and the report later format.
            distanceCounter.addDistance(currentLocation.distanceTo(previousLocation));
        }
    }

    // Show the timing view
    private static void showTimingView() {
        OverlayView.setVisibility(View.INVISIBLE);
        OverlayView.setAnimation(null);
        CountdownTextView.setVisibility(View.INVISIBLE);
        setViewsVisibility(View.VISIBLE);
        // Shows the report state once a report is available, otherwise the recording state.
        RecordingIndicator.setState(RecordingIndicator.isReportAvailable() ? RecordingIndicator.RecordingState.SESSION_REPORT : RecordingIndicator.RecordingState.RECORDING);
    }

    // Show the locating overlay view
    private static void showLocatingView() {
        // Hides the same seven views that showTimingView reveals and swaps in the spinning
        // locating overlay.
        setViewsVisibility(View.INVISIBLE);
        OverlayView.setVisibility(View.VISIBLE);
        OverlayView.setAnimation(AnimationFactory.createSpinAnimation());
        CountdownTextView.setVisibility(View.VISIBLE);
        RecordingIndicator.setState(RecordingIndicator.RecordingState.HIDDEN);
    }

    // Set all displayed values to visible / invisible
    private static void setViewsVisibility(int visibility) {
        SettingsButton.setVisibility(visibility);
        HelpButton.setVisibility(visibility);
        DataSender.setVisibility(visibility);
        SpeedLabelView.setVisibility(visibility);
        DistanceTextView.setVisibility(visibility);
        DistanceDisplay.setVisibility(visibility);
        StopRecordingButton.setVisibility(visibility);
    }

    // Display a countdown synced with camera film start
    private void startCountdown() {
        // Timeline from the first fix: image 3 at 0 s, 2 at 1 s, 1 at 2 s, then the trim image and
        // time zero at 3 s, and timing begins at 3.1 s. Time zero is therefore set 100 ms before
        // sampling is allowed.
        CountdownTextView.showText(App.getAppContext().getString(R.string.cameraSync));
        startPending = true;
        OverlayView.setAnimation(null);
        OverlayView.setImage(R.mipmap.ic_overlay_3);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                OverlayView.setImage(R.mipmap.ic_overlay_2);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                OverlayView.setImage(R.mipmap.ic_overlay_1);
            }
        }, 2000);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                OverlayView.setImage(R.mipmap.ic_overlay_trim);
                // Set time sync value
                startElapsedTime = SystemClock.elapsedRealtime();
            }
        }, 3000);

        // The extra 100 ms queues this runnable on the main thread after the one that stores time
        // zero, so TIMING never starts without a zero point.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startPending = false;
                setState(App.TimerState.TIMING);
            }
        }, 3000 + 100);
    }

    // Display a dialog to allow user to set the desired measurement system
    private void selectUnits() {
        // Confirm user setting
        if (PreferenceStore.getSpeedUnitString().equals("Not Set")) {
            // A unit that was never chosen shows this dialog; it cannot be cancelled, so one of
            // the two buttons must be pressed before units are applied.
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_racerecorder_icon_parallelogram)
                    .setTitle(App.getAppContext().getString(R.string.speedUnitsTitle))
                    .setMessage(App.getAppContext().getString(R.string.speedUnitsSummary))
                    .setCancelable(false)
                    .setPositiveButton("MPH", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PreferenceStore.saveString(Preferences.speedUnitsKey, "MPH");
                            SpeedLabelView.setText(PreferenceStore.getSpeedUnitString());
                            // The tracker and distance units are set after saving because they
                            // read the saved unit back from PreferenceStore.
                            speedTracker.setUnit(PreferenceStore.getSpeedUnit());
                            distanceCounter.setDistanceUnit(PreferenceStore.getSpeedUnit());
                            setState(App.TimerState.LOCATING);
                        }
                    })
                    .setNegativeButton("KPH", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PreferenceStore.saveString(App.getAppContext().getString(R.string.speedUnitsKey), "KPH");
                            SpeedLabelView.setText(PreferenceStore.getSpeedUnitString());
                            speedTracker.setUnit(PreferenceStore.getSpeedUnit());
                            distanceCounter.setDistanceUnit(PreferenceStore.getSpeedUnit());
                            setState(App.TimerState.LOCATING);
                        }
                    })
                    .show();
        } else {
            speedTracker.setUnit(PreferenceStore.getSpeedUnit());
            SpeedLabelView.setText(PreferenceStore.getSpeedUnitString());
            distanceCounter.setDistanceUnit(PreferenceStore.getSpeedUnit());
            setState(App.TimerState.LOCATING);
        }
    }

    // Set phone output volume to designated value
    private void setVolume(int newVolume) {
        // Flags of 0 change the music-stream volume without showing the system volume UI or
        // playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    }

    // Build and launch the next activity
    private static void openReport() {
        try {
            // Saves a complete recording first; time and distance go to FreeReportActivity as
            // preformatted strings.
            saveRecording(true);

            Intent intent = new Intent(App.getAppContext(), FreeReportActivity.class);
            intent.putExtra("time", RaceTimer.formatLapTime(elapsedTime));
            intent.putExtra("distance", distanceCounter.formatDistance()+" "+DistanceDisplay.getUnitLabel());
            activityInstance.startActivity(intent);
            // Finishing makes onPause see isFinishing, so state becomes LOCKED and no timeout
            // starts.
            activityInstance.finish();
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    private static void saveRecording(boolean complete) {
        // Marks the session active whether or not anything is written. Writing is on unless the
        // preference is explicitly false, and the time passed is elapsedTime, which only stopTimer
        // and onCreate set.
        SessionState.setActive(true);

        /* Write the recorded samples to file if the external storage setting is enabled */
        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.writeExternalKey, true)) {
            new ExportLauncher(
                    activityInstance,
                    fileStore.getSessionPath(),
                    App.getAppContext().getString(R.string.freeTimingKMLTitle),
                    samples,
                    session,
                    RaceTimer.formatLapTime(elapsedTime),
                    distanceCounter.formatDistance()+" "+DistanceDisplay.getUnitLabel(),
                    complete);
        }
    }

    // tracks the elapsed time
    public static void stopTimer() {
        // elapsedRealtime keeps counting through deep sleep, so the total includes time with the
        // screen off.
        elapsedTime = SystemClock.elapsedRealtime() - startElapsedTime;
        LocationServiceHelper.stop();
    }

    // Initiate the audio manager and store original phone volume
    private void initAudio() {
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read before any change so that exitApp and onDestroy can restore it.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Change volume to max
        if(PreferenceStore.getSharedPreferences().getBoolean(Preferences.maxVolumeKey, false))
            setVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        else
            setVolume(originalVolume);
    }

    @Override
    public void onPause() {
        // Screen off or finishing becomes LOCKED, which starts no timeout, and leaving while
        // locating or timing becomes HOME_BUTTON_PRESSED. SETTINGS, HELP and HOME_BUTTON_PRESSED
        // start the ten-minute timeout, and of these only SETTINGS skips the warning toast. Other
        // states, such as REPORT or the GPS error states, start no timer.
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (isFinishing() || !pm.isScreenOn()) {
            state = App.TimerState.LOCKED;
        }
        else if (state.equals(App.TimerState.LOCATING) || state.equals(App.TimerState.TIMING)) {
            state = App.TimerState.HOME_BUTTON_PRESSED;
        }

        switch (state) {
            case SETTINGS:
                timeoutTimer.start();
                break;
            case TIMING:
            case LOCATING:
            case HELP:
            case HOME_BUTTON_PRESSED:
                timeoutTimer.start();
                App.showShortToast(App.getAppContext().getString(R.string.timeoutWarning));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ColourPreferences.loadColours();
        ColourPreferences.applyCompactColours();

        resetDisplay();

        // A REPORT state on return goes back to LOCATING, which starts the location service again.
        switch (state) {
            case REPORT:
                timeoutTimer.cancel();
                setState(App.TimerState.LOCATING);
                break;

            // Until the first fix has started the session, the screen goes back to locating.
            case SETTINGS:
            case HELP:
            case HOME_BUTTON_PRESSED:
                timeoutTimer.cancel();
                setState(timingStarted ? App.TimerState.TIMING : App.TimerState.LOCATING);
                break;

            // The screen was off: the views are as they were, so only the state comes back.
            case LOCKED:
                state = timingStarted ? App.TimerState.TIMING : App.TimerState.LOCATING;
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending timeout from saving and ending the process after this
        // screen is gone.
        timeoutTimer.cancel();
        unregisterLocationReceiver();
        setVolume(originalVolume);
    }
}
