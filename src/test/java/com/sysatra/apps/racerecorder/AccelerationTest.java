/*
 * Drives the acceleration screen end to end under Robolectric: the unit prompt, GPS fixes fed
 * through the shadow location manager, the timed run from standstill to the target speed, the KML
 * session file, the back dialog and the report, graph and share screens. Each test starts through
 * openInMph, which grants permissions, answers MPH and starts the location service so later fixes
 * reach the screen. The sprint helper supplies the standard run that the report tests reuse.
 */
package com.sysatra.apps.racerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.androidplot.xy.XYPlot;
import com.sysatra.apps.racerecorder.Activities.AccelerationGraphActivity;
import com.sysatra.apps.racerecorder.Activities.AccelerationReportActivity;
import com.sysatra.apps.racerecorder.Activities.AccelerationTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import app.timing.acceleration.state.AccelerationStateIcon;
import timing.SessionState;

/** Acceleration timing, its KML file, report and graph. */
public class AccelerationTest extends AppTest {

    /** Opens the screen, answers the unit prompt with MPH and runs the location service. */
    private AccelerationTimingActivity openInMph() throws Exception {
        // Granted before the screen is built; without location permission the screen enters
        // GPS_PERMISSION_DENIED, as the circuit tests show.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccelerationTimingActivity screen = open(AccelerationTimingActivity.class);
        assertEquals(string(R.string.speedUnitsTitle), shadowOf(latestDialog()).getTitle());
        // The positive button of the units prompt selects MPH; the circuit tests show that the
        // negative one selects KPH.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("MPH", text(screen, R.id.textViewCurrentSpeedLabelAcceleration));
        // state is a private static field of the screen, read by reflection; LOCATING holds until
        // the first fix arrives.
        assertEquals(App.TimerState.LOCATING, staticField(AccelerationTimingActivity.class, "state"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageViewOverlay).getVisibility());
        // Must follow the prompt: fixes reach the screen only once the started LocationService has
        // been created and its command run.
        runLocationService();
        return screen;
    }

    /** A standstill, then 10, 20 and 27 m/s (60 mph) a second apart, 20 m further each time. */
    private static void sprint() {
        // Each step adds 0.00018 degrees of latitude, about 20 m, so the run covers 20, 40 and 60
        // m. The speeds of 10, 20 and 27 m/s are about 22, 45 and 60.4 mph, so only the last fix
        // meets the default 60 mph target.
        fix(52.0, -1.0, 0f);
        idle(1000);
        fix(52.00018, -1.0, 10f);
        idle(1000);
        fix(52.00036, -1.0, 20f);
        idle(1000);
        fix(52.00054, -1.0, 27f);
    }

    @Test
    public void standstillArmsTheRunAndTheTargetSpeedEndsIt() throws Exception {
        AccelerationTimingActivity screen = openInMph();
        // The label ends with the target speed, 60 by default.
        assertEquals(string(R.string.time) + ": " + string(R.string.noughtToXTimeLabel) + "60", text(screen, R.id.textViewTimeAccelerationLabel));

        // A fix at 0 m/s arms the run: the state moves to TIMING and the overlay hides, but the
        // clock shows "ready" until the car moves.
        fix(52.0, -1.0, 0f);
        assertEquals(App.TimerState.TIMING, staticField(AccelerationTimingActivity.class, "state"));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageViewOverlay).getVisibility());
        assertEquals(string(R.string.ready), text(screen, R.id.textViewTimeAcceleration));
        idle(1000);
        fix(52.00018, -1.0, 10f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chronometerAcceleration).getVisibility());
        // 10 m/s is 22.37 mph, shown as "22"; this first moving fix also adds the first 20 m of
        // distance.
        assertEquals("22", text(screen, R.id.textViewCurrentSpeedAcceleration));
        assertEquals("20", text(screen, R.id.textViewDistanceAcceleration));
        idle(1000);
        fix(52.00036, -1.0, 20f);
        assertEquals("40", text(screen, R.id.textViewDistanceAcceleration));
        // While the speed is below the target, the state icon shows RECORDING.
        assertEquals(AccelerationStateIcon.DisplayState.RECORDING, AccelerationStateIcon.getState());
        idle(1000);
        // 27 m/s is about 60.4 mph, which meets the 60 mph target three seconds after the run
        // began.
        fix(52.00054, -1.0, 27f);

        String time = text(screen, R.id.textViewTimeAcceleration);
        // Three idle seconds give "00:03:" and then milliseconds; the milliseconds are left free
        // because each looper run also moves the host clock.
        assertTrue(time, time.matches("00:03:\\d{3}"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewTimeAcceleration).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.chronometerAcceleration).getVisibility());
        // The spoken time is the seconds and one digit after the point, e.g. "Time 03 point 0".
        assertTrue(spoken().toString(), spoken().get(0).matches("Time 03 point \\d"));
        assertEquals(AccelerationStateIcon.DisplayState.SESSION_REPORT, AccelerationStateIcon.getState());

        // Only the KML service is expected among the services started so far; runFileServices also
        // empties the started-service queue.
        assertEquals(List.of("AccelerationKMLFileService"), runFileServices());
        Map<String, String> files = sessionFiles();
        assertEquals(1, files.size());
        String kml = files.values().iterator().next();
        // Splitting on "<Point>" yields one more piece than there are points, hence the minus one.
        // Two points are expected, one named after the 20 m/s fix, which is 44.7 mph rounded to
        // 45.
        assertEquals(2, kml.split("<Point>").length - 1);
        assertTrue(kml, kml.contains("<name>45</name>"));
        // The session name is the path of the KML file, under a folder named after the
        // acceleration label and a GoogleEarth folder.
        assertTrue(SessionState.getSessionName(), SessionState.getSessionName().matches(".*/" + string(R.string.buttonLabelAcceleration) + "/.*/GoogleEarth/.*\\.kml"));
    }

    @Test
    public void targetSpeedComesFromTheSettings() throws Exception {
        // With a target of 30 mph, the 10 m/s fix (22 mph) stays below it and the 20 m/s fix (44.7
        // mph) passes it two seconds in, hence "00:02:".
        PreferenceStore.saveString(Preferences.accelerationTargetSpeedKey, "30");
        AccelerationTimingActivity screen = openInMph();
        fix(52.0, -1.0, 0f);
        idle(1000);
        fix(52.00018, -1.0, 10f);
        assertEquals(AccelerationStateIcon.DisplayState.RECORDING, AccelerationStateIcon.getState());
        idle(1000);
        fix(52.00036, -1.0, 20f);
        assertEquals(AccelerationStateIcon.DisplayState.SESSION_REPORT, AccelerationStateIcon.getState());
        assertTrue(text(screen, R.id.textViewTimeAcceleration).startsWith("00:02:"));

        // A target that is not a whole number falls back to the default and is stored again.
        PreferenceStore.saveString(Preferences.accelerationTargetSpeedKey, "fast");
        open(AccelerationTimingActivity.class);
        assertEquals(string(R.string.accelerationTargetSpeedDefaultValue),
                PreferenceStore.getSharedPreferences().getString(Preferences.accelerationTargetSpeedKey, ""));
    }

    @Test
    public void gpsProviderOffAndOnMovesTheScreen() throws Exception {
        AccelerationTimingActivity screen = openInMph();
        fix(52.0, -1.0, 0f);
        // Turning the provider off mid-run moves the state to GPS_DISABLED and shows the overlay.
        // Turning it back on returns to LOCATING, not TIMING. idle(1) lets each provider change
        // reach the screen on the main looper.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(1);
        assertEquals(App.TimerState.GPS_DISABLED, staticField(AccelerationTimingActivity.class, "state"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageViewOverlay).getVisibility());
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle(1);
        assertEquals(App.TimerState.LOCATING, staticField(AccelerationTimingActivity.class, "state"));
    }

    @Test
    public void backOffersTheReportOnceARunHasFinished() throws Exception {
        AccelerationTimingActivity screen = openInMph();
        // Before any run, the back dialog hides its neutral report button, and the negative button
        // leaves the screen open for the sprint that follows.
        screen.onBackPressed();
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(DialogInterface.BUTTON_NEGATIVE);

        sprint();
        screen.onBackPressed();
        // After a finished run, the neutral button carries the report title and starts the report
        // screen.
        assertEquals(string(R.string.showReportTitle), latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccelerationReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(text(screen, R.id.textViewTimeAcceleration), report.getStringExtra("time"));
        // Three 20 m steps give the "60 m" distance extra.
        assertEquals("60 m", report.getStringExtra("distance"));
        // The graph holds the mph speeds of the fixes before the target was reached, 22 and 45;
        // the fix that ended the run is not in it.
        assertEquals(List.of(22, 45), report.getIntegerArrayListExtra("accelerationGraph"));
    }

    @Test
    public void reportShowsTheRunAndOpensKmlGraphAndShare() throws Exception {
        AccelerationTimingActivity timing = openInMph();
        sprint();
        timing.findViewById(R.id.buttonSessionResultsAcceleration).performClick();
        // The results button asks first in a dialog; its positive button starts the report.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent reportIntent = shadowOf(timing).getNextStartedActivity();

        AccelerationReportActivity report = Robolectric.buildActivity(AccelerationReportActivity.class, reportIntent).setup().get();
        assertEquals(reportIntent.getStringExtra("time"), text(report, R.id.textViewAccelerationReportTime));
        assertEquals("60 m", text(report, R.id.textViewAccelerationReportDistance));
        View kmlButton = report.findViewById(R.id.buttonOpenAccelerationKML);
        // The KML button stays hidden for a second while the file has not been written; once
        // runFileServices has run the KML service, it appears within half a second.
        idle(1000);
        assertEquals(View.INVISIBLE, kmlButton.getVisibility());
        runFileServices();
        idle(500);
        assertEquals(View.VISIBLE, kmlButton.getVisibility());

        assertTrue(openInGoogleEarth(report, R.id.buttonOpenAccelerationKML).getPath().endsWith(".kml"));

        report.findViewById(R.id.buttonOpenAccelerationTimeGraph).performClick();
        Intent graph = shadowOf(report).getNextStartedActivity();
        AccelerationGraphActivity graphScreen = Robolectric.buildActivity(AccelerationGraphActivity.class, graph).setup().get();
        XYPlot plot = graphScreen.findViewById(R.id.fastestLapSpeedXYPlot);
        // The graph's single series has the same two points as the report's accelerationGraph
        // extra.
        assertEquals(2, plot.getRegistry().getSeriesList().get(0).size());

        report.findViewById(R.id.buttonShareToFacebookAcceleration).performClick();
        Intent share = shadowOf(report).getNextStartedActivity();
        String post = share.getStringExtra(Intent.EXTRA_TEXT);
        // The post begins with the acceleration label, the target "60mph" and a line break, then
        // carries the time and the distance.
        assertTrue(post, post.startsWith(string(R.string.buttonLabelAcceleration) + ": " + string(R.string.noughtToXTimeLabel) + "60mph\n"));
        assertTrue(post, post.contains(reportIntent.getStringExtra("time") + ", 60 m"));
        // The share starts exactly one activity; nothing else is queued after it.
        assertNull(shadowOf(report).getNextStartedActivity());
    }
}
