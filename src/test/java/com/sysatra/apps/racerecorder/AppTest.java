/*
 * Base class for the screen tests under Robolectric, with static helpers that stand in for the
 * device. They grant permissions, open screens, press dialog buttons and advance the paused main
 * looper. They also run started services as the system would, feed GPS fixes, and read back views,
 * spoken text and written files. freshProcess runs before each test so the static preference
 * handle and session flags do not carry over from the previous test. The helpers that drain the
 * started-service queue consume every intent they read, so the order in which a test calls them
 * matters.
 */
package com.sysatra.apps.racerecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.GPS.LocationService;

import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;

import org.junit.Before;

import timing.SessionState;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;

/**
 * Base of the screen tests. The app resolves its preference store once per process, as a device
 * does; each Robolectric test has a new application, so the store is pointed at it here, and the
 * session flags start as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeliveringContext.class)
public abstract class AppTest {

    @Before
    public void freshProcess() throws Exception {
        // PreferenceStore's private static sharedPreferences is resolved once per process, so
        // reflection points it at this test's application; left alone, it would still belong to
        // the previous test's application.
        Field store = PreferenceStore.class.getDeclaredField("sharedPreferences");
        store.setAccessible(true);
        store.set(null, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        // The session name and active flag are static and would otherwise leak from one test into
        // the next.
        SessionState.setSessionName(null);
        SessionState.setActive(false);
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; its listener runs on the main looper. */
    static void press(int which) {
        latestDialog().getButton(which).performClick();
        // Without this idle, the test would inspect the screen before the listener's effects had
        // happened.
        ShadowLooper.idleMainLooper();
    }

    static void idle(long millis) {
        // The paused main looper moves its clock forward by millis and runs every task due in that
        // span, which is how timers and countdowns in the screens advance.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** With Google Earth installed, the KML button opens the file through the app's FileProvider. */
    static Uri openInGoogleEarth(Activity report, int kmlButton) {
        PackageInfo earth = new PackageInfo();
        earth.packageName = "com.google.earth";
        // Registers a package under Google Earth's name so the app's check for it succeeds.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(earth);
        report.findViewById(kmlButton).performClick();
        Intent open = shadowOf(report).getNextStartedActivity();
        assertEquals("com.google.earth.EarthActivity", open.getComponent().getClassName());
        assertEquals("application/vnd.google-earth.kml+xml", open.getType());
        // The data must be a content URI under the app's provider authority, not a file path.
        assertEquals("content://com.example.apps.racerecorder.provider", open.getData().getScheme() + "://" + open.getData().getAuthority());
        return open.getData();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Runs the location service the screen started, as the system would. */
    static void runLocationService() {
        Intent started;
        // Any other service found before the location service is taken off the queue and dropped,
        // so a file service started earlier is lost; an AssertionError follows if the location
        // service was never started.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(LocationService.class.getName())) {
                // create then startCommand mirrors the system starting the service, with flags 0
                // and start id 1.
                Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("LocationService was not started");
    }

    /** A GPS fix delivered through the location manager, then the main looper run. */
    static void fix(double latitude, double longitude, float metresPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(metresPerSecond);
        // Accuracy, wall time and elapsed time are filled so the fix carries the fields a real GPS
        // reading has; idle(1) then delivers it to listeners on the main looper.
        location.setAccuracy(3);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle(1);
    }

    /** Runs every file service started so far, as the system would; returns their class names. */
    static List<String> runFileServices() throws Exception {
        List<String> ran = new ArrayList<>();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> service = Class.forName(started.getComponent().getClassName());
            // Only IntentService subclasses run, and any other service taken from the queue is
            // discarded. Services run in the order they were started, which is also the order of
            // the returned names.
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), started).create().handleIntent();
                ran.add(service.getSimpleName());
            }
        }
        return ran;
    }

    /** The files written under the session folders, by name. */
    static Map<String, String> sessionFiles() throws Exception {
        Map<String, String> files = new TreeMap<>();
        // Files are looked for under the public Downloads directory of the test environment; a
        // missing directory gives an empty map.
        Path root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toPath();
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                // The cast turns the stream into an Iterable for the loop, while
                // try-with-resources closes the stream, as Files.walk requires.
                for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                    // Keys are file names alone, so equal names in different folders overwrite
                    // each other; the TreeMap keeps the names sorted, which tests rely on when
                    // they compare key lists.
                    files.put(path.getFileName().toString(), new String(Files.readAllBytes(path)));
                }
            }
        }
        return files;
    }

    static List<String> spoken() {
        // The text spoken by the most recent TextToSpeech instance, in the order it was spoken.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T staticField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // null is passed because the field is static; the unchecked cast means a wrong type
        // surfaces as a ClassCastException where the result is assigned.
        return (T) field.get(null);
    }
}
