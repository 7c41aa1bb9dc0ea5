/*
 * Follows the real start. It finds the splash activity from the package manager's launch intent
 * and builds it. It then lets the main looper run two seconds so the splash's delayed start fires,
 * and builds whatever activity that start named. The two tests differ only in fine location:
 * without it the start lands on PermissionsActivity, with it on ModeActivity.
 */
package com.sysatra.apps.racerecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sysatra.apps.racerecorder.Activities.ModeActivity;
import com.sysatra.apps.racerecorder.Activities.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start as a user makes it: the launcher activity the manifest declares, then, 2 s later, the
 * screen it opens. Also the README's start command, which prints that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the app from its launcher entry and returns the screen showing after the splash. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splash = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity splashScreen = Robolectric.buildActivity(splash, launcher).setup().get();
        // Moves the main looper two seconds ahead, the delay the splash waits before starting its
        // next screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splashScreen).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity showing = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Showing: " + showing.getClass().getSimpleName());
        return showing;
    }

    @Test
    public void launcherOpensPermissionsWithoutLocation() throws Exception {
        assertEquals(PermissionsActivity.class, launch().getClass());
    }

    @Test
    public void launcherOpensHomeWithLocation() throws Exception {
        // Granted before launch, since the splash chooses its next screen when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(ModeActivity.class, launch().getClass());
    }
}
