/*
 * Drives FreeTimingActivity under Robolectric with scripted GPS fixes and clock advances, and
 * checks its timer state, its on-screen speed and distance, and the KML and subtitle files its
 * services write. Each test first calls openInKph, which grants permissions, sets camera sync,
 * picks KPH in the units dialog and runs the location service. The activity keeps its state and
 * samples in static fields, and the tests read those directly. The last test checks that a new
 * session does not inherit them.
 */
package com.sysatra.apps.racerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.sysatra.apps.racerecorder.Activities.FreeReportActivity;
import com.sysatra.apps.racerecorder.Activities.FreeTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import timing.SessionState;

/** Free timing with its partial saves, stop button and report. */
public class FreeTimingTest extends AppTest {

    /** Fixes 10 m/s apart by a second and 11 m, heading north. */
    private static void drive(int fixes) {
        // Each step advances the clock one second before the fix and moves 0.0001 degrees of
        // latitude, about 11.12 m. Each drive therefore adds one second and one gap per fix after
        // the first.
        for (int i = 0; i < fixes; i++) {
            idle(1000);
            fix(52.0 + i * 0.0001, -1.0, 10f);
        }
    }

    /**
     * Kept so a test can pause, resume or destroy the same activity instance that openInKph built.
     */
    private ActivityController<FreeTimingActivity> controller;

    /**
     * The units dialog appears on open and its negative button selects KPH, as the label check
     * confirms. The location service runs last, once the activity exists.
     */
    private FreeTimingActivity openInKph(boolean cameraSync) throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceStore.saveBoolean(Preferences.cameraSyncMarkerKey, cameraSync);
        controller = Robolectric.buildActivity(FreeTimingActivity.class).setup();
        FreeTimingActivity screen = controller.get();
        assertEquals(string(R.string.speedUnitsTitle), shadowOf(latestDialog()).getTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("KPH", text(screen, R.id.textViewCurrentSpeedLabelFree));
        runLocationService();
        return screen;
    }

    @Test
    public void countdownRecordingAndPartialSaveEvery50Samples() throws Exception {
        FreeTimingActivity screen = openInKph(true);
        // Before any fix the screen is LOCATING, with the overlay shown and the finish button
        // hidden.
        assertEquals(App.TimerState.LOCATING, staticField(FreeTimingActivity.class, "state"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageViewOverlay).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonFinishRecording).getVisibility());

        // With camera sync on, the first fix starts a countdown overlay. It still shows the trim
        // image after 3000 ms and reaches TIMING only after another 100 ms.
        fix(52.0, -1.0, 10f);
        assertEquals(string(R.string.cameraSync), text(screen, R.id.textViewCountdown));
        ImageView overlay = screen.findViewById(R.id.imageViewOverlay);
        assertEquals(R.mipmap.ic_overlay_3, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        idle(3000);
        assertEquals(R.mipmap.ic_overlay_trim, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        idle(100);
        assertEquals(App.TimerState.TIMING, staticField(FreeTimingActivity.class, "state"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonFinishRecording).getVisibility());

        // Each moving fix is a sample, the first one included; it is where the distance starts.
        drive(49);
        // 10 m/s shown as 10 × 3.6 = 36 kph. 49 fixes give 48 gaps of about 11.12 m, which is
        // 533.8 m and displays as 534.
        assertEquals("36", text(screen, R.id.textViewCurrentSpeedFree));
        assertEquals("534", text(screen, R.id.textViewDistanceFree));
        // With 49 samples no file service has started yet. The 50th sample below triggers the
        // partial save.
        assertEquals(List.of(), runFileServices());
        drive(1);
        assertEquals(List.of("FreeKMLFileService", "SubtitleFileService"), runFileServices());
        String kml = sessionFiles().get(string(R.string.freeTimingKMLTitle) + ".kml");
        // Counting Point tags gives the number of samples written. The missing closing tag marks
        // the file as a partial save that later saves can extend.
        assertEquals(50, kml.split("<Point>").length - 1);
        assertFalse(kml.contains("</kml>"));
        assertTrue(sessionFiles().get("VideoOverlay.sub").contains("36kph"));

        // Five more samples, 55 in all, start nothing, so a save comes only at the 50-sample
        // threshold and not on every fix after it.
        drive(5);
        assertEquals(List.of(), runFileServices());
    }

    @Test
    public void withoutCameraSyncTimingStartsAtTheFirstFix() throws Exception {
        // Without camera sync there is no countdown, so the first fix already sets TIMING and
        // shows its speed.
        FreeTimingActivity screen = openInKph(false);
        fix(52.0, -1.0, 10f);
        assertEquals(App.TimerState.TIMING, staticField(FreeTimingActivity.class, "state"));
        assertEquals("36", text(screen, R.id.textViewCurrentSpeedFree));
    }

    @Test
    public void gpsProviderOffAndOnMovesTheScreen() throws Exception {
        FreeTimingActivity screen = openInKph(false);
        drive(5);
        assertEquals(App.TimerState.TIMING, staticField(FreeTimingActivity.class, "state"));
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Advances the looper one millisecond so the provider change reaches the activity before
        // its state is read.
        idle(1);
        assertEquals(App.TimerState.GPS_DISABLED, staticField(FreeTimingActivity.class, "state"));
        assertEquals(string(R.string.gpsDisabled), text(screen, R.id.textViewCountdown));
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle(1);
        // Re-enabling the provider returns the screen to LOCATING rather than straight to TIMING,
        // and the next fix resumes timing.
        assertEquals(App.TimerState.LOCATING, staticField(FreeTimingActivity.class, "state"));
        drive(1);
        assertEquals(App.TimerState.TIMING, staticField(FreeTimingActivity.class, "state"));
    }

    @Test
    public void stopButtonSavesAndOpensTheReport() throws Exception {
        FreeTimingActivity timing = openInKph(false);
        fix(52.0, -1.0, 10f);
        drive(60);
        // Drains the partial save at 50 samples so that the stop button's services are the only
        // ones counted later. The session name is still null because only the final save sets it.
        runFileServices();
        assertEquals(null, SessionState.getSessionName());
        // Samples the activity still holds after the partial save. The final KML must contain the
        // 50 already written plus these.
        int unsaved = ((List<?>) staticField(FreeTimingActivity.class, "samples")).size();

        timing.findViewById(R.id.buttonFinishRecording).performClick();
        assertEquals(string(R.string.freeStopRecordingTitle), shadowOf(latestDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.freeTimingStopRecordingToast), ShadowToast.getTextOfLatestToast());
        Intent reportIntent = shadowOf(timing).getNextStartedActivity();
        assertEquals(FreeReportActivity.class.getName(), reportIntent.getComponent().getClassName());
        // Roughly 60 s of driving. The pattern leaves a few seconds of slack. 59 gaps × 11.12 m ≈
        // 656 m.
        assertTrue(reportIntent.getStringExtra("time"), reportIntent.getStringExtra("time").matches("01:0\\d:\\d{3}"));
        assertEquals("656 m", reportIntent.getStringExtra("distance"));
        assertTrue(timing.isFinishing());

        FreeReportActivity report = Robolectric.buildActivity(FreeReportActivity.class, reportIntent).setup().get();
        assertEquals(reportIntent.getStringExtra("time"), text(report, R.id.textViewFreeReportTime));
        assertEquals("656 m", text(report, R.id.textViewFreeReportDistance));
        View kmlButton = report.findViewById(R.id.buttonOpenFreeKML);
        // The KML button stays hidden while the final save is pending and appears only after the
        // file services have run.
        idle(500);
        assertEquals(View.INVISIBLE, kmlButton.getVisibility());

        assertEquals(List.of("FreeKMLFileService", "SubtitleFileService"), runFileServices());
        String kml = sessionFiles().get(string(R.string.freeTimingKMLTitle) + ".kml");
        // The final save adds the held samples to the 50 already written and closes the document
        // with the KML footer.
        assertEquals(50 + unsaved, kml.split("<Point>").length - 1);
        assertTrue(kml.trim().endsWith("</Document>\n</kml>"));
        assertTrue(SessionState.getSessionName().endsWith("/GoogleEarth/" + string(R.string.freeTimingKMLTitle) + ".kml"));
        idle(500);
        assertEquals(View.VISIBLE, kmlButton.getVisibility());

        assertTrue(openInGoogleEarth(report, R.id.buttonOpenFreeKML).getPath().endsWith(".kml"));

        report.findViewById(R.id.buttonShareToFacebookFree).performClick();
        String post = shadowOf(report).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The shared post starts with the mode title, then the time and distance on one line.
        assertTrue(post, post.startsWith(string(R.string.buttonLabelFreeTiming) + "\n" + string(R.string.time) + ": "
                + reportIntent.getStringExtra("time") + ", 656 m\n"));
    }

    @Test
    public void leavingTheScreenResumesLocatingOrTimingAndTheTimeoutSavesFirst() throws Exception {
        openInKph(false);
        // Pausing and resuming while still locating leaves the state at LOCATING. Once timing has
        // started, pausing moves it to HOME_BUTTON_PRESSED.
        controller.pause();
        controller.resume();
        assertEquals(App.TimerState.LOCATING, staticField(FreeTimingActivity.class, "state"));
        drive(3);
        controller.pause();
        assertEquals(App.TimerState.HOME_BUTTON_PRESSED, staticField(FreeTimingActivity.class, "state"));
        // Clears any service starts queued so far, so the next check sees only those caused by the
        // timeout.
        runFileServices();
        // After 10 minutes away the recording is saved whole, then the app exits 3 s later.
        idle(600000);
        assertEquals(List.of("FreeKMLFileService", "SubtitleFileService"), runFileServices());
        String kml = sessionFiles().get(string(R.string.freeTimingKMLTitle) + ".kml");
        // Only the three driven fixes were recorded, below the 50-sample threshold, so this
        // timeout save is the first and complete file.
        assertEquals(3, kml.split("<Point>").length - 1);
        assertTrue(kml.trim().endsWith("</kml>"));
    }

    @Test
    public void aNewSessionStartsWithoutTheLastOnesSamplesOrSpeed() throws Exception {
        openInKph(false);
        drive(3);
        controller.get().findViewById(R.id.buttonFinishRecording).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Stops recording and fully destroys the first activity before the second session opens,
        // so only the static fields could carry samples across.
        controller.pause().stop().destroy();

        open(FreeTimingActivity.class);
        runLocationService();
        // A stationary fix with 0f still switches to TIMING. The samples list is empty, so nothing
        // carried over from the stopped session.
        fix(52.0, -1.0, 0f);
        assertEquals(App.TimerState.TIMING, staticField(FreeTimingActivity.class, "state"));
        assertEquals(List.of(), staticField(FreeTimingActivity.class, "samples"));
    }
}
