/*
 * Times a standing-start sprint from GPS fixes. A broadcast receiver passes each location to
 * onLocationUpdate, which records a speed sample and then runs updateTiming. A fix at zero speed
 * arms the run and resets its clock, distance and samples. The first moving fix after that starts
 * the chronometer from the armed time, and reaching the target speed stops location updates, shows
 * and optionally speaks the time, and writes the session out. Screen state sits in static fields
 * read by setState, and leaving the screen starts a ten-minute exit countdown.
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
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.File.AccelerationKmlLauncher;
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
import app.speech.SpeechAnnouncer;
import app.timing.RaceTimer;
import app.timing.acceleration.chronometer.AccelerationChronometer;
import app.timing.acceleration.state.AccelerationStateIcon;
import app.timing.acceleration.text.AccelerationLabelText;
import app.timing.acceleration.text.AccelerationTimeText;
import app.ui.shared.ColourStyler;
import app.ui.shared.OverlayView;
import app.ui.shared.CountdownTextView;
import app.ui.shared.DataSender;
import app.ui.shared.DistanceDisplay;
import app.ui.shared.DistanceTextView;
import app.ui.shared.SpeedLabelView;
import app.ui.toolbar.HelpButton;
import app.ui.toolbar.SettingsButton;

import java.util.ArrayList;

public class AccelerationTimingActivity extends Activity {

    /**
     * Set in onCreate; the static helpers saveSession, openReport and the permission request reach
     * the activity through it.
     */
    private static AccelerationTimingActivity instance;
    /**
     * False until the first fix arrives; onResume uses it to choose between TIMING and LOCATING.
     */
    private static Boolean timing;
    /**
     * Static, so it outlives a single activity instance; onPause overwrites it with LOCKED or
     * HOME_BUTTON_PRESSED so onResume can tell why the screen was left.
     */
    private static App.TimerState state = App.TimerState.INITIALISING;
    /**
     * All three use SystemClock.elapsedRealtime, so changes to the wall clock do not affect a run;
     * startTime moves forward on every stationary fix and stopTime is taken on every fix.
     */
    private static long startTime, stopTime, elapsedTime = 0;
    private static DistanceTracker distanceTracker = new DistanceTracker();
    private static RaceTimer timeFormatter;
    private static SpeechAnnouncer speech;
    /**
     * Target speed in the chosen unit, reloaded on every onResume so a change made in settings
     * takes effect.
     */
    private static int targetValue = 0;

    //  Speed reported by the previous location update
    private int previousSpeed = 0;

    /**
     * Kept so onDestroy can unregister the same receiver.
     */
    BroadcastReceiver locationReceiver;
    /**
     * Distance is measured from this point to currentLocation; the first fix overwrites it before
     * any distance is added.
     */
    private Location previousLocation = new Location("previousLocation");
    private Location currentLocation = new Location("currentLocation");

    /**
     * Becomes true only on a zero-speed fix, so a run cannot begin while the car is already
     * moving; until then moving fixes are only displayed.
     */
    private boolean recording = false;

    private final static SpeedTracker speedTracker = new SpeedTracker();
    /**
     * Holds only the current run because it is cleared at each standstill; it is handed to the KML
     * writer when the target is reached.
     */
    private static final ArrayList<SessionData> samples = new ArrayList<SessionData>(50);
    private long sampleElapsed;
    private SessionData currentSample;

    /**
     * Speeds for the report graph, cleared together with samples.
     */
    private static ArrayList<Integer> graphValues = new ArrayList<>(50);

    /**
     * 600000 ms is ten minutes; ticks every 5000 ms do nothing, and when it runs out the app
     * exits.
     */
    private final CountDownTimer timeoutTimer = new CountDownTimer(600000, 5000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            exitApp();
        }
    };

    private AudioManager audioManager;
    /**
     * Read before the max-volume preference is applied, so onDestroy and exitApp can restore the
     * user's own level.
     */
    private int originalVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // checkSpeedUnits runs before registerLocationReceiver so the trackers' units are set
        // before fixes arrive, unless the unit dialog is still waiting for an answer.
        try {
            super.onCreate(savedInstanceState);
            timing = false;
            setContentView(R.layout.activity_acceleration_timing);

            App.setScreenOrientation(this);
            instance = this;
            App.setSessionType(App.SessionType.ACCELERATION);

            bindViews();
            setupVolume();
            setupListeners();
            timeFormatter = new RaceTimer();
            speech = new SpeechAnnouncer();
            checkSpeedUnits();
            registerLocationReceiver();
            setState(App.TimerState.LOCATING);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ColourPreferences.loadColours();
        ColourPreferences.applyRecordingColours();
        // Re-read here so a target changed in settings applies when the user comes back.
        loadTargetValue();

        // Returning from settings, help or the home screen stops the exit countdown and restores
        // the timing screen, or the locating one until the first fix has arrived.
        switch (state) {
            case SETTINGS:
            case HELP:
            case HOME_BUTTON_PRESSED:
                timeoutTimer.cancel();
                setState(timing ? App.TimerState.TIMING : App.TimerState.LOCATING);
                break;

            // The screen was off: the views are as they were, so only the state comes back.
            case LOCKED:
                state = timing ? App.TimerState.TIMING : App.TimerState.LOCATING;
                break;

            // After the report this screen starts over from locating.
            case REPORT:
                timeoutTimer.cancel();
                setState(App.TimerState.LOCATING);

            default:

                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // A finishing activity or a screen that is off counts as LOCKED; otherwise only LOCATING
        // and TIMING become HOME_BUTTON_PRESSED, and SETTINGS and HELP states set beforehand are
        // kept.
        if (isFinishing() || !powerManager.isScreenOn()) {
            state = App.TimerState.LOCKED;
        } else if (state.equals(App.TimerState.LOCATING) || state.equals(App.TimerState.TIMING)) {
            state = App.TimerState.HOME_BUTTON_PRESSED;
        }

        // LOCKED starts no countdown, so turning the screen off never exits the app; SETTINGS
        // starts it without the warning toast.
        switch (state) {
            case SETTINGS:
                timeoutTimer.start();
                break;

            case LOCATING:
            case TIMING:
            case HELP:
            case HOME_BUTTON_PRESSED:
                timeoutTimer.start();
                App.showShortToast(App.getAppContext().getString(R.string.timeoutWarning));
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
        // Cancelling the countdown stops exitApp from running after the activity is gone.
        timeoutTimer.cancel();
        unregisterLocationReceiver();
        speech.shutdown();
        setVolume(originalVolume);
    }

    /**
     * Registers each view helper with this activity and its view id, then blanks the speed and
     * distance text so nothing shows before the first fix.
     */
    private void bindViews() {
        ColourStyler.setup(this);
        OverlayView.setup(this);
        CountdownTextView.setup(this);

        SettingsButton.init(this, R.id.buttonSettingsAcceleration);
        SettingsButton.bind(this);
        AccelerationStateIcon.setup(this, R.id.buttonSessionResultsAcceleration);
        AccelerationStateIcon.setReportAvailable(false);

        HelpButton.init(this, R.id.helpButtonAcceleration);
        HelpButton.bindHelpDialog();

        DataSender.setup(this, R.id.textViewCurrentSpeedAcceleration);
        SpeedLabelView.setup(this, R.id.textViewCurrentSpeedLabelAcceleration);

        AccelerationChronometer.setContext(this);
        AccelerationTimeText.setContext(this);
        AccelerationLabelText.setContext(this);

        DistanceTextView.setup(this, R.id.textViewDistanceAcceleration);
        DistanceDisplay.setup(this, R.id.textViewDistanceLabelAcceleration);

        ColourPreferences.loadColours();
        ColourStyler.applyColours();

        DistanceTextView.setText(App.getAppContext().getString(R.string.emptyString));
        DataSender.setText(App.getAppContext().getString(R.string.emptyString));
    }

    private void setVolume(int volume) {
        // A flags value of 0 changes the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private void setupVolume() {
        //  Give focus to media audio stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //  Get device audio settings & store the value of the current volume
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        //  If maximum volume preference set, set volume to maximum.
        //  Else return volume to original setting
        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.maxVolumeKey, false)) {
            // Maximum volume keeps the spoken result audible.
            setVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        } else {
            setVolume(originalVolume);
        }
    }

    private void setupListeners() {
        // Clicks do something only in GPS_DISABLED, which shows a hint, and GPS_PERMISSION_DENIED,
        // which asks for permissions again; every other state ignores them.
        ColourStyler.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (state) {
                    case GPS_DISABLED:
                        App.showLongToast(getString(R.string.gpsDisabled));
                        break;

                    case GPS_PERMISSION_DENIED:
                        PermissionHelper.requestAllPermissions(instance);
                        break;
                }
            }
        });
    }

    /**
     * When no unit has been saved, a dialog that cannot be cancelled makes the user choose MPH or
     * KPH. Each choice saves the unit, sets the label and both trackers, then moves to LOCATING,
     * which the saved-unit branch also does straight away.
     */
    private void checkSpeedUnits() {
        if (PreferenceStore.getSpeedUnitString().equals("Not Set")) {
            new AlertDialog.Builder(this).
                    setIcon(R.mipmap.ic_racerecorder_icon_parallelogram).
                    setTitle(App.getAppContext().getString(R.string.speedUnitsTitle))
                    .setMessage(App.getAppContext().getString(R.string.speedUnitsSummary))
                    .setCancelable(false)

                    .setPositiveButton("MPH", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            PreferenceStore.saveString(Preferences.speedUnitsKey, "MPH");
                            SpeedLabelView.setText(PreferenceStore.getSpeedUnitString());
                            speedTracker.setUnit(PreferenceStore.getSpeedUnit());
                            distanceTracker.setDistanceUnit(PreferenceStore.getSpeedUnit());
                            setState(App.TimerState.LOCATING);
                        }
                    })

                            //  Sets the app units to KPH
                    .setNegativeButton("KPH", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            PreferenceStore.saveString(App.getAppContext().getString(R.string.speedUnitsKey), "KPH");
                            SpeedLabelView.setText(PreferenceStore.getSpeedUnitString());
                            speedTracker.setUnit(PreferenceStore.getSpeedUnit());
                            distanceTracker.setDistanceUnit(PreferenceStore.getSpeedUnit());
                            setState(App.TimerState.LOCATING);
                        }
                    }).show();
        } else {
            speedTracker.setUnit(PreferenceStore.getSpeedUnit());
            SpeedLabelView.setText(PreferenceStore.getSpeedUnitString());
            distanceTracker.setDistanceUnit(PreferenceStore.getSpeedUnit());
            setState(App.TimerState.LOCATING);
        }
    }

    private void loadTargetValue() {
        try {
            // The target is stored as a string; a non-numeric value falls back to the default and
            // is written back so it is not parsed again.
            targetValue = Integer.parseInt(
                    PreferenceStore.getSharedPreferences().getString(Preferences.accelerationTargetSpeedKey, Preferences.accelerationTargetSpeedDefaultValue)
            );
        } catch (NumberFormatException exception) {
            targetValue = Integer.valueOf(Preferences.accelerationTargetSpeedDefaultValue);
            PreferenceStore.saveString(Preferences.accelerationTargetSpeedKey, Preferences.accelerationTargetSpeedDefaultValue);
        }

        // The label ends with the target number, so a target of 60 gives the no-to-X label
        // followed by 60.
        AccelerationLabelText.setLabel(App.getAppContext().getString(R.string.time) + ": " + App.getAppContext().getString(R.string.noughtToXTimeLabel) + String.valueOf(targetValue));
    }

    private void registerLocationReceiver() {
        try {
            // Only broadcasts with this action reach the receiver; from Android 13 it is
            // registered as not exported, so other apps cannot deliver to it.
            IntentFilter intentFilter = new IntentFilter("com.sysatra.apps.racerecorder.GPS.LocationService");

            locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle b = intent.getExtras();
                    // Broadcasts without a currentLocation parcelable are ignored.
                    Location location = b != null ? (Location) b.getParcelable("currentLocation") : null;
                    if (location == null) {
                        return;
                    }
                    currentLocation = location;
                    onLocationUpdate();
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(locationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(locationReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // The service is started after the receiver is registered, so its first broadcast has
        // somewhere to go.
        LocationServiceHelper.start();
    }

    private void unregisterLocationReceiver() {
        try {
            // Throws IllegalArgumentException when the receiver was never registered, for example
            // if registration failed.
            unregisterReceiver(locationReceiver);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
    }

    private void onLocationUpdate() {

        // On the first fix the screen switches to TIMING, and previousLocation is seeded with the
        // fix so the first distance step is zero instead of being measured from an empty Location.
        if (!timing) {
            timing = true;
            setState(App.TimerState.TIMING);
            previousLocation = currentLocation;
        }

        // recordSample runs before updateTiming refreshes the tracker, so each sample pairs the
        // speed from the previous fix with the current position.
        recordSample();
        updateTiming();
        previousLocation = currentLocation;
    }

    private void recordSample() {
        // Fixes at zero speed are skipped. Time is counted from the last standstill: with
        // startTime 10000 and now 13500, the sample gets 3500 ms as both lap and total time, since
        // a sprint is one leg.
        if (speedTracker.getSpeed() > 0) {

            sampleElapsed = SystemClock.elapsedRealtime() - startTime;

            currentSample = new SessionData();
            currentSample.setSpeed(speedTracker.getSpeed());
            currentSample.setLatitude(currentLocation.getLatitude());
            currentSample.setLongitude(currentLocation.getLongitude());
            currentSample.setLapTime(sampleElapsed);
            currentSample.setTotalTime(sampleElapsed);
            samples.add(currentSample);

            // The same speed also goes into the timer's current splits and into the report graph.
            timeFormatter.getCurrentSplits().getSpeeds().add(speedTracker.getSpeed());
            graphValues.add(speedTracker.getSpeed());
        }
    }


    private void updateTiming() {

        // Taken when the fix arrives, so the final time is only as fine as the interval between
        // fixes.
        stopTime = SystemClock.elapsedRealtime();
        previousSpeed = speedTracker.getSpeed();
        // Location.getSpeed is in metres per second and is converted to the chosen unit;
        // previousSpeed was saved just before so the move off the line can be detected.
        speedTracker.setSpeed(speedTracker.convertSpeed(currentLocation.getSpeed()));
        DataSender.setText(String.valueOf(speedTracker.getSpeed()));

        // Every stationary fix re-arms the run: startTime moves to now and the display, distance,
        // graph and samples start over, so timing begins from the last moment at rest.
        if (speedTracker.getSpeed() == 0) {
            recording = true;
            startTime = SystemClock.elapsedRealtime();
            AccelerationTimeText.setTime(App.getAppContext().getString(R.string.ready));
            showTimeText();
            AccelerationChronometer.stop();
            distanceTracker.reset();
            graphValues.clear();
            samples.clear();
        } else if (!recording) {
            showTimeText();
        } else {
            // Distance is added only while an armed run is in progress.
            distanceTracker.addDistance(currentLocation.distanceTo(previousLocation));

            if (speedTracker.getSpeed() < targetValue) {

                // A previous speed of 0 marks the first moving fix; the chronometer starts from
                // startTime, so with the last stationary fix at 10000 and this fix at 11000 it
                // already shows one second.
                if (previousSpeed == 0) {
                    showChronometer();
                    AccelerationChronometer.startFrom(startTime);
                }

            } else {
                //  End of the sprint
                LocationServiceHelper.stop();
                // For example startTime 10000 and stopTime 16230 give 6230 ms, which formatLapTime
                // turns into the displayed time.
                elapsedTime = stopTime - startTime;
                AccelerationTimeText.setTime(RaceTimer.formatLapTime(elapsedTime));

                // Speaking is on when the preference has never been set.
                if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.speakAccelerationTimeKey, true)) {
                    speech.speak(App.getAppContext().getString(R.string.timeSpoken) + timeFormatter.formatSpokenTime(elapsedTime));
                }

                showTimeText();
                // onBackPressed checks for this icon state before offering a button that opens the
                // report.
                AccelerationStateIcon.setState(AccelerationStateIcon.DisplayState.SESSION_REPORT);
                saveSession();
            }
        }
    }

    /**
     * Marks the session active, then, if writing files is enabled (the default), passes the label,
     * samples, formatted time, distance with its unit and target to AccelerationKmlLauncher.
     */
    private static void saveSession() {
        SessionState.setActive(true);

        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.writeExternalKey, true)) {
            new AccelerationKmlLauncher(instance,
                    AccelerationLabelText.getLabel(),
                    samples,
                    RaceTimer.formatLapTime(elapsedTime),
                    distanceTracker.formatDistance() + " " + DistanceDisplay.getUnitLabel(),
                    targetValue);
        }
    }

    private void showChronometer() {
        AccelerationTimeText.setVisibility(View.GONE);
        AccelerationChronometer.setVisibility(View.VISIBLE);
    }

    private void showTimeText() {
        AccelerationChronometer.setVisibility(View.GONE);
        AccelerationTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the state first so later reads see it, then updates the screen. LOCATING restarts
     * location updates, both GPS error states clear timing so a later resume goes back to
     * locating, and REPORT opens the report; any other state is only stored.
     */
    public static void setState(App.TimerState state) {
        AccelerationTimingActivity.state = state;

        switch (AccelerationTimingActivity.state) {
            case LOCATING:
                LocationServiceHelper.start();
                OverlayView.showLocating();
                showLocatingUi();
                break;

            case GPS_DISABLED:
                timing = false;
                OverlayView.showGpsDisabled();
                showLocatingUi();
                break;

            case GPS_PERMISSION_DENIED:
                timing = false;
                OverlayView.showPermissionDenied();
                showLocatingUi();
                break;

            case TIMING:
                ColourPreferences.applyRecordingColours();
                showTimingUi();
                break;

            case REPORT:
                openReport();
                break;
        }
    }

    /**
     * Hides the timing views behind the overlay, which spins while a fix is awaited, and hides the
     * state icon.
     */
    private static void showLocatingUi() {
        setViewsVisibility(View.INVISIBLE);
        OverlayView.setVisibility(View.VISIBLE);
        OverlayView.setAnimation(AnimationFactory.createSpinAnimation());
        CountdownTextView.setVisibility(View.VISIBLE);
        AccelerationStateIcon.setState(AccelerationStateIcon.DisplayState.HIDDEN);
    }

    /**
     * Removes the overlay and its animation, then shows the report icon if a report exists and the
     * recording icon otherwise.
     */
    private static void showTimingUi() {
        OverlayView.setVisibility(View.INVISIBLE);
        OverlayView.setAnimation(null);
        CountdownTextView.setVisibility(View.INVISIBLE);
        setViewsVisibility(View.VISIBLE);
        AccelerationStateIcon.setState(
                AccelerationStateIcon.isReportAvailable() ? AccelerationStateIcon.DisplayState.SESSION_REPORT
                        : AccelerationStateIcon.DisplayState.RECORDING
        );
    }

    /**
     * Sends the formatted time, the distance with its unit label and the graph speeds to the
     * report screen, then finishes this activity so Back does not return to the finished run.
     */
    private static void openReport() {
        try {
            Intent intent = new Intent(App.getAppContext(), AccelerationReportActivity.class);
            intent.putExtra("time", RaceTimer.formatLapTime(elapsedTime));
            intent.putExtra("distance", distanceTracker.formatDistance() + " " + DistanceDisplay.getUnitLabel());
            intent.putExtra("accelerationGraph", graphValues);
            instance.startActivity(intent);
            instance.finish();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Stops location updates and restores the volume before System.exit ends the process, which
     * also drops every static field above.
     */
    private void exitApp() {
        LocationServiceHelper.stop();
        setVolume(originalVolume);
        moveTaskToBack(true);
        System.exit(0);
    }

    /**
     * setViewsVisibility applies one visibility to every control and readout, so the locating and
     * timing layouts each switch them with a single call.
     */
    private static void setViewsVisibility(int visibility) {
        SettingsButton.setVisibility(visibility);
        HelpButton.setVisibility(visibility);
        DataSender.setVisibility(visibility);
        SpeedLabelView.setVisibility(visibility);
        // The time text and chronometer are only ever hidden here; showing one of them is left to
        // showChronometer or showTimeText, which pick which one.
        if (visibility == View.INVISIBLE) {
            AccelerationTimeText.setVisibility(visibility);
            AccelerationChronometer.setVisibility(visibility);
        }
        AccelerationLabelText.setVisibility(visibility);

        DistanceTextView.setVisibility(visibility);
        DistanceDisplay.setVisibility(visibility);
    }

    /**
     * Static accessors return the shared activity and trackers, so other classes can use them
     * without holding this activity.
     */
    public static Activity getActivity() {
        return instance;
    }

    public static DistanceTracker getDistanceTracker() {
        return distanceTracker;
    }
    public static SpeedTracker getSpeedTracker() {
        return speedTracker;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving: Yes exits the app and No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(App.getAppContext().getString(R.string.exitMessageTitle));
        builder.setIcon(R.mipmap.ic_racerecorder_icon_parallelogram);
        builder.setMessage(App.getAppContext().getString(R.string.exitMessageText));
        builder.setPositiveButton(App.getAppContext().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });

        if (AccelerationStateIcon.getState() == AccelerationStateIcon.DisplayState.SESSION_REPORT) {
            builder.setNeutralButton(App.getAppContext().getString(R.string.showReportTitle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setState(App.TimerState.REPORT);
                }
            });
        }

        builder.setNegativeButton(App.getAppContext().getString(R.string.No), null);
        builder.show();
    }
}
