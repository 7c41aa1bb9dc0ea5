/*
 * Passes the result of one acceleration run to AccelerationKMLFileService. The constructor copies
 * its six arguments into fields and at once starts the service with them as intent extras, so
 * constructing the object is the whole action and nothing else needs to be called.
 */
package com.sysatra.apps.racerecorder.File;

import android.content.Context;
import android.content.Intent;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.GPS.SessionData;

import java.util.ArrayList;

public class AccelerationKmlLauncher {

    private Context context;
    private String title;
    private ArrayList<SessionData> gpsLogs;
    private String time;
    private String distance;
    private int targetSpeed;
    

    public AccelerationKmlLauncher(Context context, String title, ArrayList<SessionData> gpsLogs, String time, String distance, int targetSpeed) {
        this.context = context;
        this.title = title;
        this.gpsLogs = gpsLogs;
        this.time = time;
        this.distance = distance;
        this.targetSpeed = targetSpeed;
        startKmlService();
    }

    private void startKmlService(){
        try {
                Intent intent = new Intent(context, AccelerationKMLFileService.class);
                intent.putExtra("kmlTitle_0toX", title);
                intent.putExtra("time", time);
                intent.putExtra("GPSLogs", gpsLogs);
                intent.putExtra("distance", distance);
                intent.putExtra("targetSpeed", targetSpeed);
                // Any exception from building or starting the intent is only logged, so the caller
                // gets no sign that the service was not started.
                context.startService(intent);
        } catch (Exception e) {
            App.log(AccelerationKmlLauncher.class.getSimpleName(), ".writeKMLLogToFile() " + e.getMessage());
        }
    }
}
