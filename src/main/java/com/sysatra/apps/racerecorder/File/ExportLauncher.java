/*
 * Constructing an object starts two Android services, one that writes a KML file and one that
 * writes a subtitle file for a recorded session. Both get the same session folder, GPS log list
 * and time string. All the work happens in the constructor, and the object offers nothing to call
 * afterwards. Each start is wrapped separately and a failure is only logged, so the subtitle
 * service is still started when the KML one fails.
 */
package com.sysatra.apps.racerecorder.File;

import android.content.Context;
import android.content.Intent;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.GPS.SessionData;

import app.timing.RaceTimer;

import java.util.ArrayList;

public class ExportLauncher {
    /**
     * Kept only to build the two service intents during construction.
     */
    private Context context;
    private String sessionFolder;
    private String title;
    private ArrayList<SessionData> gpsLogs;
    private String time;
    private String distance;
    private boolean finaliseKml;

    public ExportLauncher(Context context, String sessionFolder, String title, ArrayList<SessionData> gpsLogs,
                          RaceTimer raceTimer, String time, String distance, boolean finaliseKml) {
        this.context = context;
        this.sessionFolder = sessionFolder;
        this.title = title;
        this.gpsLogs = gpsLogs;
        this.time = time;
        this.distance = distance;
        this.finaliseKml = finaliseKml;

        startKmlService();
        startSubtitleService();
    }

    private void startKmlService() {
        try{
            // The GPS log list can go in as an extra because ArrayList and SessionData are both
            // Serializable.
            Intent svcIntent = new Intent(context, FreeKMLFileService.class);
            // Extra keys are case-sensitive and must match what each receiving service reads. This
            // service gets "time", while the subtitle service below gets "Time".
            svcIntent.putExtra("kmlTitle_FreeRecord", title);
            svcIntent.putExtra("time", time);
            svcIntent.putExtra("GPSLogs", gpsLogs);
            svcIntent.putExtra("distance", distance);
            svcIntent.putExtra("finaliseKMLFile", finaliseKml);
            svcIntent.putExtra("sessionFolder", sessionFolder);
            context.startService(svcIntent);
        }
        catch (Exception ex) {
            App.log(ExportLauncher.class.getSimpleName(), ".writeKMLLogToFile(): " + ex.getMessage());
        }

    }

    private void startSubtitleService()
    {
        try {
            // Unlike the KML service, this one gets only the folder, the logs and the time.
            Intent svcIntent = new Intent(context, SubtitleFileService.class);
            svcIntent.putExtra("sessionFolder", sessionFolder);
            svcIntent.putExtra("GPSLogs", gpsLogs);
            svcIntent.putExtra("Time", time);
            context.startService(svcIntent);
        }
        catch (Exception ex) {
            App.log(ExportLauncher.class.getSimpleName(), "writeSubtitleToFile(): " + ex.getMessage());
        }
    }
}
