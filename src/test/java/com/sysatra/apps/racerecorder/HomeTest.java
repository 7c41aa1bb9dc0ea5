/*
 * Exercises the permissions screen, the mode screen and the help and settings buttons shared by
 * the three timing screens under Robolectric. Permission outcomes are passed straight into
 * onRequestPermissionsResult, after grant has made the shadow's own permission checks agree with
 * them. Navigation is checked through nextStarted, a string form of the next intent an activity
 * started, which is either a component class name or an action followed by a URI.
 */
package com.sysatra.apps.racerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sysatra.apps.racerecorder.Activities.AccelerationTimingActivity;
import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Activities.FreeTimingActivity;
import com.sysatra.apps.racerecorder.Activities.ModeActivity;
import com.sysatra.apps.racerecorder.Activities.PermissionsActivity;
import com.sysatra.apps.racerecorder.Activities.TutorialCircuitTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import app.ui.pager.InfoPage;

/** The permissions screen, the home screen and the help and settings buttons of the timing screens. */
public class HomeTest extends AppTest {

    @Test
    public void permissionBoxesRequestAndReflectTheirPermissions() {
        PermissionsActivity screen = open(PermissionsActivity.class);
        CheckBox gps = screen.findViewById(R.id.checkBoxGPSPermission);
        CheckBox storage = screen.findViewById(R.id.checkBoxTelemetryPermission);
        CheckBox all = screen.findViewById(R.id.checkBoxSetAllPermissions);

        // Each box requests with its own code: location 1, storage 2, and the all box 3.
        gps.performClick();
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        storage.performClick();
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        all.performClick();
        assertEquals(3, shadowOf(screen).getLastRequestedPermission().requestCode);

        // Granting location in the shadow first makes the activity's own check match the result
        // arrays passed below.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(3, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A mixed result checks only the granted box and leaves the all box unchecked. Start is
        // enabled because location was granted.
        assertTrue(gps.isChecked());
        assertFalse(storage.isChecked());
        assertFalse(all.isChecked());
        assertTrue(screen.findViewById(R.id.buttonStart).isEnabled());
        // The getter's default is true, so reading false proves the denied storage result was
        // saved.
        assertFalse(PreferenceStore.getSharedPreferences().getBoolean(Preferences.writeExternalKey, true));

        // A storage-only result leaves the Start button as it was.
        screen.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(storage.isChecked());
        assertTrue(screen.findViewById(R.id.buttonStart).isEnabled());
    }

    @Test
    public void uncheckingAPermissionIsRefused() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionsActivity screen = open(PermissionsActivity.class);
        CheckBox gps = screen.findViewById(R.id.checkBoxGPSPermission);
        assertTrue(gps.isChecked());
        // Clicking an already granted box keeps it checked, shows a toast and sends no new
        // request.
        gps.performClick();
        assertTrue(gps.isChecked());
        assertEquals(string(R.string.toastPermissionsDisabled), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void startOpensHomeOrFirstOffersLimitedFeatures() {
        PermissionsActivity limited = open(PermissionsActivity.class);
        limited.findViewById(R.id.buttonStart).performClick();
        // With nothing granted, Start first asks about limited features. The negative button still
        // opens ModeActivity and finishes this screen.
        assertEquals(string(R.string.permissionsDeniedTitle), shadowOf(latestDialog()).getTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ModeActivity.class.getName(), nextStarted(limited));
        assertTrue(limited.isFinishing());

        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionsActivity full = open(PermissionsActivity.class);
        // With both permissions granted, Start goes to ModeActivity with no dialog.
        full.findViewById(R.id.buttonStart).performClick();
        assertEquals(ModeActivity.class.getName(), nextStarted(full));
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        ModeActivity home = open(ModeActivity.class);
        assertNotNull(home.findViewById(R.id.relativeLayoutMode).getBackground().getColorFilter());
        // While the tutorial flag is at its default, the circuit button opens the tutorial. With
        // the flag false it opens circuit timing directly. Each click finishes the home screen, so
        // a fresh one is opened for every button.
        home.findViewById(R.id.buttonCircuit).performClick();
        assertEquals(TutorialCircuitTimingActivity.class.getName(), nextStarted(home));
        assertTrue(home.isFinishing());

        PreferenceStore.saveBoolean(Preferences.showTutorialKey, false);
        home = open(ModeActivity.class);
        home.findViewById(R.id.buttonCircuit).performClick();
        assertEquals(CircuitTimingActivity.class.getName(), nextStarted(home));
        home = open(ModeActivity.class);
        home.findViewById(R.id.buttonFreeRecord).performClick();
        assertEquals(FreeTimingActivity.class.getName(), nextStarted(home));
        home = open(ModeActivity.class);
        home.findViewById(R.id.buttonAcceleration).performClick();
        assertEquals(AccelerationTimingActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void infoPagerShowsEachInfoPageAndBackAsksBeforeExit() {
        ModeActivity home = open(ModeActivity.class);
        ViewPager pager = home.findViewById(R.id.viewPagerMarquee);
        // The pager has one page per InfoPage value. The array lists their texts in page order,
        // and each page shows its text in its first child.
        assertEquals(InfoPage.values().length, pager.getAdapter().getCount());
        int[] texts = {R.string.powersaveWarning, R.string.modeDataLocation, R.string.modeLockCircuitScreen,
                R.string.modeReportBug, R.string.modeGenuineAccounts, R.string.modeReviewRaceRecorder};
        for (int page = 0; page < texts.length; page++) {
            ViewGroup view = (ViewGroup) pager.getAdapter().instantiateItem(pager, page);
            assertEquals(string(texts[page]), ((TextView) view.getChildAt(0)).getText().toString());
        }

        // Back shows an exit confirmation instead of finishing the screen.
        home.onBackPressed();
        assertEquals(string(R.string.exitMessageTitle), shadowOf(latestDialog()).getTitle());
        assertFalse(home.isFinishing());
    }

    @Test
    public void helpAndSettingsButtonsOnEachTimingScreen() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the units already set, the dialog read below is the help prompt and not the units
        // prompt.
        PreferenceStore.saveString(Preferences.speedUnitsKey, "KPH");
        Object[][] screens = {
                {CircuitTimingActivity.class, R.id.helpButtonCircuit, R.id.buttonSettingsCircuit},
                {AccelerationTimingActivity.class, R.id.helpButtonAcceleration, R.id.buttonSettingsAcceleration},
                {FreeTimingActivity.class, R.id.helpButtonFree, R.id.buttonSettingsFree}};
        for (Object[] row : screens) {
            // The array holds plain Objects, so the class and the two view ids are cast back per
            // row.
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) row[0]);
            screen.findViewById((Integer) row[1]).performClick();
            assertEquals(string(R.string.openHelpMessageTitle), shadowOf(latestDialog()).getTitle());
            // The help click alone leaves the state unchanged. Only the positive answer sets HELP
            // and opens a web page.
            assertNotEquals(App.TimerState.HELP, staticField(screen.getClass(), "state"));
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(App.TimerState.HELP, staticField(screen.getClass(), "state"));
            assertTrue(nextStarted(screen).startsWith("android.intent.action.VIEW http"));

            // Settings needs no confirmation: the state becomes SETTINGS and Preferences starts at
            // once.
            screen.findViewById((Integer) row[2]).performClick();
            assertEquals(App.TimerState.SETTINGS, staticField(screen.getClass(), "state"));
            assertEquals(Preferences.class.getName(), nextStarted(screen));
        }
    }
}
