/*
 * Works out and creates the directories for a session's telemetry under the public Downloads
 * folder. The no-argument constructor builds a fresh path from the current session type and the
 * date stamps but creates only the root. The session directory itself is then made lazily, on the
 * first getSubFolder call. The path constructor reuses a given path and creates that directory at
 * once.
 */
package com.sysatra.apps.racerecorder.File;

import android.os.Environment;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

import app.timing.RaceTimer;

import java.io.File;

public class SessionFolder {
    private String sessionPath;
    private File sessionDir = null;

    public SessionFolder() {
        // The subfolder is appended to the DIRECTORY_DOWNLOADS name, so the root is
        // Downloads/RaceRecorderTelemetryData.
        File telemetryRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
                + "/RaceRecorderTelemetryData");
        createRootDir(telemetryRoot);
        buildSessionPath(telemetryRoot);
    }

    public SessionFolder(String sessionPath) {
        this.sessionPath = sessionPath;
        createSessionDir();
    }

    private void buildSessionPath(File telemetryRoot) {
        /*  Generates a session directory path formatted as:
         *  <root>/<sessionTypeName>/<dateStamp>/<dateTimeStamp>
         */
        String sessionType;
        switch(App.getSessionType()) {
            case CIRCUIT: sessionType = App.getAppContext().getString(R.string.buttonLabelCircuitTiming); break;
            case FREE: sessionType = App.getAppContext().getString(R.string.buttonLabelFreeTiming); break;
            case ACCELERATION: sessionType = App.getAppContext().getString(R.string.buttonLabelAcceleration); break;
            // With an empty name the path contains "//", which java.io.File collapses, so the date
            // folders sit directly under the root.
            default: sessionType = ""; break;
        }
        sessionPath = telemetryRoot.getPath() + "/" +
                sessionType + "/" +
                RaceTimer.getDateStamp() + "/" +
                RaceTimer.getDateTimeStamp();
    }

    private void createRootDir(File telemetryRoot) {
        if (!telemetryRoot.isDirectory()) {
            telemetryRoot.mkdirs();
        }
    }

    private void createSessionDir() {
        sessionDir = new File(sessionPath);
        if (!sessionDir.isDirectory()) {
            sessionDir.mkdirs();
        }
    }

    public File getSubFolder(String subFolder) {
        // The directory is null here only after the no-argument constructor, which sets the path
        // without creating it.
        if (sessionDir==null) {
            createSessionDir();
        }
        // For example, "kml" gives <sessionPath>/kml, created if absent and returned either way.
        File subFolderDir = new File(sessionDir.getPath() + "/" + subFolder);
        if (!subFolderDir.isDirectory()) {
            subFolderDir.mkdirs();
        }
        return subFolderDir;
    }

    public String getSessionPath() { return sessionPath; }
}
