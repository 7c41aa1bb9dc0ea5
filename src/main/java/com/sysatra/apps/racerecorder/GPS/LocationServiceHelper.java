/*
 * Starts and stops LocationService through one intent built when the class loads, so the
 * application context must exist by then. Start stops the service first, so onCreate runs again
 * and re-registers the listener.
 */
package com.sysatra.apps.racerecorder.GPS;

import android.content.Intent;

import com.sysatra.apps.racerecorder.Application.App;

public class LocationServiceHelper {
    private static final Intent serviceIntent =
            new Intent(App.getAppContext(), LocationService.class);

    public static void start() {
        stop();
        App.getAppContext().startService(serviceIntent);
    }

    public static void stop() {
        App.getAppContext().stopService(serviceIntent);
    }
}
