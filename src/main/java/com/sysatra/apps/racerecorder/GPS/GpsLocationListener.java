package com.sysatra.apps.racerecorder.GPS;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.sysatra.apps.racerecorder.Activities.AccelerationTimingActivity;
import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Activities.FreeTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

/**
 * Location listener used by LocationService. Each new location is sent out as a broadcast;
 * when the GPS provider is disabled or enabled, the active timing activity is notified.
 */

public class GpsLocationListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
        // Receivers must filter on this exact action string, which is the LocationService class
        // name.
        Intent intent = new Intent("com.sysatra.apps.racerecorder.GPS.LocationService");
        intent.putExtra("currentLocation", location);
        App.getAppContext().sendBroadcast(intent);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the GPS provider matters; changes to other providers, such as the network provider,
        // are ignored.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            App.showLongToast(App.getAppContext().getString(R.string.gpsDisabled));
            setActiveTimingState(App.TimerState.GPS_DISABLED);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // No toast is shown when GPS is enabled again. The timing activity returns to LOCATING
        // until a new fix arrives.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            setActiveTimingState(App.TimerState.LOCATING);
        }
    }

    /**
     * Notifies the active timing activity, the one of the current session type.
     */
    static void setActiveTimingState(App.TimerState state) {
        switch (App.getSessionType()){
            case CIRCUIT:
                CircuitTimingActivity.changeState(state);
                break;
            case ACCELERATION:
                AccelerationTimingActivity.setState(state);
                break;
            case FREE:
                FreeTimingActivity.setState(state);
                break;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
