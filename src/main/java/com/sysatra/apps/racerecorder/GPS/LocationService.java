/*
 * An Android service that registers a GpsLocationListener with the LocationManager when it is
 * created and removes it when it is destroyed. The provider is picked by getBestProvider from
 * criteria asking for fine, high-power, no-cost fixes with speed and bearing. A minimum time and
 * distance of zero ask for every update. On platforms without runtime permissions no check is
 * made; otherwise fine location must already be granted, or the active timing activity is told the
 * permission is denied.
 */
package com.sysatra.apps.racerecorder.GPS;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.IBinder;

import com.sysatra.apps.racerecorder.Application.App;

import app.permissions.PermissionHelper;

public class LocationService extends Service {
    public LocationManager locationManager;
    /**
     * Static, so a newer instance's onCreate replaces it, and stopLocationUpdates removes
     * whichever listener was stored last.
     */
    private static GpsLocationListener listener;
    private Criteria criteria;

    /**
     * Must run before getBestProvider in onCreate, which reads these criteria.
     */
    private void configureCriteria() {
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setSpeedRequired(true);
        criteria.setBearingRequired(true);
        criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_MEDIUM);
        criteria.setCostAllowed(false);
    }

    /**
     * Uses the same permission test as onCreate, because removeUpdates needs the same permission
     * as the request.
     */
    public void stopLocationUpdates() {
        if (!PermissionHelper.isRuntimePermissionSupported() ||
            PermissionHelper.hasPermission(App.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            //noinspection MissingPermission
            locationManager.removeUpdates(listener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            configureCriteria();
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            listener = new GpsLocationListener();
            if (!PermissionHelper.isRuntimePermissionSupported() ||
                PermissionHelper.hasPermission(App.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                //noinspection MissingPermission
                locationManager.requestLocationUpdates(locationManager.getBestProvider(criteria, false),
                        0, 0, listener);
            } else {
                // Without the permission no fix can come: the active timing activity says so.
                GpsLocationListener.setActiveTimingState(App.TimerState.GPS_PERMISSION_DENIED);
            }
        }
        catch (Exception ex) {
            // Any failure is fatal here, for example getBestProvider returning null and
            // requestLocationUpdates rejecting it.
            App.logAndExit(LocationService.class.getName(), ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // onCreate registers the listener again.
        return START_STICKY;
    }
}
