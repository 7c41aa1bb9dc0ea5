/*
 * Writes a one-page HTML summary of a session. The best lap, the four best sector times, the
 * potential lap and the top speed arrive as intent extras; onHandleIntent stores them in fields,
 * and writeHtmlFile places them in a table. Each intent rebuilds the page from scratch, so the
 * file shows the values of the most recent intent. The finished path is then passed to
 * App.scanMediaFiles.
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

public class HTMLFileService extends IntentService implements Serializable {

    /**
     * These are display strings formatted by the sender and written into the page as they are.
     * topSpeed is the only number and is printed with Java's default int formatting.
     */
    private String bestLap, bestSector1Time, bestSector2Time, bestSector3Time, bestSector4Time, potentialLap;
    private int topSpeed;
    /**
     * The folder name from the intent, turned into a SessionFolder on each write.
     */
    private String sessionFolder;
    private SessionFolder storage;

    public HTMLFileService(){
        super(HTMLFileService.class.getName());
    }

    /**
     * Runs on the IntentService worker thread. Only IOException is caught; runtime exceptions
     * propagate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            sessionFolder = intent.getExtras().getString("sessionFolder");
            bestLap = intent.getExtras().getString("bestLap");
            bestSector1Time = intent.getExtras().getString("bestSector1Time");
            bestSector2Time = intent.getExtras().getString("bestSector2Time");
            bestSector3Time = intent.getExtras().getString("bestSector3Time");
            bestSector4Time = intent.getExtras().getString("bestSector4Time");
            potentialLap = intent.getExtras().getString("potentialLap");
            topSpeed = intent.getExtras().getInt("topSpeed");

            writeHtmlFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeHtmlFile() throws IOException {
        storage = new SessionFolder(sessionFolder);
        // The sessionFolder string resource is used twice, as the subfolder name and as the file's
        // base name, with .htm appended.
        String path = storage.getSubFolder(App.getAppContext().getString(R.string.sessionFolder)) + "/" + App.getAppContext().getString(R.string.sessionFolder) + ".htm";
        File file = new File(path);
        // Removing the old page first is what makes this a replacement. The writer below opens in
        // append mode, which would otherwise add a second page after the first.
        if (file.exists()) {
            file.delete();
        }
        FileWriter htmlWriter = new FileWriter(path, true);

        // The fixed page head, styling and footer banner are written before any session values.
        // The page refers to its stylesheet and script files by remote address, so a viewer needs
        // network access for that styling.
        htmlWriter.append("<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "  <title>RaceRecorder: Motorsports Lap Timer</title>\n" +
                "  <meta charset=\"utf-8\">\n" +
                "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                "  <link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/css/bootstrap.min.css\">\n" +
                "  <script src=\"https://ajax.googleapis.com/ajax/libs/jquery/3.2.1/jquery.min.js\"></script>\n" +
                "  <script src=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/js/bootstrap.min.js\"></script>\n" +
                "  <style>    \n" +
                "    footer {\n" +
                "      background-color: #FD4A35;\n" +
                "      color: #FDFDFD;\n" +
                "      padding: 15px;\n" +
                "    }\n" +
                "    \n" +
                "    @media screen and (max-width: 767px) {\n" +
                "      .sidenav {\n" +
                "        height: auto;\n" +
                "        padding: 15px;\n" +
                "      }\n" +
                "      .row.content {height:auto;} \n" +
                "    }\n" +
                "  </style>\n" +
                "</head>\n" +
                "\n" +
                "<body>\n" +
                "  \n" +
                "<div class=\"container-fluid text-center\">    \n" +
                "  <div class=\"row content\">\n" +
                "    <div class=\"col-sm-8 text-left\"> \n" +
                "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\n" +
                "<style>\n" +
                "     div#banner { \n" +
                "       position: absolute; \n" +
                "       top: 0; \n" +
                "       left: 0; \n" +
                "       background-color: #DDEEEE; \n" +
                "       width: 100%; \n" +
                "     }\n" +
                "     div#banner-content { \n" +
                "       width: 800px; \n" +
                "       margin: 0 auto; \n" +
                "       padding: 10px; \n" +
                "       border: 1px solid #000;\n" +
                "     }\n" +
                "\n" +
                "table {\n" +
                "    font-family: arial, sans-serif;\n" +
                "    border-collapse: collapse;\n" +
                "    width: 100%;\n" +
                "}\n" +
                "\n" +
                "td, th {\n" +
                "    border: 1px solid #FFFFFF;\n" +
                "    text-align: left;\n" +
                "    padding: 8px;\n" +
                "}\n" +
                "\n" +
                "tr:nth-child(even) {\n" +
                "    background-color: #DDDDDD\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +
                "\n" +
                "<footer margin-bottom: 0px;>\n" +
                "  <p> <font size=\"4\" style=\"font-family:'Century Gothic'\"><b><i>RaceRecorder<i></b>: Motorsport Lap Timer</p>\n" +
                "</footer>");

        // Builds the results table in one string: a heading from tutorialSessionResultsTitle, then
        // seven rows, each pairing a localized label with one value. String concatenation prints a
        // missing extra as the text null, and a top speed of 187 appears as 187 in the last row.
        htmlWriter.append("<body><h2><b><i>" + App.getAppContext().getString(R.string.tutorialSessionResultsTitle) + "</i></b></h2><table><tr><td>" + App.getAppContext().getString(R.string.bestTimeUI) + "</td><td>" + bestLap +
                "</tr><tr><td>" + App.getAppContext().getString(R.string.bestSector1) + "</td><td>" + bestSector1Time +
                "</tr><tr><td>" + App.getAppContext().getString(R.string.bestSector2) + "</td><td>" + bestSector2Time +
                "</tr><tr><td>" + App.getAppContext().getString(R.string.bestSector3) + "</td><td>" + bestSector3Time +
                "</tr><tr><td>" + App.getAppContext().getString(R.string.bestSector4) + "</td><td>" + bestSector4Time +
                "</tr><tr><td>" + App.getAppContext().getString(R.string.potentialLap) + "</td><td>" + potentialLap +
                "</tr><tr><td>" + App.getAppContext().getString(R.string.topSpeedUI) + "</td><td>" + topSpeed +
                "</tr></br></body></html></div></div></body></html>");
        // This is reached only when every append succeeded. An IOException here or above ends the
        // method before the scan, and onHandleIntent prints it.
        htmlWriter.flush();
        htmlWriter.close();

        App.scanMediaFiles(new String[]{path});
    }
}
