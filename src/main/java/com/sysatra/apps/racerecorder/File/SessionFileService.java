/*
 * Appends one row per lap to the session's CSV file, writing the localized header row first when
 * the file is new. onHandleIntent copies the lap number, the four sector times, the lap time and
 * the average speed from the intent, and writeCsvFile formats them into a single line.
 */
package com.sysatra.apps.racerecorder.File;

import android.app.IntentService;
import android.content.Intent;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

public class SessionFileService extends IntentService implements Serializable {
    private String sector1Time, sector2Time, sector3Time, sector4Time, lapTime;
    private int lapNumber, averageSpeed;
    private String sessionFolder;
    private SessionFolder storage;

    public SessionFileService() {
        super(SessionFileService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            sessionFolder = intent.getExtras().getString("sessionFolder");
            lapNumber = intent.getExtras().getInt("LapNumber");
            sector1Time = intent.getExtras().getString("sector1Time");
            sector2Time = intent.getExtras().getString("sector2Time");
            sector3Time = intent.getExtras().getString("sector3Time");
            sector4Time = intent.getExtras().getString("sector4Time");
            lapTime = intent.getExtras().getString("lapTime");
            averageSpeed = intent.getExtras().getInt("averageSpeed");

            writeCsvFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeCsvFile() throws IOException {
        storage = new SessionFolder(sessionFolder);
        String path = storage.getSubFolder(App.getAppContext().getString(R.string.sessionFolder)) + "/" + App.getAppContext().getString(R.string.sessionFolder) + ".csv";
        FileWriter fileWriter = null;
        File file = new File(path);
        // The writer is closed in the finally block, also when an append throws.
        try {
            // The existence test must come before any FileWriter is made, because opening one
            // creates the file. Both branches open the writer the same way and differ only in
            // writing the header.
            if (file.exists()) {
                fileWriter = new FileWriter(path, true);
            } else {
                fileWriter = new FileWriter(path, true);
                fileWriter.append(App.getAppContext().getString(R.string.lapFileHeader) + System.getProperty("line.separator"));
            }

            // Each time is written as =\"...\" so that spreadsheet programs keep it as text
            // instead of converting it to a number. Lap 3 with an average speed of 142 gives a row
            // that starts 3,=\" and ends \",142.
            fileWriter.append(String.valueOf(lapNumber) + ",=\"" + sector1Time + "\",=\"" + sector2Time + "\",=\"" + sector3Time + "\",=\"" + sector4Time + "\",=\"" + lapTime + "\"," + String.valueOf(averageSpeed)
                    + System.getProperty("line.separator"));
            fileWriter.flush();
        } finally {
            if (fileWriter != null) {
                fileWriter.close();
            }
        }
        App.scanMediaFiles(new String[]{path});
    }
}
