/*
 * Writes one VBO data file per lap from the GPS samples in the intent: a creation-time line, a
 * fixed header block, then one space-separated row per sample. onHandleIntent copies the extras
 * into fields, and writeVboFile names the file from the localized lapSpoken string and the lap
 * number.
 */
package com.sysatra.apps.racerecorder.File;

import android.app.IntentService;
import android.content.Intent;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.GPS.SessionData;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;
import com.sysatra.apps.racerecorder.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import format.DateFormats;

public class VBOFileService extends IntentService implements Serializable {

    private int lapNumber;
    private ArrayList<SessionData> gpsLogs;
    private String sessionFolder;
    private SessionFolder storage;
    /**
     * Built once per service instance, so the app version and the current circuit name from shared
     * preferences (empty if unset) are the ones read when the instance was created. The column
     * names line lists ten names, one for each field of a data row.
     */
    private final String header = "[header]\n" +
            "satellites\n" +
            "time\n" +
            "latitude\n" +
            "longitude\n" +
            "velocity kmh\n" +
            "heading\n" +
            "height\n" +
            "vertical velocity m/s\n" +
            "avifileindex\n" +
            "avisynctime\n" +
            "\n" +
            "[channel units]\n" +
            "\n" +
            "[comments]\n" +
            "RaceRecorder: " + App.getAppContext().getString(R.string.app_version) + "\n" +
            App.getAppContext().getString(R.string.currentCircuitNameTitle) + ": " + PreferenceStore.getSharedPreferences().getString(Preferences.currentCircuitNameKey, "") + "\n" +
            "\n" +
            "[laptiming]\n" +
            "\n" +
            "[avi]\n" +
            "RACERECORDER" + "\n" +
            "\n" +
            "[column names]\n" +
            "sats time lat long velocity heading height vert-vel avifileindex avitime\n" +
            "\n" +
            "[data]";

    public VBOFileService() {
        super(VBOFileService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sessionFolder = intent.getExtras().getString("sessionFolder");
        gpsLogs = (ArrayList<SessionData>) intent.getExtras().getSerializable("GPSLogs");
        lapNumber = intent.getExtras().getInt("lapNumber");
        try {
            writeVboFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeVboFile() throws IOException {
        storage = new SessionFolder(sessionFolder);
        // Lap 4 gives the lapSpoken string followed by 4.vbo, so each lap number maps to its own
        // file.
        String path = storage.getSubFolder("VBO") + "/" + App.getAppContext().getString(R.string.lapSpoken) + String.valueOf(lapNumber) + ".vbo";
        File file = new File(path);
        // The writer appends and the header is written every time, so a second intent for the same
        // lap number adds another creation line and header after the existing rows.
        BufferedWriter vboWriter = new BufferedWriter(new FileWriter(file, true));

        // File Header
        vboWriter.append("File created on " + DateFormats.dateTimeFormat.format(Calendar.getInstance().getTime()));

        vboWriter.newLine();
        vboWriter.newLine();
        vboWriter.append(header);
        vboWriter.newLine();

        // Data columns
        for (int count = 0; count < gpsLogs.size(); count++) {
            // Each row has ten fields in header order: satellites fixed at 001, then the sample's
            // time, position, speed, heading, height and vertical velocity, then avifileindex
            // fixed at 0001, and finally the lap elapsed text in the avitime column.
            vboWriter.append("001 "
                    + gpsLogs.get(count).getTimeOfDay()
                    + " " + gpsLogs.get(count).getLatitudeText()
                    + " " + gpsLogs.get(count).getLongitudeText()
                    + " " + gpsLogs.get(count).getSpeedText()
                    + " " + gpsLogs.get(count).getHeadingText()
                    + " " + gpsLogs.get(count).getHeightText()
                    + " " + gpsLogs.get(count).getVerticalVelocityText()
                    + " " + "0001" + " " + gpsLogs.get(count).getLapElapsedText());
            vboWriter.newLine();
        }
        vboWriter.close();

        App.scanMediaFiles(new String[]{path});
    }
}
