/*
 * Builds a KML track of a free session over several intents, each carrying one batch of GPS
 * samples. onHandleIntent copies the extras into fields and calls writeKmlFile, which appends to a
 * file named after the title. The style header is written only while the file is empty, each
 * sample adds a line segment and a point marker, and the closing tags are written only when the
 * finalise flag is set. A finished file therefore needs every batch sent under one title, with the
 * flag set on the last batch only; that batch also records the file path as the session name.
 */
package com.sysatra.apps.racerecorder.File;

import android.app.IntentService;
import android.content.Intent;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.GPS.SessionData;
import com.sysatra.apps.racerecorder.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import timing.SessionState;

public class FreeKMLFileService extends IntentService implements Serializable {

    private String title;
    private String time;
    private ArrayList<SessionData> gpsLogs;
    private boolean finalise;
    private String sessionFolder;
    private SessionFolder storage;

    public FreeKMLFileService(){
        super(FreeKMLFileService.class.getName());
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time, so two intents never
     * write the fields below at once. Only IOException is caught; runtime exceptions such as a
     * missing extras bundle are not.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            title = intent.getExtras().getString("kmlTitle_FreeRecord");
            time = intent.getExtras().getString("time");
            gpsLogs = (ArrayList<SessionData>) intent.getExtras().getSerializable("GPSLogs");
            finalise = intent.getExtras().getBoolean("finaliseKMLFile");
            sessionFolder = intent.getExtras().getString("sessionFolder");

            writeKmlFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeKmlFile() throws IOException {
        // A new SessionFolder is made on each call from the folder name in the current intent.
        storage = new SessionFolder(sessionFolder);
        // The same title always maps to the same file, which is what lets later batches extend it.
        String path = storage.getSubFolder("GoogleEarth") + "/"+title+".kml";
        File file = new File(path);
        // The writer opens in append mode, so earlier batches stay. Opening also creates a missing
        // file, so the length check below sees 0 for a new file.
        BufferedWriter kmlLogFile = new BufferedWriter(new FileWriter(file, true));

        // The header is written only to an empty file, and it leaves the Document and kml elements
        // open for later batches to fill.
        if(file.length() == 0) {
            // KML File Header
            kmlLogFile.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n" +
                    "    <Document>\n" +
                    "        <Style id=\"greenPaddle\">\n" +
                    "            <IconStyle>\n" +
                    "                <Icon>\n" +
                    "                    <href>http://maps.google.com/mapfiles/kml/paddle/grn-blank.png</href>\n" +
                    "                </Icon>\n" +
                    "            </IconStyle>\n" +
                    "        </Style>\n" +
                    "        <Style id=\"yellowPaddle\">\n" +
                    "            <IconStyle>\n" +
                    "                <Icon>\n" +
                    "                    <href>http://maps.google.com/mapfiles/kml/paddle/ylw-blank.png</href>\n" +
                    "                </Icon>\n" +
                    "            </IconStyle>\n" +
                    "        </Style>\n" +
                    "        <Style id=\"orangePaddle\">\n" +
                    "            <IconStyle>\n" +
                    "                <Icon>\n" +
                    "                    <href>http://maps.google.com/mapfiles/kml/paddle/orange-blank.png</href>\n" +
                    "                </Icon>\n" +
                    "            </IconStyle>\n" +
                    "        </Style>\n" +
                    "        <Style id=\"redPaddle\">\n" +
                    "            <IconStyle>\n" +
                    "                <Icon>\n" +
                    "                    <href>http://maps.google.com/mapfiles/kml/paddle/red-blank.png</href>\n" +
                    "                </Icon>\n" +
                    "            </IconStyle>\n" +
                    "        </Style>\n" +
                    "        <Style id=\"lineStyleGreen\">\n" +
                    "            <LineStyle>\n" +
                    "                <color>DD77FB53</color>\n" +
                    "                <width>30</width>\n" +
                    "            </LineStyle>\n" +
                    "        </Style>\n" +
                    "        <Style id=\"lineStyleYellow\">\n" +
                    "            <LineStyle>\n" +
                    "                <color>DD56F2FC</color>\n" +
                    "                <width>30</width>\n" +
                    "            </LineStyle>\n" +
                    "        </Style>\n" +
                    "        <Style id=\"lineStyleOrange\">\n" +
                    "            <LineStyle>\n" +
                    "                <color>DD56C2FF</color>\n" +
                    "                <width>30</width>\n" +
                    "            </LineStyle>\n" +
                    "        </Style>\n" +
                    "        <Style id=\"lineStyleRed\">\n" +
                    "            <LineStyle>\n" +
                    "                <color>DD5664FC</color>\n" +
                    "                <width>30</width>\n" +
                    "            </LineStyle>\n" +
                    "        </Style>");

            kmlLogFile.newLine();
        }

        // Write the session details
        String startCoordinates = "";
        String endCoordinates;
        // Each sample yields two placemarks. One is a line segment from the previous sample in
        // this batch to this one, with its style chosen by PaddleStyles from the sample's speed.
        // The other is a marker at the sample, named with its speed and described with its lap
        // time text. For samples A, B and C the segments are (A), (A to B) and (B to C).
        for(int i=0; i < gpsLogs.size(); i++) {
            // KML orders coordinates as longitude, latitude, altitude, and the altitude is fixed
            // at 1 relative to the ground. The trailing line separator keeps each point on its own
            // line inside the coordinates element.
            endCoordinates = gpsLogs.get(i).getLongitude() + "," + gpsLogs.get(i).getLatitude() + ",1" + System.getProperty("line.separator");

            // Write line
            kmlLogFile.append(String.format("<Placemark>\n<name>%s</name>\n<description>%s</description>\n" +
                            "<styleUrl>%s</styleUrl>\n<LineString>\n" +
                            "<tessellate>1</tessellate>\n" +
                            "<altitudeMode>relativeToGround</altitudeMode>\n" +
                            "<coordinates>%s</coordinates>\n" +
                            "</LineString>\n</Placemark>",
                    title, App.getAppContext().getString(R.string.timeSpoken) + " " + time,
                    PaddleStyles.lineStyleFor(gpsLogs.get(i).getSpeed()), startCoordinates + " " + endCoordinates));
            kmlLogFile.newLine();
            // Write paddle
            kmlLogFile.append(String.format("<Placemark>\n<name>%s</name>\n<description>%s</description>\n" +
                            "<styleUrl>%s</styleUrl>\n<Point>\n" +
                            "<coordinates>%s</coordinates>\n" +
                            "</Point>\n</Placemark>",
                    String.valueOf(gpsLogs.get(i).getSpeed()), gpsLogs.get(i).getLapTimeText(),
                    PaddleStyles.paddleIdFor(gpsLogs.get(i).getSpeed()), endCoordinates));
            // Carries this point forward as the start of the next segment. The value starts empty
            // on every call, so the first segment of each batch holds a single point.
            startCoordinates = endCoordinates;
        }

        // Without the flag the file stays open-ended, so a later batch can append more placemarks.
        if(finalise){
            // Write to KML File Footer
            kmlLogFile.newLine();
            kmlLogFile.append("</Document>\n" +
                    "</kml>");
        }
        kmlLogFile.close();
        // This is set only after close, so the recorded path names a complete file.
        if(finalise)
            SessionState.setSessionName(path);

        // Called for every batch, finished or not, with the path of the file just written.
        App.scanMediaFiles(new String[]{path});
    }
}
