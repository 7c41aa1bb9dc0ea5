/*
 * Drives the settings activity the way a user reaches it. With location granted and KPH stored,
 * openFromCircuitScreen opens the circuit screen and clicks its settings button. It then builds
 * the settings activity from the intent that click started, and keeps the circuit screen in a
 * field. Each test changes one preference through its widget, as a user would. It then reads back
 * the shared preferences, the colour getters, the circuit screen's static markers and trackers, or
 * the intent that followed. So every assertion checks both the value that ends up stored and what
 * the activity did in reaction to it.
 */
package com.sysatra.apps.racerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Activities.SplashActivity;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.speed.SpeedTracker;
import colour.ColourPreferences;
import yuku.ambilwarna.widget.AmbilWarnaPreference;

/** The settings screen, opened from the circuit screen's settings button, and its change listener. */
public class PreferencesTest extends AppTest {
    /**
     * Set by openFromCircuitScreen; later assertions read its views (content background, speed
     * label) to see what a settings change did to the screen still underneath.
     */
    private CircuitTimingActivity circuit;

    private Preferences openFromCircuitScreen() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // Stored before the circuit screen opens, which unitsReachTheLabelAndTheTrackers relies on
        // when it expects the speed tracker to start in KPH.
        PreferenceStore.saveString(Preferences.speedUnitsKey, "KPH");
        circuit = open(CircuitTimingActivity.class);
        circuit.findViewById(R.id.buttonSettingsCircuit).performClick();
        // getNextStartedActivity takes the intent the settings click recorded, and setup() runs
        // create, start and resume, so the preference screen exists before findPreference is
        // called.
        return Robolectric.buildActivity(Preferences.class, shadowOf(circuit).getNextStartedActivity()).setup().get();
    }

    private static SharedPreferences stored() {
        return PreferenceStore.getSharedPreferences();
    }

    /**
     * setText writes the value straight to the shared preferences without opening a dialog;
     * callers then read back what is stored after the activity has reacted, which need not be the
     * text given.
     */
    private static void edit(Preferences settings, String key, String value) {
        ((EditTextPreference) settings.findPreference(key)).setText(value);
    }

    /**
     * Uses a null default, so a test can tell a name that was never written from an empty one.
     */
    private static String circuitName() {
        return stored().getString(Preferences.currentCircuitNameKey, null);
    }

    @Test
    public void setupStoresCircuitKeysAndShowsSummaries() {
        // Stored before opening, so the summary check below sees a texture the screen picked up at
        // setup rather than one set afterwards.
        PreferenceStore.saveString(Preferences.backgroundTextureKey, "asphalt_drawable");
        Preferences settings = openFromCircuitScreen();
        // Setup is expected to write empty strings for the marker coordinates rather than leave
        // them absent, since the null default would fail these checks; only three of the keys are
        // sampled.
        for (String key : new String[] {Preferences.sector1LatitudeKey, Preferences.sector3LongitudeKey, Preferences.finishLongitudeKey}) {
            assertEquals("", stored().getString(key, null));
        }
        assertEquals(Preferences.gpsRadiusDefaultValue, stored().getString(Preferences.gpsRadiusKey, null));
        assertEquals(Preferences.accelerationTargetSpeedDefaultValue, stored().getString(Preferences.accelerationTargetSpeedKey, null));
        // The default given here is true, so the check passes only if setup actually wrote false
        // rather than leaving the key unset.
        assertFalse(stored().getBoolean(Preferences.writeExternalKey, true));
        assertFalse(((CheckBoxPreference) settings.findPreference(Preferences.writeExternalKey)).isChecked());
        assertEquals("Asphalt", settings.findPreference(Preferences.backgroundTextureKey).getSummary());
        // The colour scheme shows no summary until one is chosen;
        // textureAndColourSchemeReachTheTimingScreen sees "High contrast" after a pick.
        assertEquals(null, settings.findPreference(Preferences.colourSchemeKey).getSummary());
    }

    @Test
    public void rateAndEmailButtonsOpenTheirIntents() {
        Preferences settings = openFromCircuitScreen();
        Preference rate = settings.findPreference(string(R.string.rateButtonKey));
        // The click listener is called directly, so this checks only the listener's effect: a
        // confirm dialog titled with rateTitle.
        rate.getOnPreferenceClickListener().onPreferenceClick(rate);
        assertEquals(string(R.string.rateTitle), shadowOf(latestDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        // Only the positive button leads on, to a VIEW intent for the store page of this package.
        assertEquals("android.intent.action.VIEW market://details?id=com.sysatra.apps.racerecorder", nextStarted(settings));

        Preference email = settings.findPreference(string(R.string.emailButtonKey));
        email.getOnPreferenceClickListener().onPreferenceClick(email);
        press(DialogInterface.BUTTON_POSITIVE);
        // The raw intent is read so action, mailto data and subject can be checked one by one;
        // this path also needs the positive button first.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + string(R.string.raceRecorderEmailAddress), mail.getDataString());
        assertEquals(string(R.string.emailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void accelerationTargetHasAFloorAndADefault() {
        Preferences settings = openFromCircuitScreen();
        // 5 lies under the floor and is expected to be stored as 10, while 75 is kept as given.
        edit(settings, Preferences.accelerationTargetSpeedKey, "5");
        assertEquals("10", stored().getString(Preferences.accelerationTargetSpeedKey, null));
        edit(settings, Preferences.accelerationTargetSpeedKey, "75");
        assertEquals("75", stored().getString(Preferences.accelerationTargetSpeedKey, null));
        // An empty text does not stay empty: the stored value becomes the default.
        edit(settings, Preferences.accelerationTargetSpeedKey, "");
        assertEquals(Preferences.accelerationTargetSpeedDefaultValue, stored().getString(Preferences.accelerationTargetSpeedKey, null));
    }

    @Test
    public void textureAndColourSchemeReachTheTimingScreen() {
        Preferences settings = openFromCircuitScreen();
        ((ListPreference) settings.findPreference(Preferences.backgroundTextureKey)).setValue("asphalt_drawable");
        // The circuit screen's content view takes the texture's drawable at once, while settings
        // is still in front.
        assertEquals(R.drawable.asphalt_drawable, shadowOf(circuit.findViewById(android.R.id.content).getBackground()).getCreatedFromResId());
        assertEquals("Asphalt", settings.findPreference(Preferences.backgroundTextureKey).getSummary());

        // High contrast: background, fast delta, slow delta, last lap, best lap, lap number, speed,
        // acceleration timer, distance, label, texture.
        ((ListPreference) settings.findPreference(Preferences.colourSchemeKey)).setValueIndex(2);
        // Index 2 is the high contrast entry. Picking a scheme writes every colour key and the
        // texture as well, so carbon replaces the asphalt chosen just above.
        assertEquals(Color.BLACK, ColourPreferences.getBackgroundColour());
        assertEquals(Color.CYAN, ColourPreferences.getFastDeltaColour());
        assertEquals(Color.RED, ColourPreferences.getSlowDeltaColour());
        assertEquals(Color.YELLOW, ColourPreferences.getBestLapColour());
        assertEquals(Color.WHITE, ColourPreferences.getSpeedColour());
        // Read from storage with a default of 0, which is not yellow, so the check proves the
        // scheme wrote this key.
        assertEquals(Color.YELLOW, stored().getInt(Preferences.accelerationTimerColourKey, 0));
        assertEquals("carbon_drawable", stored().getString(Preferences.backgroundTextureKey, null));
        assertEquals(R.drawable.carbon_drawable, shadowOf(circuit.findViewById(android.R.id.content).getBackground()).getCreatedFromResId());
        assertEquals("High contrast", settings.findPreference(Preferences.colourSchemeKey).getSummary());
    }

    @Test
    public void allColoursSetsTheTextColoursAndEachColourKeyReachesTheDisplay() {
        Preferences settings = openFromCircuitScreen();
        ((AmbilWarnaPreference) settings.findPreference(Preferences.backgroundColourKey)).forceSetValue(Color.DKGRAY);
        ((AmbilWarnaPreference) settings.findPreference(Preferences.allColoursKey)).forceSetValue(Color.MAGENTA);
        // After allColours is set to magenta, every text colour key holds magenta. The background,
        // set just before, keeps dark grey, so allColours leaves the background alone.
        for (String key : new String[] {Preferences.speedColourKey, Preferences.lapNumberColourKey, Preferences.bestLapColourKey,
                Preferences.lastLapColourKey, Preferences.fastDeltaColourKey, Preferences.slowDeltaColourKey,
                Preferences.accelerationTimerColourKey, Preferences.distanceTravelledColourKey}) {
            assertEquals(key, Color.MAGENTA, stored().getInt(key, 0));
        }
        assertEquals(Color.MAGENTA, ColourPreferences.getLapNumberColour());
        assertEquals(Color.MAGENTA, ColourPreferences.getLastLapColour());
        assertEquals(Color.DKGRAY, ColourPreferences.getBackgroundColour());

        ((AmbilWarnaPreference) settings.findPreference(Preferences.slowDeltaColourKey)).forceSetValue(Color.GREEN);
        // A single key set after allColours overrides it for that colour only.
        assertEquals(Color.GREEN, ColourPreferences.getSlowDeltaColour());
    }

    @Test
    public void gpsRadiusAndCoordinatesReachTheCircuitScreen() throws Exception {
        Preferences settings = openFromCircuitScreen();
        edit(settings, Preferences.gpsRadiusKey, "45");
        // The radius reaches the lap detector at once: with 45 stored, 45 is within and 46 is not,
        // so the limit itself counts.
        assertTrue(CircuitTimingActivity.getLapDetector().isWithinThreshold(45));
        assertFalse(CircuitTimingActivity.getLapDetector().isWithinThreshold(46));
        // Any manual edit of circuit data renames the current circuit to the custom name.
        assertEquals(string(R.string.currentCircuitCustom), circuitName());
        // Clearing the radius stores the default, not an empty string.
        edit(settings, Preferences.gpsRadiusKey, "");
        assertEquals(Preferences.gpsRadiusDefaultValue, stored().getString(Preferences.gpsRadiusKey, null));

        edit(settings, Preferences.sector2LongitudeKey, "-1.25");
        // The marker Locations are private statics of the circuit screen, read by reflection
        // through staticField; a longitude edit reaches sector2Marker straight away.
        assertEquals(-1.25, ((Location) staticField(CircuitTimingActivity.class, "sector2Marker")).getLongitude(), 0);
        edit(settings, Preferences.finishLatitudeKey, "52.5");
        assertEquals(52.5, ((Location) staticField(CircuitTimingActivity.class, "startFinishLine")).getLatitude(), 0);
        assertEquals(string(R.string.currentCircuitCustom), circuitName());
        // Clearing a single finish field is enough to make the profile count as empty and to
        // switch the name to "not set".
        edit(settings, Preferences.finishLatitudeKey, "");
        assertEquals(string(R.string.currentCircuitNotSet), circuitName());
        assertTrue(PreferenceStore.isCircuitProfileEmpty());
    }

    @Test
    public void circuitProfileStoresItsFieldsAndName() throws Exception {
        Preferences settings = openFromCircuitScreen();
        ((ListPreference) settings.findPreference(Preferences.circuitProfileKey)).setValueIndex(1);
        // Index 1 is Brands Hatch Indy. Choosing it stores every marker, the radius and the name.
        assertEquals("Brands Hatch Indy", circuitName());
        assertEquals("51.3590", stored().getString(Preferences.sector1LatitudeKey, null));
        assertEquals("0.2628", stored().getString(Preferences.finishLongitudeKey, null));
        assertEquals("25", stored().getString(Preferences.gpsRadiusKey, null));
        // The edit field's own text is checked, so the widget on screen is refreshed too, not only
        // storage.
        assertEquals("51.3569", ((EditTextPreference) settings.findPreference(Preferences.finishLatitudeKey)).getText());
        // The profile also reaches the circuit screen's finish line Location.
        assertEquals(0.2628, ((Location) staticField(CircuitTimingActivity.class, "startFinishLine")).getLongitude(), 0);
        assertFalse(PreferenceStore.isCircuitProfileEmpty());
    }

    @Test
    public void unitsReachTheLabelAndTheTrackers() {
        Preferences settings = openFromCircuitScreen();
        assertEquals(SpeedTracker.SpeedUnit.KPH, CircuitTimingActivity.getSpeedTracker().getUnit());
        ((ListPreference) settings.findPreference(Preferences.speedUnitsKey)).setValue("MPH");
        assertEquals("MPH", text(circuit, R.id.textViewCurrentSpeedLabel));
        assertEquals(SpeedTracker.SpeedUnit.MPH, CircuitTimingActivity.getSpeedTracker().getUnit());
        // 10 m/s is 22.37 mph, shown as the whole number 22, so convertSpeed takes metres per
        // second.
        assertEquals(22, CircuitTimingActivity.getSpeedTracker().convertSpeed(10f));
    }

    @Test
    public void tickingStorageAsksForItAndARefusalUnticksIt() {
        Preferences settings = openFromCircuitScreen();
        CheckBoxPreference storage = (CheckBoxPreference) settings.findPreference(Preferences.writeExternalKey);
        // Ticking the box makes the activity request WRITE_EXTERNAL_STORAGE with request code 2.
        storage.setChecked(true);
        assertEquals(2, shadowOf(settings).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with the same code 2. The box must then untick, and
        // false must be stored, checked with a default of true so an absent key would fail.
        settings.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(storage.isChecked());
        assertFalse(stored().getBoolean(Preferences.writeExternalKey, true));
    }

    @Test
    public void orientationRestartsTheAppFromItsLaunchIntent() {
        Preferences settings = openFromCircuitScreen();
        ((ListPreference) settings.findPreference(Preferences.screenOrientationKey)).setValue("landscape");
        // A new orientation restarts the app at SplashActivity with NEW_TASK and CLEAR_TASK,
        // dropping the old stack including the circuit screen, and the settings activity finishes.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Masking keeps only these two flags, so any other flags on the intent do not affect the
        // comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(settings.isFinishing());
    }
}
