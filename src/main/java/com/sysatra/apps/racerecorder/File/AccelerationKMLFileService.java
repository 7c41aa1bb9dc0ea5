/*
 * Builds a KML document from a recorded list of GPS samples and saves it for viewing in Google
 * Earth. onHandleIntent runs on the IntentService worker thread. It copies the title, elapsed time
 * and sample list from the intent extras into fields, and only then calls writeKmlFile, which
 * reads those fields. writeKmlFile declares four paddle icon styles and four coloured line styles.
 * It then emits two placemarks per sample: a line segment from the previous sample, and a point
 * marker styled by speed. The file goes into the GoogleEarth subfolder of a new SessionFolder
 * under a timestamp name; the path then becomes the session name and is handed to the media
 * scanner.
 */
package com.sysatra.apps.racerecorder.File;

import android.app.IntentService;
import android.content.Intent;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.GPS.SessionData;
import com.sysatra.apps.racerecorder.R;

import timing.SessionState;
import app.timing.RaceTimer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates the KML data files that a user can load in Google Earth to see more information about their 0-60, 0-100,
 * etc.
 *
 */
public class AccelerationKMLFileService extends IntentService implements Serializable {

    /**
     * Filled by onHandleIntent from the GPSLogs extra. writeKmlFile walks the list in order, so
     * list order is the order of the drawn track.
     */
    private ArrayList<SessionData> gpsLogs;
    /**
     * Name text of every line placemark; it is the same for all samples.
     */
    private String kmlTitle;
    /**
     * Appended after the timeSpoken string in every line placemark's description.
     */
    private String elapsedTime;
    /**
     * Created fresh in writeKmlFile with no argument. The circuit service instead builds it from a
     * folder name carried in the intent.
     */
    private SessionFolder kmlFolder;
    /**
     * Default constructor
     */
    public AccelerationKMLFileService() {
        // IntentService uses this name for its worker thread.
        super(AccelerationKMLFileService.class.getName());
    }

    private void writeKmlFile() throws ParserConfigurationException, TransformerException {
        kmlFolder = new SessionFolder();

        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();

        Element kmlRoot = document.createElement("kml");
        // Declares the document as KML 2.2 through the default namespace attribute.
        kmlRoot.setAttribute("xmlns", "http://www.opengis.net/kml/2.2");
        document.appendChild(kmlRoot);

        // Every style and placemark is appended to this single Document element, not to the root.
        Element folder = document.createElement("Document");
        kmlRoot.appendChild(folder);

        //<Style id="greenPaddle">
        Element styleElement = document.createElement("Style");
        // The paddle styles give the point markers their icon. The styleUrl text returned by
        // PaddleStyles.paddleIdFor has to reference one of these ids to take effect.
        styleElement.setAttribute("id", "greenPaddle");
        folder.appendChild(styleElement);
        //<IconStyle>
        Element iconElement = document.createElement("IconStyle");
        styleElement.appendChild(iconElement);
        //<Icon>
        Element iconSubElement = document.createElement("Icon");
        iconElement.appendChild(iconSubElement);
        //<href>
        Element hrefElement = document.createElement("href");
        hrefElement
                .appendChild(document.createTextNode("http://maps.google.com/mapfiles/kml/paddle/grn-blank.png"));
        iconSubElement.appendChild(hrefElement);

        //<Style id="yellowPaddle">
        styleElement = document.createElement("Style");
        styleElement.setAttribute("id", "yellowPaddle");
        folder.appendChild(styleElement);
        //<IconStyle>
        iconElement = document.createElement("IconStyle");
        styleElement.appendChild(iconElement);
        //<Icon>
        iconSubElement = document.createElement("Icon");
        iconElement.appendChild(iconSubElement);
        //<href>
        hrefElement = document.createElement("href");
        hrefElement
                .appendChild(document.createTextNode("http://maps.google.com/mapfiles/kml/paddle/ylw-blank.png"));
        iconSubElement.appendChild(hrefElement);

        //<Style id="orangePaddle">
        styleElement = document.createElement("Style");
        styleElement.setAttribute("id", "orangePaddle");
        folder.appendChild(styleElement);
        //<IconStyle>
        iconElement = document.createElement("IconStyle");
        styleElement.appendChild(iconElement);
        //<Icon>
        iconSubElement = document.createElement("Icon");
        iconElement.appendChild(iconSubElement);
        //<href>
        hrefElement = document.createElement("href");
        hrefElement
                .appendChild(document.createTextNode("http://maps.google.com/mapfiles/kml/paddle/orange-blank.png"));
        iconSubElement.appendChild(hrefElement);

        //<Style id="redPaddle">
        styleElement = document.createElement("Style");
        styleElement.setAttribute("id", "redPaddle");
        folder.appendChild(styleElement);
        //<IconStyle>
        iconElement = document.createElement("IconStyle");
        styleElement.appendChild(iconElement);
        //<Icon>
        iconSubElement = document.createElement("Icon");
        iconElement.appendChild(iconSubElement);
        //<href>
        hrefElement = document.createElement("href");
        hrefElement
                .appendChild(document.createTextNode("http://maps.google.com/mapfiles/kml/paddle/red-blank.png"));
        iconSubElement.appendChild(hrefElement);

        //<Style id="lineStyleGreen">
        styleElement = document.createElement("Style");
        // KML writes colours as aabbggrr hex, with alpha first and red last, so these strings are
        // not in RGB order. The width is the line width in pixels.
        styleElement.setAttribute("id", "lineStyleGreen");
        folder.appendChild(styleElement);
        //<LineStyle>
        iconElement = document.createElement("LineStyle");
        styleElement.appendChild(iconElement);
        Element colorElement = document.createElement("color");
        colorElement.appendChild(document.createTextNode("DD77FB53"));
        iconElement.appendChild(colorElement);
        Element widthElement = document.createElement("width");
        widthElement.appendChild(document.createTextNode("30"));
        iconElement.appendChild(widthElement);

        //<Style id="lineStyleYellow">
        styleElement = document.createElement("Style");
        styleElement.setAttribute("id", "lineStyleYellow");
        folder.appendChild(styleElement);
        //<LineStyle>
        iconElement = document.createElement("LineStyle");
        styleElement.appendChild(iconElement);
        colorElement = document.createElement("color");
        colorElement.appendChild(document.createTextNode("DD56F2FC"));
        iconElement.appendChild(colorElement);
        widthElement = document.createElement("width");
        widthElement.appendChild(document.createTextNode("30"));
        iconElement.appendChild(widthElement);

        //<Style id="lineStyleOrange">
        styleElement = document.createElement("Style");
        styleElement.setAttribute("id", "lineStyleOrange");
        folder.appendChild(styleElement);
        //<LineStyle>
        iconElement = document.createElement("LineStyle");
        styleElement.appendChild(iconElement);
        colorElement = document.createElement("color");
        colorElement.appendChild(document.createTextNode("DD56C2FF"));
        iconElement.appendChild(colorElement);
        widthElement = document.createElement("width");
        widthElement.appendChild(document.createTextNode("30"));
        iconElement.appendChild(widthElement);

        //<Style id="lineStyleRed">
        styleElement = document.createElement("Style");
        styleElement.setAttribute("id", "lineStyleRed");
        folder.appendChild(styleElement);
        //<LineStyle>
        iconElement = document.createElement("LineStyle");
        styleElement.appendChild(iconElement);
        colorElement = document.createElement("color");
        colorElement.appendChild(document.createTextNode("DD5664FC"));
        iconElement.appendChild(colorElement);
        widthElement = document.createElement("width");
        widthElement.appendChild(document.createTextNode("30"));
        iconElement.appendChild(widthElement);

        // Holds the previous sample's coordinate text so each segment joins two samples. It starts
        // empty, so the first segment holds only the first point.
        String previousGPS = "";
        // Each sample adds two placemarks, a line and a point, so n samples give 2n placemarks
        // after the eight styles. An empty list writes a file with styles only. A null list throws
        // a NullPointerException here, which onHandleIntent does not catch.
        for (int i = 0; i < gpsLogs.size(); i++) {
            //<Placemark>
            Element placemarkElement = document.createElement("Placemark");
            folder.appendChild(placemarkElement);

            Element nameElement = document.createElement("name");
            nameElement.appendChild(document.createTextNode(kmlTitle));
            placemarkElement.appendChild(nameElement);
            Element descriptionElement = document.createElement("description");
            descriptionElement.appendChild(
                    document.createTextNode(App.getAppContext().getString(R.string.timeSpoken) + " " + elapsedTime));
            placemarkElement.appendChild(descriptionElement);

            Element styleUrlElement = document.createElement("styleUrl");
            // The line style follows the speed of each sample.
            styleUrlElement.appendChild(document.createTextNode(PaddleStyles.lineStyleFor(gpsLogs.get(i)
                    .getSpeed())));
            placemarkElement.appendChild(styleUrlElement);

            Element lineStringElement = document.createElement("LineString");
            placemarkElement.appendChild(lineStringElement);

            Element tesselateElement = document.createElement("tessellate");
            tesselateElement.appendChild(document.createTextNode("1"));
            lineStringElement.appendChild(tesselateElement);

            // relativeToGround together with the third coordinate value, 1, places each point one
            // metre above the terrain.
            Element altitudeElement = document.createElement("altitudeMode");
            altitudeElement.appendChild(document.createTextNode("relativeToGround"));
            lineStringElement.appendChild(altitudeElement);

            Element coordinatesElement = document.createElement("coordinates");
            // Coordinates are longitude first, then latitude, then altitude, and each tuple ends
            // in the platform line separator. With samples A and B, i=0 writes " A" and i=1 writes
            // "A B", since KML separates tuples by whitespace.
            String currentGPS = gpsLogs.get(i).getLongitude() + "," + gpsLogs.get(i).getLatitude() + ",1" + System
                    .getProperty("line.separator");
            coordinatesElement.appendChild(document.createTextNode(previousGPS + " " + currentGPS));
            lineStringElement.appendChild(coordinatesElement);
            // Must come after the segment text is built, or the segment would join the sample to
            // itself.
            previousGPS = currentGPS;

            //<Placemark>
            placemarkElement = document.createElement("Placemark");
            folder.appendChild(placemarkElement);

            //<name>
            nameElement = document.createElement("name");
            // The marker's name is the raw speed value as String.valueOf prints it.
            nameElement.appendChild(document.createTextNode(String.valueOf(gpsLogs.get(i).getSpeed())));
            placemarkElement.appendChild(nameElement);
            //<description>
            descriptionElement = document.createElement("description");
            // The marker's description is the sample's own lap-time text, not the elapsed time
            // from the intent.
            descriptionElement.appendChild(document.createTextNode(gpsLogs.get(i).getLapTimeText()));
            placemarkElement.appendChild(descriptionElement);
            //<styleUrl>
            styleUrlElement = document.createElement("styleUrl");
            styleUrlElement.appendChild(document.createTextNode(PaddleStyles.paddleIdFor(gpsLogs.get(i)
                    .getSpeed())));
            placemarkElement.appendChild(styleUrlElement);
            //<Point>
            Element positionElement = document.createElement("Point");
            placemarkElement.appendChild(positionElement);

            //<coordinates>
            coordinatesElement = document.createElement("coordinates");
            coordinatesElement.appendChild(
                    document.createTextNode(currentGPS));
            // The point reuses the tuple just built, trailing line separator included.
            positionElement.appendChild(coordinatesElement);
        }

        // Write the content into xml file
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // With no stylesheet, the transformer copies the DOM tree to the output unchanged.
        Transformer transformer = transformerFactory.newTransformer();

        DOMSource domSource = new DOMSource(document);

        // The file sits in the GoogleEarth subfolder and is named by the timestamp plus .kml, for
        // example <folder>/<stamp>.kml.
        final String googleEarthSafeFolder = kmlFolder.getSubFolder("GoogleEarth").getPath();
        final String timeStamp = RaceTimer.getDateTimeStamp();
        final String kmlFilePath =
                googleEarthSafeFolder + "/" + timeStamp + ".kml";

        StreamResult streamResult = new StreamResult(new File(kmlFilePath));
        // A folder that does not exist or a file that cannot be opened surfaces here as a
        // TransformerException.
        transformer.transform(domSource, streamResult);

        // Reached only after a successful write, so the session name and the scan only ever name
        // a written file.
        SessionState.setSessionName(kmlFilePath);
        App.scanMediaFiles(new String[]{kmlFilePath});
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getExtras() returns null when the intent has no extras, and the chained call then
            // throws. An absent key gives a null string, which prints as "null" where elapsedTime
            // is concatenated into descriptions.
            kmlTitle = intent.getExtras().getString("kmlTitle_0toX");
            elapsedTime = intent.getExtras().getString("time");
            // This cast checks only that the object is an ArrayList. The SessionData element type
            // is checked when the loop reads each element.
            gpsLogs = (ArrayList<SessionData>) intent.getExtras().getSerializable("GPSLogs");
            // Runs after all three fields are set, because writeKmlFile reads them.
            writeKmlFile();
        } catch (TransformerException e1) {
            e1.printStackTrace();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        }

    }

}
