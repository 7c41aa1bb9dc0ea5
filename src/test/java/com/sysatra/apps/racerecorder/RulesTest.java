/*
 * Checks the rules the timing screens rest on. These are RaceTimer's time strings and lap bests,
 * ThresholdMonitor's radius and reference checks, SpeedTracker's conversions and movement count,
 * DistanceTracker's unit switch, CircuitProximity's nearby-circuit dialog, and the session folder
 * and paddle style names. Most tests build the object directly. The distance and proximity tests
 * first open a screen with location granted and MPH stored, because their results show up only in
 * views or dialogs.
 */
package com.sysatra.apps.racerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.location.Location;

import com.sysatra.apps.racerecorder.Activities.AccelerationTimingActivity;
import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.File.PaddleStyles;
import com.sysatra.apps.racerecorder.File.SessionFolder;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.speed.SpeedTracker;
import app.timing.RaceTimer;
import circuit.CircuitProximity;
import distance.DistanceTracker;
import timing.ThresholdMonitor;

/** The rules the timing jobs rest on: time formats, lap bests, thresholds, speeds, distances, files. */
public class RulesTest extends AppTest {

    @Test
    public void timeFormats() {
        // Lap time is minutes:seconds:milliseconds with no hour field, so 3,700,000 ms, which is
        // 61 min 40 s, shows minutes past 59. A negative value keeps the layout behind a minus.
        assertEquals("01:23:456", RaceTimer.formatLapTime(83456));
        assertEquals("61:40:000", RaceTimer.formatLapTime(3700000));
        assertEquals("-00:01:500", RaceTimer.formatLapTime(-1500));
        // The SRT form adds hours and a comma before milliseconds: 3,723,004 ms is 1 h 2 min 3 s 4
        // ms.
        assertEquals("01:02:03,004", RaceTimer.formatSrtTime(3723004));
        RaceTimer timer = new RaceTimer();
        // Spoken time keeps one decimal and cuts rather than rounds: 83,496 ms is 1 min 23.496 s,
        // spoken as "23 point 4", not "point 5".
        assertEquals("1 minute 23 point 4", timer.formatSpokenTime(83496));
        // Under a minute the minute part is dropped and seconds keep two digits, so -2500 becomes
        // "minus 02 point 5".
        assertEquals("minus 02 point 5", timer.formatSpokenTime(-2500));
        assertEquals("-00:00:250", timer.formatSignedLapTime(-250));
    }

    @Test
    public void lapBestsAndDeltas() {
        RaceTimer timer = new RaceTimer();
        // Each row holds one lap's four sector times in ms. Lap 1 is 30 + 31 + 29 + 0.5 = 90.5 s
        // and lap 2 is 28 + 33 + 29 + 0.6 = 90.6 s.
        long[][] laps = {{30000, 31000, 29000, 500}, {28000, 33000, 29000, 600}};
        timer.startLap(true);
        for (long[] lap : laps) {
            idle(lap[0]);
            timer.stopSector1();
            timer.updateSector1();
            idle(lap[1]);
            timer.stopSector2();
            timer.updateSector2();
            idle(lap[2]);
            timer.stopSector3();
            timer.updateSector3();
            idle(lap[3]);
            timer.stopSector4();
            timer.updateSector4();
            // startLap(false) begins the next lap before finishLap closes the one just run, the
            // same order for every lap.
            timer.startLap(false);
            timer.finishLap();
        }
        // The best lap is lap 1 at 90,500 and the last is lap 2 at 90,600; the delta is last minus
        // best, 100.
        assertEquals(90500, timer.getBestLap());
        assertEquals(90600, timer.getLastLapTime());
        assertEquals(100, timer.getDeltaTime());
        assertEquals("00:28:000", timer.formatSector1Best());
        assertEquals("00:31:000", timer.formatSector2Best());
        assertEquals("00:00:500", timer.formatSector4Best());
        // Overall best adds each sector's best across laps: 28 + 31 + 29 + 0.5 = 88.5 s, quicker
        // than either real lap.
        assertEquals("01:28:500", timer.formatOverallBest());
    }

    @Test
    public void thresholdMonitorCountsAMarkerOnlyInsideTheRadius() {
        ThresholdMonitor monitor = new ThresholdMonitor();
        monitor.setThreshold(30);
        // The radius check includes 30 itself, while isBelowReference is strict against 30: 29.9
        // passes and 30 fails.
        assertTrue(monitor.isWithinThreshold(30));
        assertFalse(monitor.isWithinThreshold(31));
        assertTrue(monitor.isBelowReference(29.9f));
        assertFalse(monitor.isBelowReference(30));
        monitor.enable();
        // Once enabled, every distance counts as within the threshold, even 500.
        assertTrue(monitor.isWithinThreshold(500));
        monitor.setReference(5);
        monitor.resetReference();
        // 29 would fail against the reference of 5, so passing shows resetReference undid
        // setReference.
        assertTrue(monitor.isBelowReference(29));
    }

    @Test
    public void speedTrackerConvertsAndCountsMovement() {
        SpeedTracker tracker = new SpeedTracker();
        tracker.setUnit(SpeedTracker.SpeedUnit.KPH);
        assertEquals(36, tracker.convertSpeed(10f));
        tracker.setUnit(SpeedTracker.SpeedUnit.MPH);
        assertEquals(22, tracker.convertSpeed(10f));
        tracker.setSpeed(40);
        tracker.setSpeed(0);
        // A single zero after motion still counts as moving; two zeros in a row stop it.
        assertTrue(tracker.isMoving());
        tracker.setSpeed(0);
        assertFalse(tracker.isMoving());
        tracker.setSpeed(50);
        assertEquals(50, tracker.getMaxSpeed());
        tracker.resetMaxSpeed();
        // resetMaxSpeed clears the max but leaves top speed at 50.
        assertEquals(50, tracker.getTopSpeed());
        // The speeds set were 40, 0, 0 and 50, which sum to 90, and 90 / 4 = 22.5. A count of 0
        // gives 0.
        assertEquals(22.5f, tracker.averageSpeed(4), 0);
        assertEquals(0f, tracker.averageSpeed(0), 0);
    }

    @Test
    public void distanceSwitchesUnitPastAMileOrAKilometre() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceStore.saveString(Preferences.speedUnitsKey, "MPH");
        AccelerationTimingActivity screen = open(AccelerationTimingActivity.class);
        DistanceTracker distance = AccelerationTimingActivity.getDistanceTracker();
        distance.addDistance(1609);
        assertEquals("1609", text(screen, R.id.textViewDistanceAcceleration));
        distance.addDistance(1.9f);
        // In MPH, 1609 m is still shown in metres. The added 1.9 m takes it to 1610.9 m, past a
        // mile of 1609.344 m, so it shows 1.0 miles.
        assertEquals("1.0", text(screen, R.id.textViewDistanceAcceleration));
        assertEquals(string(R.string.distanceLabelMiles), text(screen, R.id.textViewDistanceLabelAcceleration));
        distance.setDistanceUnit(SpeedTracker.SpeedUnit.KPH);
        assertEquals(string(R.string.distanceLabelMetres), text(screen, R.id.textViewDistanceLabelAcceleration));
        distance.addDistance(1999);
        // 1.9 matches the 1999 m alone, cut rather than rounded, so the distance shown after the
        // unit change does not include the earlier 1610.9 m.
        assertEquals("1.9", text(screen, R.id.textViewDistanceAcceleration));
        assertEquals(string(R.string.distanceLabelKilometres), text(screen, R.id.textViewDistanceLabelAcceleration));
    }

    @Test
    public void nearbyCircuitsLieWithinFiveMilesOfTheFinishLine() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceStore.saveString(Preferences.speedUnitsKey, "MPH");
        CircuitTimingActivity screen = open(CircuitTimingActivity.class);
        Location brands = new Location("test");
        // 0.07° of latitude north of Brands Hatch's finish line is about 7.8 km, or 4.8 miles,
        // inside five miles. The 0.08° used below is about 8.9 km, or 5.5 miles, outside.
        brands.setLatitude(51.3569 + 0.07);
        brands.setLongitude(0.2628);
        CircuitProximity.checkProximity(screen, brands);
        assertEquals(1, shadowOf(latestDialog()).getItems().length);
        assertEquals("Brands Hatch Indy", shadowOf(latestDialog()).getItems()[0]);
        press(DialogInterface.BUTTON_NEGATIVE);

        // The dialog record is cleared, so a null below proves no new dialog opened.
        ShadowDialog.reset();
        brands.setLatitude(51.3569 + 0.08);
        CircuitProximity.checkProximity(screen, brands);
        assertNull(ShadowDialog.getLatestDialog());
        PreferenceStore.saveBoolean(Preferences.nearbyCircuitsKey, false);
        // With nearby circuits turned off, even a position on the finish line opens no dialog.
        brands.setLatitude(51.3569);
        CircuitProximity.checkProximity(screen, brands);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sessionFilesGoUnderTheSessionTypeDateAndTime() {
        App.setSessionType(App.SessionType.FREE);
        String path = new SessionFolder().getSessionPath();
        // The session type names the folder under RaceRecorderTelemetryData. Below it come a date
        // folder and a folder named with date and time.
        assertTrue(path, path.matches(".*/Download/RaceRecorderTelemetryData/" + string(R.string.buttonLabelFreeTiming)
                + "/\\d\\d-\\d\\d-\\d{4}/\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d-\\d\\d"));
        // Bounds are tested in pairs: 24 still gets the green line while 25 gets the yellow
        // paddle, and 74 the orange line while 75 gets the red paddle.
        assertEquals("#lineStyleGreen", PaddleStyles.lineStyleFor(24));
        assertEquals("#yellowPaddle", PaddleStyles.paddleIdFor(25));
        assertEquals("#lineStyleOrange", PaddleStyles.lineStyleFor(74));
        assertEquals("#redPaddle", PaddleStyles.paddleIdFor(75));
    }
}
