/*
 * Sends one completed lap to five file-writing services: circuit KML, lap CSV, video subtitles,
 * HTML summary and VBO data. The constructor stores its arguments and then starts the services in
 * that order, reading lap, sector and best times from the RaceTimer at that moment. Each start has
 * its own try/catch, so a start that fails is logged and the rest still run. Each IntentService
 * has its own worker thread, so the start order does not fix the order in which the files are
 * written.
 */
package com.sysatra.apps.racerecorder.File;

import android.content.Context;
import android.content.Intent;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.GPS.SessionData;

import java.util.ArrayList;

import app.timing.RaceTimer;

public class SessionFileLauncher {
    private Context context;
    private String sessionFolder;
    private int lapNumber;
    private ArrayList<SessionData> gpsLogs;
    private RaceTimer lapData;
    /**
     * topSpeed goes to the HTML summary, lapTopSpeed goes to the circuit KML, and averageSpeed
     * goes to the lap CSV.
     */
    private int topSpeed, lapTopSpeed, averageSpeed;

    public SessionFileLauncher(Context context, String sessionFolder, int lapNumber, ArrayList<SessionData> gpsLogs, RaceTimer lapData, int averageSpeed, int lapTopSpeed, int topSpeed) {
        this.context = context;
        this.sessionFolder = sessionFolder;
        this.lapNumber = lapNumber;
        this.gpsLogs = gpsLogs;
        this.lapData = lapData;
        this.averageSpeed = averageSpeed;
        this.lapTopSpeed = lapTopSpeed;
        this.topSpeed = topSpeed;

        startCircuitKmlService();
        startSessionService();
        startSubtitleService();
        startHtmlService();
        startVboService();
    }

    /**
     * Sends the session-wide bests rather than the last lap's values. HTMLFileService rewrites its
     * page on each intent, so the most recent lap's call decides what the page shows.
     */
    private void startHtmlService() {
        try {
            Intent intent = new Intent(context, HTMLFileService.class);
            intent.putExtra("sessionFolder", sessionFolder);
            intent.putExtra("bestLap", lapData.getBestLapFormatted());
            intent.putExtra("bestSector1Time", lapData.formatSector1Best());
            intent.putExtra("bestSector2Time", lapData.formatSector2Best());
            intent.putExtra("bestSector3Time", lapData.formatSector3Best());
            intent.putExtra("bestSector4Time", lapData.formatSector4Best());
            intent.putExtra("potentialLap", lapData.formatOverallBest());
            intent.putExtra("topSpeed", topSpeed);
            context.startService(intent);
        } catch (Exception e) {
            App.log(SessionFileLauncher.class.getSimpleName(), "writeHTMLFile()" + e.getMessage());
        }
    }

    private void startCircuitKmlService() {
        try {
            Intent intent = new Intent(context, CircuitKMLFileService.class);
            intent.putExtra("GPSLogs", gpsLogs);
            intent.putExtra("LapNumber", lapNumber);
            intent.putExtra("LapTime", RaceTimer.formatLapTime(lapData.getLastLapTime()));
            intent.putExtra("LapTopSpeed", lapTopSpeed);
            intent.putExtra("sessionFolder", sessionFolder);
            context.startService(intent);
        } catch (Exception e) {
            App.log(SessionFileLauncher.class.getSimpleName(), "writeKMLLogToFile() " + e.getMessage());
        }
    }

    private void startSessionService() {
        try {
            Intent intent = new Intent(context, SessionFileService.class);
            intent.putExtra("sessionFolder", sessionFolder);
            // SessionFileService reads this key as LapNumber, capitalised, while VBOFileService
            // reads lapNumber. A mismatched key makes getInt return 0 rather than raise an error.
            intent.putExtra("LapNumber", lapNumber);
            // Each sector time is the elapsed time of the matching sector timer in the last lap's
            // splits, formatted the same way as the lap time.
            intent.putExtra("sector1Time", RaceTimer.formatLapTime(lapData.getLastSplits().getSectorOneTimer().getElapsed()));
            intent.putExtra("sector2Time", RaceTimer.formatLapTime(lapData.getLastSplits().getSectorTwoTimer().getElapsed()));
            intent.putExtra("sector3Time", RaceTimer.formatLapTime(lapData.getLastSplits().getSectorThreeTimer().getElapsed()));
            intent.putExtra("sector4Time", RaceTimer.formatLapTime(lapData.getLastSplits().getSectorFourTimer().getElapsed()));
            intent.putExtra("lapTime", RaceTimer.formatLapTime(lapData.getLastLapTime()));
            intent.putExtra("averageSpeed", averageSpeed);
            context.startService(intent);
        } catch (Exception e) {
            App.log(SessionFileLauncher.class.getSimpleName(), "writeSessionLogToFile() " + e.getMessage());
        }
    }

    private void startSubtitleService() {
        try {
            Intent intent = new Intent(context, SubtitleFileService.class);
            intent.putExtra("sessionFolder", sessionFolder);
            intent.putExtra("GPSLogs", gpsLogs);
            // SubtitleFileService compares this string with RaceTimer.formatLapTime(0L) and shows
            // the time line only when the two differ, so a finish time of 0 hides it.
            intent.putExtra("Time", RaceTimer.formatLapTime(lapData.getFinishTime()));
            context.startService(intent);
        } catch (Exception e) {
            App.log(SessionFileLauncher.class.getSimpleName(), "writeSubtitleToFile()" + e.getMessage());
        }
    }

    private void startVboService() {
        try {
            Intent intent = new Intent(context, VBOFileService.class);
            intent.putExtra("sessionFolder", sessionFolder);
            intent.putExtra("GPSLogs", gpsLogs);
            // The lower-case lapNumber key matches what VBOFileService reads, and the value sets
            // its output file name.
            intent.putExtra("lapNumber", lapNumber);
            context.startService(intent);
        } catch (Exception e) {
            App.log(SessionFileLauncher.class.getSimpleName(), "writeVBOFile()" + e.getMessage());
        }
    }
}
