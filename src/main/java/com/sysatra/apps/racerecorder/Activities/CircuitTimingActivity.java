/*
 * Runs GPS lap timing on a circuit. Location broadcasts feed onLocationUpdate: the first fix
 * starts the lap timer, either straight away or after a 3-2-1 camera-sync countdown. Each later
 * fix records a track point while moving, then measures the distance to the next marker in the
 * order sector 1, sector 2, sector 3, start/finish. Passing a marker closes that split, and
 * passing the start/finish line completes the lap: it is saved, announced, and the speed totals
 * are reset. Static fields (state, lapTimer, tts, markers, lapDetector, speedTracker, instance)
 * let static entry points such as changeState and openReport reach the live activity. onCreate
 * must set these before the receiver can deliver a fix.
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
import android.view.KeyEvent;
import android.view.View;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.GPS.LocationServiceHelper;
import com.sysatra.apps.racerecorder.GPS.SessionData;
import com.sysatra.apps.racerecorder.File.SessionFileLauncher;
import com.sysatra.apps.racerecorder.File.SessionFolder;
import com.sysatra.apps.racerecorder.Preferences.Preferences;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.R;

import app.speed.SpeedTracker;
import app.timing.RaceTimer;
import app.speech.SpeechAnnouncer;
import app.sampling.SampleBuffer;
import app.permissions.PermissionHelper;
import app.timing.circuit.state.CircuitStateIcon;
import app.timing.circuit.lap.LapCountText;
import app.timing.circuit.lap.LapTimeText;
import app.timing.circuit.lap.LapSplitText;
import app.timing.circuit.lap.LapDeltaText;
import app.timing.circuit.lap.LapLabelText;
import app.timing.circuit.lap.BestLapText;
import app.ui.sectors.SectorOneBlock;
import app.ui.sectors.SectorTwoBlock;
import app.ui.sectors.SectorThreeBlock;
import app.ui.toolbar.HelpButton;
import app.ui.toolbar.SettingsButton;
import timing.LapCounter;
import timing.SessionState;
import timing.ThresholdMonitor;
import colour.ColourPreferences;
import animation.AnimationFactory;
import circuit.CircuitProximity;
import app.ui.shared.ColourStyler;
import app.ui.shared.OverlayView;
import app.ui.shared.CountdownTextView;
import app.ui.shared.DataSender;
import app.ui.shared.SpeedLabelView;

import java.util.ArrayList;
import java.util.Locale;

public class CircuitTimingActivity extends Activity {

    /**
     * Shared by the static changeState and the lifecycle callbacks. It starts as INITIALISING, a
     * value that none of the switches below act on.
     */
    private static App.TimerState state = App.TimerState.INITIALISING;
    /**
     * Recreated in each onCreate. It is static so that the static openReport can read the best
     * times and splits.
     */
    private static RaceTimer lapTimer;
    /**
     * Created in onCreate and shut down in onDestroy. The static speak delegates to it.
     */
    private static SpeechAnnouncer tts;

    /**
     * Start/finish and sector marker positions, filled from stored preferences by the setters
     * below. An empty stored string makes that coordinate 0.0.
     */
    private static final Location startFinishLine = new Location("Start/Finish Line");
    private static final Location sector1Marker = new Location("Sector1Marker");
    private static final Location sector2Marker = new Location("Sector2Marker");
    private static final Location sector3Marker = new Location("Sector3Marker");

    /**
     * Compares each fix's distance to the active marker against the GPS radius preference. It is
     * static and outlives the activity, so onCreate disables it again.
     */
    private static final ThresholdMonitor lapDetector = new ThresholdMonitor();
    private static final SpeedTracker speedTracker = new SpeedTracker();
    /**
     * Receives one entry per completed lap: the number of speed samples in that lap's splits. It
     * is cleared in onCreate because, being static, it survives the activity.
     */
    private static SampleBuffer sampleBuffer = new SampleBuffer();

    /**
     * Replaced by the parcelable carried in each location broadcast. Both the recording and the
     * sector checks read it.
     */
    private Location currentLocation = new Location("currentLocation");
    /**
     * Distance in metres from the current fix to the marker selected by sector, as given by
     * Location.distanceTo.
     */
    private float distanceToTarget;
    private View layout;

    /**
     * Boxed Booleans that onLocationUpdate unboxes, so onCreate must assign both before any
     * broadcast arrives. started stays false until the first fix, and the GPS error states set it
     * back to false.
     */
    private static Boolean started;
    /**
     * True while the camera-sync countdown runs. While it is set, fixes update currentLocation but
     * record nothing and check no markers.
     */
    private static Boolean waitingForSync;
    private static CircuitTimingActivity instance;

    private final LapCounter lapCounter = new LapCounter();
    /**
     * Holds only the current lap's points. completeLap clears it but carries the final point over
     * into the next lap.
     */
    private final ArrayList<SessionData> trackPoints = new ArrayList<>(50);
    private SessionData currentPoint;
    private SessionFolder fileSaver;
    BroadcastReceiver locationReceiver;

    /**
     * The marker being approached next. FINISH means the leg back to the start/finish line.
     */
    private Sector sector = Sector.SECTOR1;

    private AudioManager audioManager;
    /**
     * Volume of the music stream saved before initAudio may raise it. exitApp and onDestroy
     * restore it.
     */
    private int originalVolume;

    /**
     * 600000 ms is 10 minutes, with ticks every 5000 ms that are ignored. onPause starts it and
     * onResume cancels it, so staying away from the activity for 10 minutes ends the process.
     */
    private final CountDownTimer timeoutTimer = new CountDownTimer(600000, 5000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Do nothing on tick
        }

        @Override
        public void onFinish() {
            exitApp();
        }
    };

    // Shows a 3-2-1 overlay countdown before timing starts so video can be synced
    private void runCameraSyncCountdown() {
        CountdownTextView.showText(App.getAppContext().getString(R.string.cameraSync));
        // Set first so that fixes arriving during the countdown record no points and trigger no
        // sector checks.
        waitingForSync = true;
        // Stops the locating spinner so the static countdown images show.
        OverlayView.setAnimation(null);
        OverlayView.setImage(R.mipmap.ic_overlay_3);

        // Each no-argument Handler posts to the calling thread's looper, here the main thread. All
        // the delays are measured from this call: 2 appears at 1 s, 1 at 2 s, and the lap starts
        // at 3 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OverlayView.setImage(R.mipmap.ic_overlay_2);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OverlayView.setImage(R.mipmap.ic_overlay_1);
            }
        }, 2000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OverlayView.setImage(R.mipmap.ic_overlay_trim);
                // The lap timer starts on the same frame that shows the final sync image, so the
                // video and the timing share a zero point.
                lapTimer.startLap(true);
            }
        }, 3000);

        // Runs 100 ms after the timer starts. From here the next broadcast records points and
        // checks markers.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                waitingForSync = false;
                // Runs the same proximity call and switch to TIMING as the no-sync branch in
                // onLocationUpdate, using the latest fix.
                CircuitProximity.checkProximity(instance, currentLocation);
                CircuitTimingActivity.changeState(App.TimerState.TIMING);
            }
        }, 3100);
    }

    /**
     * Declared in lap order. checkSectorCrossing moves through them cyclically, from FINISH back
     * to SECTOR1.
     */
    private enum Sector {
        SECTOR1,
        SECTOR2,
        SECTOR3,
        FINISH
    }

    /**
     * An empty string gives 0.0. Text that isn't a number throws NumberFormatException, which
     * loadPreferences catches.
     */
    private static double parseCoordinate(String coordinate) {
        return (!coordinate.isEmpty()) ? Double.parseDouble(coordinate) : 0.0;
    }

    /**
     * If no unit has been chosen yet, a dialog must be answered before LOCATING starts the
     * location service. Otherwise the saved unit goes to the tracker and the label, and LOCATING
     * starts at once.
     */
    private void promptSpeedUnits(){
            if (PreferenceStore.getSpeedUnitString().equals("Not Set")){
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setIcon(R.mipmap.ic_racerecorder_icon_parallelogram);
                    alert.setTitle(App.getAppContext().getString(R.string.speedUnitsTitle));
                    alert.setMessage(App.getAppContext().getString(R.string.speedUnitsSummary));
                    // The dialog can't be dismissed, so the session can't move past initialisation
                    // without a unit.
                    alert.setCancelable(false);
                    // Both buttons do the same thing: save the unit, refresh the label and the
                    // tracker's unit, then begin locating.
                    alert.setPositiveButton("MPH", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                    PreferenceStore.saveString(Preferences.speedUnitsKey, "MPH");
                                    SpeedLabelView.setText(PreferenceStore.getSpeedUnitString());
                                    speedTracker.setUnit(PreferenceStore.getSpeedUnit());
                                    changeState(App.TimerState.LOCATING);
                            }
                    });
            alert.setNegativeButton("KPH", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            PreferenceStore.saveString(App.getAppContext().getString(R.string.speedUnitsKey), "KPH");
                            SpeedLabelView.setText(PreferenceStore.getSpeedUnitString());
                            speedTracker.setUnit(PreferenceStore.getSpeedUnit());
                            changeState(App.TimerState.LOCATING);
                    }
            });
            alert.show();
    } else {
        speedTracker.setUnit(PreferenceStore.getSpeedUnit());
        SpeedLabelView.setText(PreferenceStore.getSpeedUnitString());
        changeState(App.TimerState.LOCATING);}
    }

    public static void setStartLatitude(String latitude) {
        startFinishLine.setLatitude(parseCoordinate(latitude));
    }

    public static void setStartLongitude(String longitude) {
        startFinishLine.setLongitude(parseCoordinate(longitude));
    }

    /**
     * Switches the toolbar and the lap-data widgets together. The overlay and the countdown text
     * are handled separately by the two callers below.
     */
    private static void applyStateToViews(int viewState) {
        HelpButton.setVisibility(viewState);
        SettingsButton.setVisibility(viewState);
        DataSender.setVisibility(viewState);
        SpeedLabelView.setVisibility(viewState);
        LapLabelText.setVisibility(viewState);
        LapCountText.setVisibility(viewState);
        LapTimeText.setVisibility(viewState);
        LapSplitText.setVisibility(viewState);
        LapDeltaText.setVisibility(viewState);
        BestLapText.setVisibility(viewState);
        CircuitStateIcon.setVisibility(viewState);
    }

    /**
     * Hides the timing widgets behind a spinning overlay. It is used while searching for GPS and
     * for the GPS error states.
     */
    private static void showLocatingViews() {
        applyStateToViews(View.INVISIBLE);
        OverlayView.setVisibility(View.VISIBLE);
        OverlayView.setAnimation(AnimationFactory.createSpinAnimation());
        CountdownTextView.setVisibility(View.VISIBLE);
        CircuitStateIcon.setState(CircuitStateIcon.CircuitDisplayState.HIDDEN);
    }

    /**
     * The icon is CIRCUIT_NOT_SET when no circuit profile is stored, otherwise SESSION_REPORT if a
     * report is available, otherwise RECORDING.
     */
    private static void showTimingViews() {
        OverlayView.setVisibility(View.INVISIBLE);
        OverlayView.setAnimation(null);
        CountdownTextView.setVisibility(View.INVISIBLE);
        applyStateToViews(View.VISIBLE);
    CircuitStateIcon.setState(PreferenceStore.isCircuitProfileEmpty() ? CircuitStateIcon.CircuitDisplayState.CIRCUIT_NOT_SET :
        CircuitStateIcon.isReportAvailable() ? CircuitStateIcon.CircuitDisplayState.SESSION_REPORT : CircuitStateIcon.CircuitDisplayState.RECORDING);
    }

    public static void setSector1Latitude(String latitude){
            sector1Marker.setLatitude(parseCoordinate(latitude));
    }

    public static void setSector1Longitude(String longitude) {
            sector1Marker.setLongitude(parseCoordinate(longitude));
    }

    public static void setSector2Latitude(String latitude){
            sector2Marker.setLatitude(parseCoordinate(latitude));
    }

    public static void setSector2Longitude(String longitude) {
            sector2Marker.setLongitude(parseCoordinate(longitude));
    }

    public static void setSector3Latitude(String latitude){
            sector3Marker.setLatitude(parseCoordinate(latitude));
    }

    public static void setSector3Longitude(String longitude) {
            sector3Marker.setLongitude(parseCoordinate(longitude));
    }

    /**
     * Stores the state first, then applies that state's side effects. States without a case here,
     * such as LOCKED, SETTINGS or HELP, are only stored.
     */
    public static void changeState(App.TimerState timerState) {
        state = timerState;

        switch (state) {
            case LOCATING:
                // Locating is the only case that starts the location service. REPORT stops it.
                LocationServiceHelper.start();
                OverlayView.showLocating();
                showLocatingViews();
                break;
            case TIMING:
                ColourPreferences.applyTimingColours();
                showTimingViews();
                break;
            case REPORT:
                LocationServiceHelper.stop();
                openReport();
                break;
            case GPS_PERMISSION_DENIED:
                // Resetting started means the next fix after recovery takes the first-fix path
                // again and restarts the lap timer.
                started = false;
                OverlayView.showPermissionDenied();
                showLocatingViews();
                break;
            case GPS_DISABLED:
                started = false;
                OverlayView.showGpsDisabled();
                showLocatingViews();
                break;
        }
    }

    private void setVolume(int volume){
        // Flag 0 changes the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Packs the session's best times, each of the four sector bests, the top speed and the fastest
     * lap's speed samples into the report activity's extras. It then finishes the live instance.
     * Any exception leaves the current activity on screen.
     */
    private static void openReport() {
        try {
            Intent circuitReportIntent = new Intent(App.getAppContext(), CircuitReportActivity.class);
            circuitReportIntent.putExtra("bestTime", lapTimer.getBestLapFormatted());
            circuitReportIntent.putExtra("bestSector1", lapTimer.formatSector1Best());
            circuitReportIntent.putExtra("bestSector2", lapTimer.formatSector2Best());
            circuitReportIntent.putExtra("bestSector3", lapTimer.formatSector3Best());
            // Sector 4 is the leg from the last sector marker to the start/finish line. Its split
            // is stopped in the FINISH case of checkSectorCrossing.
            circuitReportIntent.putExtra("bestSector4", lapTimer.formatSector4Best());
            circuitReportIntent.putExtra("potentialLap", lapTimer.formatOverallBest());
            circuitReportIntent.putExtra("topSpeed", speedTracker.getTopSpeed());
            circuitReportIntent.putExtra("fastestLapSpeedGraph", lapTimer.getBestSplits().getSpeeds());
            LocationServiceHelper.stop();
            instance.startActivity(circuitReportIntent);
            instance.finish();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static void speak(String message)
    {
        // tts is null until onCreate has run.
        tts.speak(message);
    }
    
    /**
     * Each part has its own preference, all defaulting to on, and they are spoken in this order:
     * lap number, lap time, delta, top speed, potential lap. completeLap calls this before
     * resetMaxSpeed, so the top speed is the finished lap's maximum.
     */
    private void speakLapSummary(){
        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.speakLapNumberKey, true)) {
            speak(App.getAppContext().getString(R.string.lapSpoken) + lapCounter.getLapCount());
        }
        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.speakLapTimeKey, true)) {
            speak(App.getAppContext().getString(R.string.timeSpoken) + lapTimer.formatSpokenTime(lapTimer.getLastLapTime()));
        }
        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.speakLapDeltaKey, true)) {
            speak(App.getAppContext().getString(R.string.deltaSpoken) + lapTimer.formatDeltaSpoken());
        }
        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.speakLapTopSpeedKey, true)) {
            // The top speed is announced only for MPH or KPH. Any other unit says nothing for this
            // part.
            if (speedTracker.getUnit() == SpeedTracker.SpeedUnit.MPH) {
                speak(App.getAppContext().getString(R.string.topspeedSpoken) + speedTracker.getMaxSpeed() + App.getAppContext().getString(R.string.mphSpoken));
            } else if (speedTracker.getUnit() == SpeedTracker.SpeedUnit.KPH) {
                speak(App.getAppContext().getString(R.string.topspeedSpoken) + speedTracker.getMaxSpeed() + App.getAppContext().getString(R.string.kmhSpoken));
            }
        }
        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.speakPotentialLapTimeKey, true)) {
            speak(App.getAppContext().getString(R.string.potentialLap) + ", " + lapTimer.getBestLapSpoken());
        }
    }

    private void openActivityAndFinish(Class activity) {
            Intent intent = new Intent(App.getAppContext(), activity);
            startActivity(intent);
            finish();
    }

    /**
     * System.exit(0) ends the process, so nothing queued after this runs. The back-press flow
     * relies on this after its 3-second save delay.
     */
    private void exitApp(){
        LocationServiceHelper.stop();
        setVolume(originalVolume);
        moveTaskToBack(true);
        System.exit(0);
    }

    /**
     * Brings back the controls that lock hides. It is toggled by the long press set up in
     * initViews.
     */
    private static void unlock() {
        SettingsButton.setVisibility(View.VISIBLE);
        CircuitStateIcon.setState(CircuitStateIcon.CircuitDisplayState.UNLOCKED);
        HelpButton.setVisibility(View.VISIBLE);
    }

    /**
     * registerLocationReceiver calls this before any receiver is registered. The catch covers the
     * IllegalArgumentException that unregisterReceiver throws in that case.
     */
    private void unregisterLocationReceiver() {
        try{
            unregisterReceiver(locationReceiver);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
    }

    /**
     * Called just after sector has advanced, so it names the next leg. SECTOR1 means a lap has
     * just ended: the sector blocks clear and the last lap time shows. Otherwise the block for the
     * leg just finished is coloured; SECTOR2, for example, colours sector one.
     */
    private void updateSectorDisplay() {
        if (sector == Sector.SECTOR1) {
            SectorOneBlock.hide();
            SectorTwoBlock.hide();
            SectorThreeBlock.hide();
            String lastLapTime = RaceTimer.formatLapTime(lapTimer.getLastLapTime());
            LapDeltaText.showPreviousLap(lastLapTime);
        } else {
            // A negative delta means ahead of the reference, so it gets the fast colour. Zero or
            // above gets the slow colour.
            int colour = lapTimer.getDeltaTime() < 0 ? ColourPreferences.getFastDeltaColour() : ColourPreferences.getSlowDeltaColour();
            LapDeltaText.showDelta(lapTimer.formatDelta(), colour);

            switch (sector) {
                case SECTOR2:
                    SectorOneBlock.showWithColor(colour);
                    break;
                case SECTOR3:
                    SectorTwoBlock.showWithColor(colour);
                    break;
                case FINISH:
                    SectorThreeBlock.showWithColor(colour);
                    break;
            }
        }
    }

    /**
     * Runs once per location broadcast on the main thread. The first fix starts timing, and from
     * then on each fix that isn't in the sync window is recorded and checked against the markers.
     */
    private void onLocationUpdate() {
        if (!started) {
            started = true;

            if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.cameraSyncMarkerKey, true)) {
                runCameraSyncCountdown();
            } else {
                // Without the sync marker, timing starts on this first fix and recording begins
                // with the code below in the same call.
                waitingForSync = false;
                lapTimer.startLap(true);
                CircuitProximity.checkProximity(instance, currentLocation);
                changeState(App.TimerState.TIMING);
            }
        }

        if (!waitingForSync) {
            // Location.getSpeed is in metres per second. It is converted to the chosen unit before
            // being stored.
            speedTracker.setSpeed(speedTracker.convertSpeed(currentLocation.getSpeed()));
            // Recording comes before the sector check, so the fix that completes a lap is the last
            // point of that lap and is the one carried into the next lap.
            recordTrackPoint();
            checkSectorCrossing();
        }
    }

    /**
     * Writes only when the external-write preference is on, which it is by default. The average
     * speed uses the lap's point count as the divisor and is truncated to int.
     */
    private void saveSession(int lapNumber) {
        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.writeExternalKey, true)) {
            new SessionFileLauncher(this,
                    fileSaver.getSessionPath(),
                    lapNumber,
                    trackPoints,
                    lapTimer,
                    (int) speedTracker.averageSpeed(trackPoints.size()),
                    speedTracker.getMaxSpeed(),
                    speedTracker.getTopSpeed());
        }
    }

    // Converts decimal degrees to zero-padded minutes with a leading sign
    private String formatCoordinate(double coordinate) {
            // Degrees are converted to minutes, and the sign is added by hand because the padding
            // applies to the absolute value. For example, 51.5 becomes 3090.0 and then
            // "03090.00000", and -0.12 becomes "-00007.20000". Locale.UK keeps the decimal point a
            // dot.
            double coordinateInMinutes = coordinate * 60;
            return (coordinate < 0 ? "-" : "") + String.format(Locale.UK, "%011.5f", Math.abs(coordinateInMinutes));
    }

    // While approaching the next marker the split keeps being updated; once moving away, the marker counts as passed
    private void checkSectorCrossing() {
        // Only the marker for the current sector is measured. The others are ignored until sector
        // reaches them.
        switch (sector) {
            case SECTOR1:
                distanceToTarget = currentLocation.distanceTo(sector1Marker);
                break;
            case SECTOR2:
                distanceToTarget = currentLocation.distanceTo(sector2Marker);
                break;
            case SECTOR3:
                distanceToTarget = currentLocation.distanceTo(sector3Marker);
                break;
            case FINISH:
                distanceToTarget = currentLocation.distanceTo(startFinishLine);
                break;
        }

        // Outside the threshold radius nothing changes. If no fix lands inside the radius, that
        // marker is never passed and the sector stays the same.
        if (lapDetector.isWithinThreshold(distanceToTarget)) {
            if (lapDetector.isBelowReference(distanceToTarget)) {
                // Each fix that comes closer restamps the current split, so the split ends up at
                // the closest fix.
                switch (sector) {
                    case SECTOR1:
                        lapTimer.stopSector1();
                        break;
                    case SECTOR2:
                        lapTimer.stopSector2();
                        break;
                    case SECTOR3:
                        lapTimer.stopSector3();
                        break;
                    case FINISH:
                        lapTimer.stopSector4();
                        break;
                }
                // The new distance becomes the reference that the next fix is compared against.
                lapDetector.setReference(distanceToTarget);
                lapDetector.enable();
            } else {
                // This is the first fix that doesn't come closer: the split is committed, sector
                // advances and the optional delta is spoken.
                switch (sector) {
                    case SECTOR1:
                        sector = Sector.SECTOR2;
                        lapTimer.updateSector1();
                        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.speakSectorDeltaKey, true)) {
                            speak(App.getAppContext().getString(R.string.sector1Delta) + lapTimer.formatDeltaSpoken());
                        }
                        break;

                    case SECTOR2:
                        sector = Sector.SECTOR3;
                        lapTimer.updateSector2();
                        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.speakSectorDeltaKey, true)) {
                            speak(App.getAppContext().getString(R.string.sector2Delta) + lapTimer.formatDeltaSpoken());
                        }
                        break;

                    case SECTOR3:
                        sector = Sector.FINISH;
                        lapTimer.updateSector3();
                        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.speakSectorDeltaKey, true)) {
                            speak(App.getAppContext().getString(R.string.sector3Delta) + lapTimer.formatDeltaSpoken());
                        }
                        break;

                    case FINISH:
                        // sector resets before completeLap runs, so the updateSectorDisplay call
                        // below sees SECTOR1 and shows the previous lap.
                        sector = Sector.SECTOR1;
                        lapTimer.updateSector4();
                        completeLap();
                        break;
                }

                // Clearing the detector here makes the next marker start with a fresh reference
                // rather than the distance to the marker just passed.
                lapDetector.disable();
                lapDetector.resetReference();
                updateSectorDisplay();
            }
        }
    }

    public static Activity getActivity() {
        return instance;
    }

    public static ThresholdMonitor getLapDetector() {
            return lapDetector;
    }

    public static SpeedTracker getSpeedTracker() {
            return speedTracker;
    }

    /**
     * Routes the volume keys to the music stream and saves its level before any change. The
     * max-volume preference (off by default) raises the stream to its maximum.
     */
    private void initAudio() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if(PreferenceStore.getSharedPreferences().getBoolean(Preferences.maxVolumeKey, false)){
            setVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        } else {
            setVolume(originalVolume);
        }
    }

    private void registerLocationReceiver() {
        // Removes any previous receiver first, so repeated calls never leave two receivers
        // delivering the same fix.
        unregisterLocationReceiver();
        IntentFilter filter = new IntentFilter("com.sysatra.apps.racerecorder.GPS.LocationService");
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast replaces currentLocation with its "currentLocation" extra, then
                // runs the per-fix logic.
                currentLocation = intent.getExtras().getParcelable("currentLocation");
                onLocationUpdate();
            }
        };
        registerReceiver(locationReceiver, filter);
    }

    /**
     * A radius that isn't a number writes the default string back to storage. The monitor keeps
     * whatever threshold it already had until this runs again.
     */
    public static void loadPreferences() {
            try {
                lapDetector.setThreshold(Integer.parseInt(PreferenceStore.getSharedPreferences().getString(Preferences.gpsRadiusKey, Preferences.gpsRadiusDefaultValue)));
            } catch(NumberFormatException e) {
                PreferenceStore.saveString(Preferences.gpsRadiusKey, Preferences.gpsRadiusDefaultValue);
            }

            // The coordinates are set in the order shown. A failure stops the rest, leaving later
            // markers with their earlier values.
            try {
                setSector1Latitude(PreferenceStore.getSharedPreferences().getString(Preferences.sector1LatitudeKey, ""));
                setSector1Longitude(PreferenceStore.getSharedPreferences().getString(Preferences.sector1LongitudeKey, ""));
                setSector2Latitude(PreferenceStore.getSharedPreferences().getString(Preferences.sector2LatitudeKey, ""));
                setSector2Longitude(PreferenceStore.getSharedPreferences().getString(Preferences.sector2LongitudeKey, ""));
                setSector3Latitude(PreferenceStore.getSharedPreferences().getString(Preferences.sector3LatitudeKey, ""));
                setSector3Longitude(PreferenceStore.getSharedPreferences().getString(Preferences.sector3LongitudeKey, ""));
                setStartLatitude(PreferenceStore.getSharedPreferences().getString(Preferences.finishLatitudeKey, ""));
                setStartLongitude(PreferenceStore.getSharedPreferences().getString(Preferences.finishLongitudeKey, ""));
            } catch (Exception e) {
                e.getMessage();
            }
    }

    /**
     * Only the two GPS error states respond to the button. Any other state ignores the click.
     */
    private void setupGpsStatusClick() {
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
     * The static view wrappers are bound to this activity's layout first, because lock, unlock,
     * the state changes and the display updates all reach views through them.
     */
    private void initViews() {
            OverlayView.setup(this);
            CountdownTextView.setup(this);
            ColourStyler.setup(this);
            HelpButton.init(this, R.id.helpButtonCircuit);
            SettingsButton.init(this, R.id.buttonSettingsCircuit);
            DataSender.setup(this, R.id.textViewCurrentSpeed);
            SpeedLabelView.setup(this, R.id.textViewCurrentSpeedLabel);
            LapLabelText.setup(this, R.id.textViewLapNumber);
            LapCountText.setup(this, R.id.textViewLapNumberLabel);
            LapTimeText.setup(this, R.id.textViewBestLap);
            LapSplitText.setup(this, R.id.textViewBestLapLabel);
            LapDeltaText.setup(this, R.id.textViewDelta);
            BestLapText.setup(this, R.id.textViewDeltaLabel);
            CircuitStateIcon.setup(this, R.id.buttonSessionResultsCircuit);
            // No report exists when a session starts, so showTimingViews picks RECORDING or
            // CIRCUIT_NOT_SET.
            CircuitStateIcon.setReportAvailable(false);
            SectorOneBlock.init(this);
            SectorTwoBlock.init(this);
            SectorThreeBlock.init(this);
            SettingsButton.bind(this);
            HelpButton.bindHelpDialog();

            // Colours are loaded before they are applied, since applyColours uses the loaded
            // values.
            ColourPreferences.loadColours();
            ColourStyler.applyColours();

            layout = findViewById(R.id.constraintLayoutCircuit);
            // A long press toggles the lock except while locating. Any icon state other than
            // LOCKED, including SESSION_REPORT, locks. Returning true consumes the press.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (state != App.TimerState.LOCATING) {
                        switch (CircuitStateIcon.getState()) {
                            case LOCKED:
                                unlock();
                                break;
                            default:
                                lock();
                                break;
                        }
                    }
                    return true;
                }
            });
    }

    /**
     * The order matters. startLap(false) runs before the last lap time is read, and
     * incrementLapCount runs before the lap is added and saved, so lap N is labelled and saved as N.
     */
    private void completeLap()
    {
        lapTimer.startLap(false);
        // Appends the sample count of the lap just closed to the per-lap buffer.
        sampleBuffer.getSamples().add(lapTimer.getLastSplits().getSpeeds().size());
        lapCounter.incrementLapCount();
        lapCounter.addLap(App.getAppContext().getString(R.string.lapNumberUI) + " " + lapCounter.getLapCount() + ": " + RaceTimer.formatLapTime(lapTimer.getLastLapTime()));
        lapTimer.finishLap();
        // The best lap display is refreshed after finishLap, so a new best shows right away.
        LapTimeText.setText(RaceTimer.formatLapTime(lapTimer.getBestLap()));
        saveSession(lapCounter.getLapCount());
        speakLapSummary();

        // Reset after speakLapSummary, which reads the finished lap's maximum speed.
        speedTracker.resetMaxSpeed();
        speedTracker.resetTotalSpeed();

        // The last point of the lap is carried over with its lap time reset, so the next lap's
        // trace starts where this one ended. Its speed goes back into the freshly reset total.
        if (trackPoints.size() != 0) {
                SessionData lastTrackPoint = trackPoints.get(trackPoints.size() - 1);
                lastTrackPoint.resetLapTime();
                trackPoints.clear();
                trackPoints.add(lastTrackPoint);
                speedTracker.addToTotal(lastTrackPoint.getSpeed());
        }
    }

    /**
     * Hides settings and help. While the icon is LOCKED, back presses and key presses are ignored.
     */
    private static void lock()
    {
        SettingsButton.setVisibility(View.INVISIBLE);
        CircuitStateIcon.setState(CircuitStateIcon.CircuitDisplayState.LOCKED);
        HelpButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Only moving fixes become points and speed samples, so stationary time adds nothing to the
     * trace or the averages.
     */
    private void recordTrackPoint() {
        if(speedTracker.isMoving()) {
            currentPoint = new SessionData();
            currentPoint.setSpeed(speedTracker.getSpeed());
            currentPoint.setLatitude(currentLocation.getLatitude());
            currentPoint.setLongitude(currentLocation.getLongitude());
            currentPoint.setLapTime(lapTimer.getCurrentLapElapsed());
            currentPoint.setTotalTime(lapTimer.getElapsedTime());
            currentPoint.setTimeOfDay(RaceTimer.getTimeOfDay());
            currentPoint.setLatitudeText(formatCoordinate(currentLocation.getLatitude()));
            currentPoint.setLongitudeText(formatCoordinate(currentLocation.getLongitude()));
            currentPoint.setSpeedText(speedTracker.getFormattedSpeed());
            // Bearing is padded to seven characters, so 5.5 becomes "005.500".
            currentPoint.setHeadingText(String.format(Locale.UK, "%07.3f", currentLocation.getBearing()));
            // The sign is added by hand around the padded absolute altitude, so -12.3 becomes
            // "-00012.30".
            currentPoint.setHeightText((currentLocation.getAltitude() < 0 ? "-" : "") + String.format(Locale.UK, "%08.2f", Math.abs(currentLocation.getAltitude())));
            currentPoint.setVerticalVelocityText("+000.00");
            // Lap elapsed time is padded to nine digits, so 83456 becomes "000083456".
            currentPoint.setLapElapsedText(String.format(Locale.UK, "%09d", lapTimer.getCurrentLapElapsed()));
            trackPoints.add(currentPoint);
            // The same speed is also appended to the lap timer's current splits. This list is what
            // completeLap counts and what the report uses as the speed graph.
            lapTimer.getCurrentSplits().getSpeeds().add(speedTracker.getSpeed());
        }
    }

    /**
     * Back is ignored while locked. With no completed laps the app exits without saving. Otherwise
     * the unfinished lap is saved under the next lap number, without taking over the best lap's
     * KML for the report, and the save is given 3 seconds before the process exits.
     */
    @Override
    public void onBackPressed() {
        if (CircuitStateIcon.getState() != CircuitStateIcon.CircuitDisplayState.LOCKED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(App.getAppContext().getString(R.string.exitMessageTitle));
            alert.setIcon(R.mipmap.ic_racerecorder_icon_parallelogram);
            alert.setMessage(App.getAppContext().getString(R.string.exitMessageText));
            alert.setPositiveButton(App.getAppContext().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // With no completed laps there is nothing to save, so the process ends
                    // straight away.
                    if(lapCounter.getLapCount() == 0) {
                        exitApp();
                        return;
                    }
                    // The session is marked inactive before the final save runs.
                    SessionState.setActive(false);
                    // The lap in progress is saved under the next number, so after 3 completed
                    // laps it is saved as lap 4.
                    saveSession(lapCounter.getLapCount() + 1);
                    App.showLongToast(App.getAppContext().getString(R.string.saving));
                    new Handler().postDelayed(new Runnable() {
                    public void run() {
                        exitApp();
                        }
                    }, 3000);
                }
            });
            // The report option appears only when the icon shows that a report is available.
            if (CircuitStateIcon.getState() == CircuitStateIcon.CircuitDisplayState.SESSION_REPORT) {
                alert.setNeutralButton(App.getAppContext().getString(R.string.showReportTitle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        changeState(App.TimerState.REPORT);
                    }
                });
            }
            // No has a null listener, so it only closes the dialog.
            alert.setNegativeButton(App.getAppContext().getString(R.string.No), null);
            alert.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instance and both flags are set before anything else, because the static helpers and
        // onLocationUpdate depend on them.
        super.onCreate(savedInstanceState);
            App.log(App.LogCategory.LIFECYCLE.name(), "CircuitTimingActivity.onCreate()");
            instance = this;
            started = false;
            waitingForSync = true;
            setContentView(R.layout.activity_circuit_timing);
            App.setScreenOrientation(this);
            App.setSessionType(App.SessionType.CIRCUIT);
            lapTimer = new RaceTimer();
            initViews();
            initAudio();
            setupGpsStatusClick();
            // May call changeState(LOCATING) right away, or only once the unit dialog is answered.
            promptSpeedUnits();
            fileSaver = new SessionFolder();
            tts = new SpeechAnnouncer();
            loadPreferences();
            // Static objects from an earlier instance are reset, so a new session doesn't inherit
            // a half-tracked marker or old lap samples.
            lapDetector.disable();
            sampleBuffer.clear();
            // Registered last, so when a broadcast can first be handled, the timer, speech,
            // markers and threshold are all ready.
            registerLocationReceiver();

    }

    @Override
    public void onDestroy() {
            super.onDestroy();
            App.log(App.LogCategory.LIFECYCLE.name(), "CircuitTimingActivity.onDestroy()");
            // Cancelled so a countdown started in onPause can't call exitApp after the activity is
            // gone.
            timeoutTimer.cancel();
            unregisterLocationReceiver();
            tts.shutdown();
            setVolume(originalVolume);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // super.onKeyDown runs only when the icon isn't LOCKED. While locked, the activity's
            // default key handling is skipped and false is returned.
            return (!(CircuitStateIcon.getState() == CircuitStateIcon.CircuitDisplayState.LOCKED)) && super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);

        // Finishing, or pausing because the screen turned off, sets the timer state LOCKED, which
        // starts no timeout. This is separate from the icon's LOCKED state.
        if (isFinishing() || !powerManager.isScreenOn()) {
            state = App.TimerState.LOCKED;
        } else if (state.equals(App.TimerState.LOCATING) || state.equals(App.TimerState.TIMING)) {
            state = App.TimerState.HOME_BUTTON_PRESSED;
        }

        // SETTINGS starts the timeout without a warning. States without a case here, such as
        // REPORT or the GPS errors, start no timeout.
        switch (state) {
            case TIMING:
            case LOCATING:
            case HELP:
            case HOME_BUTTON_PRESSED:
                timeoutTimer.start();
                App.showShortToast(App.getAppContext().getString(R.string.timeoutWarning));
                break;
            case SETTINGS:
                timeoutTimer.start();
                break;
        }
    }

    @Override
    public void onStop() {
            super.onStop();
            App.log(App.LogCategory.LIFECYCLE.name(), "CircuitTimingActivity.onStop()");
    }

    @Override
    public void onResume() {
        super.onResume();
        App.log(App.LogCategory.LIFECYCLE.name(), "CircuitTimingActivity.onResume()");
        // Colours are reloaded on every resume because the settings screen may have changed them.
        ColourPreferences.loadColours();
        ColourPreferences.applyTimingColours();

        switch (state) {
            case SETTINGS:
                timeoutTimer.cancel();
                // With the tutorial preference on (the default), returning from settings stops
                // location and replaces this activity with the tutorial.
                if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.showTutorialKey, true)) {
                    LocationServiceHelper.stop();
                    openActivityAndFinish(TutorialCircuitTimingActivity.class);
                } else {
                    // Otherwise the icon is recomputed with the same rule as showTimingViews.
                    CircuitStateIcon.setState(PreferenceStore.isCircuitProfileEmpty() ? CircuitStateIcon.CircuitDisplayState.CIRCUIT_NOT_SET :
                        CircuitStateIcon.isReportAvailable() ? CircuitStateIcon.CircuitDisplayState.SESSION_REPORT : CircuitStateIcon.CircuitDisplayState.RECORDING);
                }
                break;

            // Both LOCATING and TIMING were folded into HOME_BUTTON_PRESSED on pause, so either
            // one comes back here: TIMING once the first fix has started timing, else LOCATING.
            case HELP:
            case HOME_BUTTON_PRESSED:
                timeoutTimer.cancel();
                changeState(started ? App.TimerState.TIMING : App.TimerState.LOCATING);
                break;

            // The screen was off: the views are as they were, so only the state comes back.
            case LOCKED:
                state = started ? App.TimerState.TIMING : App.TimerState.LOCATING;
                break;
        }
    }
}
