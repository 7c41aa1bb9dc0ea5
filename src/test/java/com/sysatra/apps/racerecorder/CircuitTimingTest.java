/*
 * Exercises the circuit timing screen with GPS fixes around four stored markers. It covers
 * location updates reaching the speed display, provider and permission states, and the background
 * timeout. It also covers the unit prompt with the camera-sync countdown and nearby circuit
 * choice, lap and sector timing with deltas and speech, the lock and report icon, the per-lap
 * session files and the report screen. Most tests start through openOnSilverstone, which stores
 * units, markers and radius and sends a first fix so timing is already running. lap then crosses
 * each marker in turn.
 */
package com.sysatra.apps.racerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.androidplot.xy.XYPlot;
import com.sysatra.apps.racerecorder.Activities.CircuitReportActivity;
import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Activities.FastestLapSpeedGraphActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.timing.circuit.state.CircuitStateIcon;
import colour.ColourPreferences;
import timing.SessionState;

/** GPS feed, circuit timing, the per-lap session files and the circuit report. */
public class CircuitTimingTest extends AppTest {
    // Silverstone in the circuit library: sector 1, 2, 3 and the finish line
    static final double[][] MARKERS = {{52.0786, -1.0168}, {52.0674, -1.0013}, {52.0608, -1.0195}, {52.0694, -1.0223}};

    static void storeSilverstoneMarkers() {
        String[] keys = {Preferences.sector1LatitudeKey, Preferences.sector1LongitudeKey, Preferences.sector2LatitudeKey,
                Preferences.sector2LongitudeKey, Preferences.sector3LatitudeKey, Preferences.sector3LongitudeKey,
                Preferences.finishLatitudeKey, Preferences.finishLongitudeKey};
        for (int i = 0; i < keys.length; i++) {
            // Keys come in latitude and longitude pairs, so i / 2 picks the marker and i % 2 the
            // coordinate; for example, i = 6 stores MARKERS[3][0], the finish latitude.
            PreferenceStore.saveString(keys[i], String.valueOf(MARKERS[i / 2][i % 2]));
        }
    }

    private CircuitTimingActivity openOnSilverstone() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceStore.saveString(Preferences.speedUnitsKey, "KPH");
        PreferenceStore.saveBoolean(Preferences.cameraSyncMarkerKey, false);
        PreferenceStore.saveBoolean(Preferences.nearbyCircuitsKey, false);
        storeSilverstoneMarkers();
        // The radius is stored as text; with 30, both marker fixes in lap, about 5 and 22 m away,
        // fall inside it.
        PreferenceStore.saveString(Preferences.gpsRadiusKey, "30");
        PreferenceStore.saveString(Preferences.currentCircuitNameKey, "Silverstone");
        CircuitTimingActivity screen = open(CircuitTimingActivity.class);
        runLocationService();
        // 0.002 degrees north of the finish line is about 220 m, far outside the 30 m radius; at
        // 10 m/s this fix should show 36 km/h and put the state in TIMING.
        fix(MARKERS[3][0] + 0.002, MARKERS[3][1], 10f);
        return screen;
    }

    /** One lap: for each marker, the time to reach it, then a fix 5 m short of it and one 22 m past it. */
    private static void lap(long... sectorMillis) {
        for (int marker = 0; marker < 4; marker++) {
            idle(sectorMillis[marker]);
            // Near fixes run at 20 to 23 m/s and far ones at 25 m/s, so 25 m/s (90 km/h) is each
            // lap's top speed, and the near fix at sector 2 is 21 m/s.
            fix(MARKERS[marker][0] + 0.00005, MARKERS[marker][1], 20f + marker);
            fix(MARKERS[marker][0] + 0.0002, MARKERS[marker][1], 25f);
        }
    }

    @Test
    public void gpsFeedReachesTheScreenAndProviderStateMovesIt() throws Exception {
        CircuitTimingActivity screen = openOnSilverstone();
        // KPH was stored, so 10 m/s shows as 36.
        assertEquals("36", text(screen, R.id.textViewCurrentSpeed));
        assertEquals(App.TimerState.TIMING, staticField(CircuitTimingActivity.class, "state"));

        // Switching the provider off moves the state to GPS_DISABLED, shows a toast and the
        // overlay, and hides the speed. Switching it back on gives LOCATING until the next fix,
        // which at 20 m/s shows 72.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(1);
        assertEquals(App.TimerState.GPS_DISABLED, staticField(CircuitTimingActivity.class, "state"));
        assertEquals(string(R.string.gpsDisabled), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageViewOverlay).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.textViewCurrentSpeed).getVisibility());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle(1);
        assertEquals(App.TimerState.LOCATING, staticField(CircuitTimingActivity.class, "state"));
        fix(MARKERS[3][0] + 0.002, MARKERS[3][1], 20f);
        assertEquals(App.TimerState.TIMING, staticField(CircuitTimingActivity.class, "state"));
        assertEquals("72", text(screen, R.id.textViewCurrentSpeed));
    }

    @Test
    public void withoutLocationPermissionTheScreenSaysSoAndAsks() throws Exception {
        PreferenceStore.saveString(Preferences.speedUnitsKey, "MPH");
        CircuitTimingActivity screen = open(CircuitTimingActivity.class);
        // Without ACCESS_FINE_LOCATION granted, starting the location service leads to
        // GPS_PERMISSION_DENIED, and the overlay caption says so; the GPS status button then asks
        // for the permission with request code 3.
        runLocationService();
        assertEquals(App.TimerState.GPS_PERMISSION_DENIED, staticField(CircuitTimingActivity.class, "state"));
        assertEquals(string(R.string.gpsPermissionDenied), text(screen, R.id.textViewCountdown));
        screen.findViewById(R.id.buttonGpsStatus).performClick();
        assertEquals(3, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void backgroundTimeoutWarnsAndResumesTiming() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceStore.saveString(Preferences.speedUnitsKey, "MPH");
        PreferenceStore.saveBoolean(Preferences.cameraSyncMarkerKey, false);
        ActivityController<CircuitTimingActivity> controller = Robolectric.buildActivity(CircuitTimingActivity.class).setup();
        runLocationService();
        fix(52.0, -1.0, 10f);
        // Pausing the screen counts as leaving it: the state becomes HOME_BUTTON_PRESSED and a
        // timeout warning is toasted. After a minute away, resuming returns the screen to TIMING
        // with the speed shown.
        controller.pause();
        assertEquals(App.TimerState.HOME_BUTTON_PRESSED, staticField(CircuitTimingActivity.class, "state"));
        assertEquals(string(R.string.timeoutWarning), ShadowToast.getTextOfLatestToast());
        idle(60000);
        controller.resume();
        assertEquals(App.TimerState.TIMING, staticField(CircuitTimingActivity.class, "state"));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.textViewCurrentSpeed).getVisibility());
    }

    @Test
    public void unitPromptCountdownAndNearbyCircuit() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // Nothing is stored here, so the screen asks for units first, and camera sync and nearby
        // circuits run with their defaults.
        CircuitTimingActivity screen = open(CircuitTimingActivity.class);
        // No lap yet, so the icon offers no report.
        assertEquals(CircuitStateIcon.CircuitDisplayState.RECORDING, CircuitStateIcon.getState());
        assertEquals(string(R.string.speedUnitsTitle), shadowOf(latestDialog()).getTitle());
        // The negative button picks KPH, which is stored and shown on the label.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("KPH", PreferenceStore.getSpeedUnitString());
        assertEquals("KPH", text(screen, R.id.textViewCurrentSpeedLabel));
        assertEquals(App.TimerState.LOCATING, staticField(CircuitTimingActivity.class, "state"));
        assertEquals(string(R.string.locating), text(screen, R.id.textViewCountdown));
        runLocationService();

        ImageView overlay = screen.findViewById(R.id.imageViewOverlay);
        // The first fix starts the camera-sync countdown: images 3, 2 and 1 a second apart, then
        // the trim image, while the speed shows only zeros.
        fix(52.0700, -1.0220, 10f);
        assertEquals(string(R.string.cameraSync), text(screen, R.id.textViewCountdown));
        assertEquals(R.mipmap.ic_overlay_3, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        idle(1000);
        assertEquals(R.mipmap.ic_overlay_2, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        idle(1000);
        assertEquals(R.mipmap.ic_overlay_1, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        idle(1000);
        assertEquals(R.mipmap.ic_overlay_trim, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        // Removing every "0" leaves nothing, so any all-zero form such as "0" or "00" passes.
        assertEquals("", text(screen, R.id.textViewCurrentSpeed).replace("0", ""));

        // 100 ms after the trim image, the countdown has ended: timing starts, the overlay hides,
        // and the nearby circuits list appears because no circuit is set.
        idle(100);
        assertEquals(App.TimerState.TIMING, staticField(CircuitTimingActivity.class, "state"));
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(string(R.string.nearbyCircuits), shadowOf(latestDialog()).getTitle());
        assertEquals(CircuitStateIcon.CircuitDisplayState.CIRCUIT_NOT_SET, CircuitStateIcon.getState());
        // Picking the first entry copies that circuit's markers into the preferences; for example,
        // the finish latitude "52.0694" is the same value as MARKERS[3][0].
        shadowOf(latestDialog()).clickOnItem(0);
        idle(1);
        assertEquals("Silverstone", PreferenceStore.getSharedPreferences().getString(Preferences.currentCircuitNameKey, ""));
        assertEquals("52.0694", PreferenceStore.getSharedPreferences().getString(Preferences.finishLatitudeKey, ""));
        assertEquals(CircuitStateIcon.CircuitDisplayState.RECORDING, CircuitStateIcon.getState());

        // The stored markers are the ones laps are timed against.
        fix(MARKERS[0][0] + 0.00005, MARKERS[0][1], 20f);
        fix(MARKERS[0][0] + 0.0002, MARKERS[0][1], 20f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sector1Block).getVisibility());
    }

    @Test
    public void lapsSectorsDeltasAndSpeech() {
        CircuitTimingActivity screen = openOnSilverstone();
        View sector1 = screen.findViewById(R.id.sector1Block);
        // Sector blocks stay hidden through the first lap, which has nothing to compare with.
        assertEquals(View.INVISIBLE, sector1.getVisibility());

        // Four 10 s sectors give a 40 s lap; the pattern allows up to 199 ms more because redraws
        // move the clock.
        lap(10000, 10000, 10000, 10000);
        assertEquals("1", text(screen, R.id.textViewLapNumber));
        String firstLap = text(screen, R.id.textViewBestLap);
        assertTrue(firstLap, firstLap.matches("00:40:[01]\\d\\d"));
        // On lap 1, the delta row shows the previous-lap label and the lap time itself.
        assertEquals(string(R.string.previousLap), text(screen, R.id.textViewDeltaLabel));
        assertEquals(firstLap, text(screen, R.id.textViewDelta));
        assertEquals(View.INVISIBLE, sector1.getVisibility());
        List<String> said = spoken();
        assertTrue(said.toString(), said.contains("Lap1"));
        assertTrue(said.toString(), said.contains("Top speed 90 kilometres per hour"));
        // charAt(6) is the first digit of the milliseconds, the tenths: for "00:40:012" the phrase
        // is "Time 40 point 0".
        assertTrue(said.toString(), said.contains("Time 40 point " + firstLap.charAt(6)));

        // Lap 2 gains 4 s in sector 1 and loses 5 s in sector 2. The screen's own redraws move the
        // host's clock too, so times are compared, not matched to the millisecond.
        idle(6000);
        fix(MARKERS[0][0] + 0.00005, MARKERS[0][1], 20f);
        fix(MARKERS[0][0] + 0.0002, MARKERS[0][1], 25f);
        // 6 s against 10 s in sector 1 turns the block to the fast colour, with a negative delta
        // of up to 4 s.
        assertEquals(View.VISIBLE, sector1.getVisibility());
        assertEquals(ColourPreferences.getFastDeltaColour(), ((ColorDrawable) sector1.getBackground()).getColor());
        assertEquals(string(R.string.deltaUI), text(screen, R.id.textViewDeltaLabel));
        assertTrue(text(screen, R.id.textViewDelta), text(screen, R.id.textViewDelta).matches("-00:0[1-4]:\\d{3}"));
        assertTrue(said.toString(), last(spoken()).matches("Sector 1 delta minus 0[1-4] point \\d"));

        // 15 s in sector 2 loses 5 s on that sector, yet the spoken delta is expected between 00
        // and 04 s, which fits the running gap of -4 + 5 = +1 s.
        idle(15000);
        fix(MARKERS[1][0] + 0.00005, MARKERS[1][1], 20f);
        fix(MARKERS[1][0] + 0.0002, MARKERS[1][1], 25f);
        View sector2 = screen.findViewById(R.id.sector2Block);
        assertEquals(ColourPreferences.getSlowDeltaColour(), ((ColorDrawable) sector2.getBackground()).getColor());
        assertTrue(last(spoken()), last(spoken()).matches("Sector 2 delta 0[0-4] point \\d"));

        // Sectors 3 and 4 at 10 s each finish lap 2 at 6 + 15 + 10 + 10 = 41 s, slower than lap 1,
        // so the best lap stays the first and the spoken lap delta is about +1 s.
        for (int marker = 2; marker < 4; marker++) {
            idle(10000);
            fix(MARKERS[marker][0] + 0.00005, MARKERS[marker][1], 20f);
            fix(MARKERS[marker][0] + 0.0002, MARKERS[marker][1], 25f);
        }
        assertEquals("2", text(screen, R.id.textViewLapNumber));
        assertEquals(firstLap, text(screen, R.id.textViewBestLap));
        assertTrue(spoken().toString(), spoken().contains("Lap2"));
        assertTrue(spoken().toString(), spoken().stream().anyMatch(line -> line.matches("Delta 0[1-4] point \\d")));
    }

    private static String last(List<String> lines) {
        // Throws IndexOutOfBoundsException on an empty list, so it is only called after something
        // has been spoken.
        return lines.get(lines.size() - 1);
    }

    @Test
    public void lockReportIconAndBackDialog() {
        CircuitTimingActivity screen = openOnSilverstone();
        View layout = screen.findViewById(R.id.constraintLayoutCircuit);
        assertEquals(CircuitStateIcon.CircuitDisplayState.RECORDING, CircuitStateIcon.getState());
        screen.onBackPressed();
        // Before any lap is completed, the back dialog hides its neutral report button.
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        lap(10000, 10000, 10000, 10000);
        // A completed lap switches the state icon from RECORDING to SESSION_REPORT.
        assertEquals(CircuitStateIcon.CircuitDisplayState.SESSION_REPORT, CircuitStateIcon.getState());

        // A long click on the layout locks the screen, hiding settings and disabling results; a
        // second long click unlocks it and restores the report state.
        layout.performLongClick();
        assertEquals(CircuitStateIcon.CircuitDisplayState.LOCKED, CircuitStateIcon.getState());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonSettingsCircuit).getVisibility());
        assertFalse(screen.findViewById(R.id.buttonSessionResultsCircuit).isEnabled());
        layout.performLongClick();
        assertEquals(CircuitStateIcon.CircuitDisplayState.SESSION_REPORT, CircuitStateIcon.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.helpButtonCircuit).getVisibility());

        // The results button asks first; declining leaves the screen open.
        screen.findViewById(R.id.buttonSessionResultsCircuit).performClick();
        assertEquals(string(R.string.showReportTitle), shadowOf(latestDialog()).getTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        screen.onBackPressed();
        assertEquals(string(R.string.exitMessageTitle), shadowOf(latestDialog()).getTitle());
        // From the exit dialog, the neutral button opens the report and finishes the timing
        // screen.
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(CircuitReportActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("bestTime").matches("00:40:[01]\\d\\d"));
        // 25 m/s is 90 km/h, the top speed.
        assertEquals(90, report.getIntExtra("topSpeed", 0));
        // One lap: its best sectors add up to the lap itself.
        assertEquals(report.getStringExtra("bestTime"), report.getStringExtra("potentialLap"));
        // Nine speeds, matching the nine points expected in a lap's KML.
        assertEquals(9, report.getIntegerArrayListExtra("fastestLapSpeedGraph").size());
        assertTrue(screen.isFinishing());

        // The file services have not run, so there is no lap KML to open.
        CircuitReportActivity reportScreen = Robolectric.buildActivity(CircuitReportActivity.class, report).setup().get();
        reportScreen.findViewById(R.id.buttonOpenBestLapKML).performClick();
        // With no KML written, the button shows the telemetry-disabled toast instead of opening
        // anything.
        assertEquals(string(R.string.telemetryDisabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachLapWritesItsSessionFiles() throws Exception {
        CircuitTimingActivity screen = openOnSilverstone();
        lap(10000, 10000, 10000, 10000);
        // After one lap, five services are expected in start order; runFileServices runs them and
        // empties the queue.
        assertEquals(List.of("CircuitKMLFileService", "SessionFileService", "SubtitleFileService", "HTMLFileService", "VBOFileService"),
                runFileServices());
        // A 6 s first sector makes lap 2 a 36 s lap, the best of the session.
        lap(6000, 10000, 10000, 10000);
        runFileServices();
        for (int i = 1; i <= 3; i++) {
            // Three fixes about 22, 44 and 67 m south of the finish line make up the unfinished
            // lap 3.
            fix(MARKERS[3][0] - 0.0002 * i, MARKERS[3][1], 25f);
        }
        // Leaving saves the unfinished lap as lap 3; the 3 s exit is not reached.
        screen.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        runFileServices();

        Map<String, String> files = sessionFiles();
        // The list comes out sorted because sessionFiles keeps the names in a TreeMap.
        assertEquals(List.of("Lap1.kml", "Lap1.vbo", "Lap2.kml", "Lap2.vbo", "Lap3.kml", "Lap3.vbo", "Session.csv", "Session.htm", "VideoOverlay.sub"), List.copyOf(files.keySet()));
        // Splitting on "<Point>" gives one more piece than there are points, hence the minus one.
        assertEquals(4, files.get("Lap3.kml").split("<Point>").length - 1);
        assertEquals(9, files.get("Lap1.kml").split("<Point>").length - 1);
        // Lap 2 is the best, so the report's KML button still opens it.
        assertTrue(SessionState.getSessionName().endsWith("/Lap2.kml"));
        String[] rows = files.get("Session.csv").split("\n");
        assertEquals(string(R.string.lapFileHeader), rows[0]);
        // Row 1 holds the lap number, four sector times near 10 s and a lap time near 40 s, each
        // written in the ="…" form, then a final number.
        assertTrue(rows[1], rows[1].matches("1,=\"00:10:0\\d\\d\",=\"00:10:0\\d\\d\",=\"00:10:0\\d\\d\",=\"00:10:0\\d\\d\",=\"00:40:[01]\\d\\d\",\\d+"));
        assertTrue(rows[2], rows[2].startsWith("2,=\"00:0"));
        assertTrue(rows[3], rows[3].startsWith("3,"));
        String kml = files.get("Lap2.kml");
        assertTrue(kml, kml.contains("<name>Lap2</name>"));
        assertEquals(9, kml.split("<Point>").length - 1);
        Matcher line = Pattern.compile("<styleUrl>#(lineStyle\\w+)</styleUrl>").matcher(kml);
        assertTrue(kml, line.find() && kml.contains("<Style id=\"" + line.group(1) + "\">"));
        // KML writes longitude first, then latitude: -1.0168 then 52.07865 for the near fix at
        // sector 1.
        assertTrue(kml.contains(MARKERS[0][1] + "," + (MARKERS[0][0] + 0.00005)));
        // Lap 2's 36 s is the best time, and 25 m/s gives the top speed of 90.
        assertTrue(files.get("Session.htm").matches("(?s).*Best time</td><td>00:3\\d:\\d{3}.*Top speed</td><td>90.*"));
        // One row for each of the lap's 9 points, with latitude and longitude in minutes.
        assertEquals(9, files.get("Lap1.vbo").split("\n001 ").length - 1);
        // The sector 1 near fix, at 52.07865 and -1.0168 degrees, times 60 gives 3124.719 and
        // -61.008 minutes.
        assertTrue(files.get("Lap1.vbo").contains(" 03124.71900 -00061.00800 "));
        // 21 m/s, the near fix at sector 2, is 75.6 km/h, shown as "76kph".
        assertTrue(files.get("VideoOverlay.sub").contains("<font color=\"#FDFDFD\">76kph</font>"));
    }

    @Test
    public void reportShowsTheSessionAndOpensKmlGraphAndShare() throws Exception {
        CircuitTimingActivity timing = openOnSilverstone();
        lap(10000, 10000, 10000, 10000);
        runFileServices();
        timing.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent reportIntent = shadowOf(timing).getNextStartedActivity();

        CircuitReportActivity report = Robolectric.buildActivity(CircuitReportActivity.class, reportIntent).setup().get();
        assertEquals(reportIntent.getStringExtra("bestTime"), text(report, R.id.textViewBestTime));
        assertEquals(reportIntent.getStringExtra("potentialLap"), text(report, R.id.textViewPotentialLap));
        assertEquals("90", text(report, R.id.textViewTopSpeed));

        report.findViewById(R.id.buttonOpenBestLapKML).performClick();
        // Without the Earth app installed, the button offers to install it; the positive button
        // opens the store search for its package.
        assertEquals(string(R.string.installGoogleEarthTitle), shadowOf(latestDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.intent.action.VIEW market://search?q=pname:com.google.earth", nextStarted(report));

        // Once the package exists, the KML button opens Lap1.kml, the only lap and so the best.
        assertTrue(openInGoogleEarth(report, R.id.buttonOpenBestLapKML).getPath().endsWith("/Lap1.kml"));

        report.findViewById(R.id.buttonOpenFastestLapSpeedGraph).performClick();
        Intent graph = shadowOf(report).getNextStartedActivity();
        FastestLapSpeedGraphActivity graphScreen = Robolectric.buildActivity(FastestLapSpeedGraphActivity.class, graph).setup().get();
        // The graph screen locks portrait orientation and plots one series of nine speeds.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, graphScreen.getRequestedOrientation());
        XYPlot plot = graphScreen.findViewById(R.id.fastestLapSpeedXYPlot);
        assertEquals(1, plot.getRegistry().size());
        assertEquals(9, plot.getRegistry().getSeriesList().get(0).size());

        report.findViewById(R.id.buttonShareToFacebookCircuit).performClick();
        Intent share = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String post = share.getStringExtra(Intent.EXTRA_TEXT);
        // The post begins with the circuit name line and gives the top speed in the stored unit.
        assertTrue(post, post.startsWith(string(R.string.currentCircuitNameTitle) + ": Silverstone\n"));
        assertTrue(post, post.contains(string(R.string.topSpeedUI) + ": 90kph"));
        // The share button is disabled after one use.
        assertFalse(report.findViewById(R.id.buttonShareToFacebookCircuit).isEnabled());
    }
}
