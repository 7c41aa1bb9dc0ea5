/*
 * Appends subtitle entries for a video overlay to VideoOverlay.sub. Each entry covers the gap
 * between two consecutive GPS samples, is timed by the samples' total time text, and shows the
 * speed. An intro entry is written once, while the file is empty, and every entry is numbered by
 * IdGenerator.nextId(). In circuit sessions the first five entries of each call also show the lap
 * time when one was recorded.
 */
package com.sysatra.apps.racerecorder.File;

import android.app.IntentService;
import android.content.Intent;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.GPS.SessionData;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import app.timing.RaceTimer;

public class SubtitleFileService extends IntentService implements Serializable {

    private String sessionFolder;
    private ArrayList<SessionData> gpsLogs;
    private String time;
    private SessionFolder storage;

    public SubtitleFileService() {
        super(SubtitleFileService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sessionFolder = intent.getExtras().getString("sessionFolder");
        gpsLogs = (ArrayList<SessionData>) intent.getExtras().getSerializable("GPSLogs");
        time = intent.getExtras().getString("Time");
        try {
            writeSubtitleFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both formats are built when the service instance is created, so the speed unit and strings
     * are the ones in effect at that time. %d requires getSpeed to return an integral type, or
     * String.format throws.
     */
    private final String speedLineFormat = "<font color=\"#FD4A35\"><b><i>" + App.getAppContext().getString(R.string.fastestLapSpeedRangeTitle) + ": </i></b></font><font color=\"#FDFDFD\">%d" + PreferenceStore.getSpeedUnitString().toLowerCase() + "</font>";
    private final String timeLineFormat = "<font color=\"#FD4A35\"><b><i>" + App.getAppContext().getString(R.string.time) + ": </i></b></font><font color=\"#FDFDFD\">%s</font>\\N";

    private void writeSubtitleFile() throws IOException {
        storage = new SessionFolder(sessionFolder);
        String path = storage.getSubFolder("VideoOverlay") + "/VideoOverlay.sub";
        File subtitleFile = new File(path);
        BufferedWriter writer = new BufferedWriter(new FileWriter(subtitleFile, true));

        // The writer above has already created the file, so an empty file means no earlier call
        // wrote to it. The intro entry spans the first five seconds.
        if (subtitleFile.length() == 0) {
            writer.append(String.valueOf(IdGenerator.nextId()));
            writer.newLine();

            writer.append("00:00:00,000 --> 00:00:05,000");
            writer.newLine();
            writer.append("{\\an5}" + "<font color=\"#FD4A35\"><b><i>RaceRecorder</i></b></font><font color=\"#FDFDFD\"> Motorsports Lap Timer" + "</font>");
            writer.newLine();
            writer.newLine();
        }

        // Drops the last sample. The loop then stops one short of the end because entry i ends at
        // sample i+1: 5 received samples become 4, which give 3 entries (0 to 1, 1 to 2, 2 to 3).
        // 0 or 1 samples give no entries.
        if(gpsLogs.size() > 0)
            gpsLogs.remove(gpsLogs.size() - 1);

        String translation = "";
        for (int count = 0; count < gpsLogs.size() - 1; count++) {
            writer.append(String.valueOf(IdGenerator.nextId()));
            writer.newLine();
            writer.append(String.format("%s --> %s", String.valueOf(gpsLogs.get(count).getTotalTimeText()), String.valueOf(gpsLogs.get(count + 1).getTotalTimeText())));
            writer.newLine();
            // There is no default case, so for any other session type translation keeps the
            // previous entry's text, or stays empty on the first entry.
            switch (App.getSessionType()) {
                case CIRCUIT:
                    // count < 5 limits the time line to the first five entries of this call.
                    if (count < 5 && !time.equals(RaceTimer.formatLapTime(0L)))
                        translation = String.format("{\\an3}" + timeLineFormat, time) +
                                String.format(speedLineFormat, gpsLogs.get(count).getSpeed());
                    else
                        translation = String.format("{\\an3}" + speedLineFormat, gpsLogs.get(count).getSpeed());
                    break;

                case FREE:
                    translation = String.format("{\\an3}" + speedLineFormat, gpsLogs.get(count).getSpeed());
                    break;
            }

            writer.append(translation);
            writer.newLine();
            writer.newLine();

        }
        writer.close();

        App.scanMediaFiles(new String[]{path});
    }
}
