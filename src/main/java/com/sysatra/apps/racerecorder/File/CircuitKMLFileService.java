/*
 * Turns one lap's GPS samples into a KML file named after the lap number. onHandleIntent, called
 * on the IntentService worker thread, reads the sample list, lap number, lap time and session
 * folder name from the intent into fields. It then calls writeKmlFile, which relies on those
 * fields being set. The document gets four paddle icon styles and four line styles, then two
 * placemarks per sample: a segment joining the sample to the previous one, and a marker labelled
 * with its speed. The file is written to the GoogleEarth subfolder of the named session folder and
 * passed to the media scanner. It is recorded as the session name only while SessionState reports
 * an active session.
 */
package com.sysatra.apps.racerecorder.File;

import android.app.IntentService;
import android.content.Intent;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.GPS.SessionData;
import com.sysatra.apps.racerecorder.R;

import timing.SessionState;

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
 * Generates the KML data files that a user can load in Google Earth to see more information about their lap times.
 *
 */
public class CircuitKMLFileService extends IntentService implements Serializable {

    /**
     * Read in list order, so sample order sets both the segment order and the chain of joined
     * points.
     */
    private ArrayList<SessionData> gpsLogs;
    /**
     * Comes from getInt, which yields 0 when the LapNumber extra is absent. It appears in every
     * line placemark's name and in the file name.
     */
    private int lapNumber;
    /**
     * Shown after the timeSpoken string in each line placemark's description; every segment of the
     * lap shares it.
     */
    private String lapTime;
    /**
     * Folder name from the intent; SessionFolder uses it to decide where the output goes.
     */
    private String sessionFolder;
    private SessionFolder kmlFolder;

    /**
     * Default Constructor
     */
    public CircuitKMLFileService() {
        // The class name becomes the IntentService's worker name.
        super(CircuitKMLFileService.class.getName());
    }

    private void writeKmlFile() throws ParserConfigurationException, TransformerException {
        // Built from the folder name read in onHandleIntent, so writeKmlFile must not run before
        // that field is set.
        kmlFolder = new SessionFolder(sessionFolder);

        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();

        Element kmlRoot = document.createElement("kml");
        // The default namespace marks the output as KML 2.2.
        kmlRoot.setAttribute("xmlns", "http://www.opengis.net/kml/2.2");
        document.appendChild(kmlRoot);

        //<Document>
        Element folder = document.createElement("Document");
        // All styles and placemarks hang off this one Document element.
        kmlRoot.appendChild(folder);

        // <Style id="greenPaddle">
        Element styleElements = document.createElement("Style");
        // The four paddle styles differ only in id and icon href. The marker placemarks pick one
        // through PaddleStyles.paddleIdFor.
        styleElements.setAttribute("id", "greenPaddle");
        folder.appendChild(styleElements);
        //<IconStyle>
        Element iconStyleElements = document.createElement("IconStyle");
        styleElements.appendChild(iconStyleElements);
        //<Icon>
        Element iconElements = document.createElement("Icon");
        iconStyleElements.appendChild(iconElements);
        //<href>
        Element hrefElements = document.createElement("href");
        hrefElements
                .appendChild(document.createTextNode("http://maps.google.com/mapfiles/kml/paddle/grn-blank.png"));
        iconElements.appendChild(hrefElements);

        // <Style id="yellowPaddle">
        styleElements = document.createElement("Style");
        styleElements.setAttribute("id", "yellowPaddle");
        folder.appendChild(styleElements);
        //<IconStyle>
        iconStyleElements = document.createElement("IconStyle");
        styleElements.appendChild(iconStyleElements);
        //<Icon>
        iconElements = document.createElement("Icon");
        iconStyleElements.appendChild(iconElements);
        //<href>
        hrefElements = document.createElement("href");
        hrefElements
                .appendChild(document.createTextNode("http://maps.google.com/mapfiles/kml/paddle/ylw-blank.png"));
        iconElements.appendChild(hrefElements);

        // <Style id="orangePaddle">
        styleElements = document.createElement("Style");
        styleElements.setAttribute("id", "orangePaddle");
        folder.appendChild(styleElements);
        //<IconStyle>
        iconStyleElements = document.createElement("IconStyle");
        styleElements.appendChild(iconStyleElements);
        //<Icon>
        iconElements = document.createElement("Icon");
        iconStyleElements.appendChild(iconElements);
        //<href>
        hrefElements = document.createElement("href");
        hrefElements
                .appendChild(
                        document.createTextNode("http://maps.google.com/mapfiles/kml/paddle/orange-blank.png"));
        iconElements.appendChild(hrefElements);

        // <Style id="redPaddle">
        styleElements = document.createElement("Style");
        styleElements.setAttribute("id", "redPaddle");
        folder.appendChild(styleElements);
        //<IconStyle>
        iconStyleElements = document.createElement("IconStyle");
        styleElements.appendChild(iconStyleElements);
        //<Icon>
        iconElements = document.createElement("Icon");
        iconStyleElements.appendChild(iconElements);
        //<href>
        hrefElements = document.createElement("href");
        hrefElements
                .appendChild(document.createTextNode("http://maps.google.com/mapfiles/kml/paddle/red-blank.png"));
        iconElements.appendChild(hrefElements);

        //<Style id="lineStyleGreen">
        styleElements = document.createElement("Style");
        // Line styles use KML's aabbggrr hex order, alpha first and red last, with a 30-pixel
        // width. The segment placemarks pick one through PaddleStyles.lineStyleFor.
        styleElements.setAttribute("id", "lineStyleGreen");
        folder.appendChild(styleElements);
        //<LineStyle>
        iconStyleElements = document.createElement("LineStyle");
        styleElements.appendChild(iconStyleElements);
        Element colorSubElements = document.createElement("color");
        colorSubElements.appendChild(document.createTextNode("DD77FB53"));
        iconStyleElements.appendChild(colorSubElements);
        Element widthSubElements = document.createElement("width");
        widthSubElements.appendChild(document.createTextNode("30"));
        iconStyleElements.appendChild(widthSubElements);

        //<Style id="lineStyleYellow">
        styleElements = document.createElement("Style");
        styleElements.setAttribute("id", "lineStyleYellow");
        folder.appendChild(styleElements);
        //<LineStyle>
        iconStyleElements = document.createElement("LineStyle");
        styleElements.appendChild(iconStyleElements);
        colorSubElements = document.createElement("color");
        colorSubElements.appendChild(document.createTextNode("DD56F2FC"));
        iconStyleElements.appendChild(colorSubElements);
        widthSubElements = document.createElement("width");
        widthSubElements.appendChild(document.createTextNode("30"));
        iconStyleElements.appendChild(widthSubElements);


        //<Style id="lineStyleOrange">
        styleElements = document.createElement("Style");
        styleElements.setAttribute("id", "lineStyleOrange");
        folder.appendChild(styleElements);
        //<LineStyle>
        iconStyleElements = document.createElement("LineStyle");
        styleElements.appendChild(iconStyleElements);
        colorSubElements = document.createElement("color");
        colorSubElements.appendChild(document.createTextNode("DD56C2FF"));
        iconStyleElements.appendChild(colorSubElements);
        widthSubElements = document.createElement("width");
        widthSubElements.appendChild(document.createTextNode("30"));
        iconStyleElements.appendChild(widthSubElements);

        //<Style id="lineStyleRed">
        styleElements = document.createElement("Style");
        styleElements.setAttribute("id", "lineStyleRed");
        folder.appendChild(styleElements);
        //<LineStyle>
        iconStyleElements = document.createElement("LineStyle");
        styleElements.appendChild(iconStyleElements);
        colorSubElements = document.createElement("color");
        colorSubElements.appendChild(document.createTextNode("DD5664FC"));
        iconStyleElements.appendChild(colorSubElements);
        widthSubElements = document.createElement("width");
        widthSubElements.appendChild(document.createTextNode("30"));
        iconStyleElements.appendChild(widthSubElements);

        // Starts empty, so the first segment's coordinate text is a space followed by only the
        // first sample.
        String previousGPS = "";
        // Each pass appends two placemarks, so a 3-sample lap gives 6 placemarks after the 8
        // styles. A null list throws a NullPointerException here, which the catch blocks in
        // onHandleIntent do not handle.
        for (int i = 0; i < gpsLogs.size(); i++) {
            //<Placemark>
            Element placemarkElements = document.createElement("Placemark");
            folder.appendChild(placemarkElements);

            //<name>
            Element nameSubElements = document.createElement("name");
            // Joins the lapSpoken string and the lap number from the intent with no space between
            // them, while the description below does put a space after timeSpoken. Every line
            // placemark gets this same name, whereas the markers below use the speed of each
            // sample.
            nameSubElements
                    .appendChild(document.createTextNode(
                            App.getAppContext().getString(R.string.lapSpoken) + String.valueOf(lapNumber)));
            placemarkElements.appendChild(nameSubElements);
            //<description>
            Element descriptionSubElements = document.createElement("description");
            descriptionSubElements.appendChild(
                    document.createTextNode(App.getAppContext().getString(R.string.timeSpoken) + " " + lapTime));
            placemarkElements.appendChild(descriptionSubElements);
            //<styleUrl>
            Element styleSubElements = document.createElement("styleUrl");
            // The line style follows the speed of each sample.
            styleSubElements
                    .appendChild(
                            document
                                    .createTextNode(PaddleStyles.lineStyleFor(gpsLogs.get(i).getSpeed())));
            placemarkElements.appendChild(styleSubElements);

            //<LineString>
            Element lineStringSubElements = document.createElement("LineString");
            placemarkElements.appendChild(lineStringSubElements);
            //tessellate
            Element tessellateSubElements = document.createElement("tessellate");
            tessellateSubElements.appendChild(document.createTextNode("1"));
            lineStringSubElements.appendChild(tessellateSubElements);
            //altitudeMode
            Element altitudeModeSubElements = document.createElement("altitudeMode");
            // With relativeToGround, the third tuple value, 1, is a height in metres above the
            // terrain.
            altitudeModeSubElements.appendChild(document.createTextNode("relativeToGround"));
            lineStringSubElements.appendChild(altitudeModeSubElements);
            //Co-ordinates
            Element coordinatesSubElements = document.createElement("coordinates");
            // Tuple order is longitude, latitude, altitude, ending in the line separator. With
            // samples A and B, pass one writes " A" and pass two writes "A B".
            String currentGPS = gpsLogs.get(i).getLongitude() + "," + gpsLogs.get(i).getLatitude() + ",1" +
                    System.getProperty("line.separator");
            coordinatesSubElements.appendChild(document.createTextNode(previousGPS + " " + currentGPS));
            lineStringSubElements.appendChild(coordinatesSubElements);
            // Updated only after the segment text is built. Moving it earlier would make each
            // segment start and end at the same sample.
            previousGPS = currentGPS;

            //<Placemark>
            placemarkElements = document.createElement("Placemark");
            folder.appendChild(placemarkElements);

            //<name>
            nameSubElements = document.createElement("name");
            // The marker name is the speed value as String.valueOf renders it, so each marker is
            // labelled by its own speed.
            nameSubElements.appendChild(document.createTextNode(String.valueOf(gpsLogs.get(i).getSpeed())));
            placemarkElements.appendChild(nameSubElements);
            //<description>
            descriptionSubElements = document.createElement("description");
            // Each marker's description is the sample's own lap-time text. The line placemarks, by
            // contrast, all carry the lap time from the intent.
            descriptionSubElements
                    .appendChild(document.createTextNode(gpsLogs.get(i).getLapTimeText()));
            placemarkElements.appendChild(descriptionSubElements);
            //<styleUrl>
            styleSubElements = document.createElement("styleUrl");
            styleSubElements
                    .appendChild(document.createTextNode(PaddleStyles.paddleIdFor(gpsLogs.get(i)
                            .getSpeed())));
            placemarkElements.appendChild(styleSubElements);
            //<Point>
            Element pointSubElements = document.createElement("Point");
            placemarkElements.appendChild(pointSubElements);

            //<coordinates>
            coordinatesSubElements = document.createElement("coordinates");
            coordinatesSubElements.appendChild(
                    document.createTextNode(currentGPS));
            // Reuses the segment's end tuple, including its trailing line separator.
            pointSubElements.appendChild(coordinatesSubElements);
        }

        // Write the content into xml file
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // With no stylesheet this is an identity transform, so the DOM is serialised exactly as
        // built.
        Transformer transformer = transformerFactory.newTransformer();

        DOMSource domSource = new DOMSource(document);

        // String concatenation uses the folder object's toString() as the path prefix. The name is
        // the lap string resource followed by the number, so lap 3 gives <lap>3.kml in the
        // GoogleEarth subfolder. A second file for the same lap number in the same folder targets
        // the same path.
        String kmlFilePath =
                kmlFolder.getSubFolder("GoogleEarth") + "/" + App.getAppContext().getString(R.string
                        .lap) + String.valueOf(lapNumber)
                        + ".kml";

        File kmlFile = new File(kmlFilePath);
        // The transformer opens the file and closes it when done. A missing folder or a file that
        // cannot be created ends in a TransformerException, which onHandleIntent catches.
        StreamResult streamResult = new StreamResult(kmlFile);
        transformer.transform(domSource, streamResult);

        // The session name changes only while a session is active, and only once the file is
        // written.
        if (SessionState.getActive()) {
            SessionState.setSessionName(kmlFilePath);
        }
        // The scan runs whether or not a session is active, so the file reaches the media scanner
        // in both cases.
        App.scanMediaFiles(new String[]{kmlFilePath});
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Only the ArrayList part of this cast is checked here. Each element is checked as
            // SessionData when the loop reads it.
            gpsLogs = (ArrayList<SessionData>) intent.getExtras().getSerializable("GPSLogs");
            lapNumber = intent.getExtras().getInt("LapNumber");
            lapTime = intent.getExtras().getString("LapTime");
            // An absent sessionFolder extra gives null, which goes straight into the SessionFolder
            // constructor.
            sessionFolder = intent.getExtras().getString("sessionFolder");
            // Called last, once every field it reads has been filled from the extras.
            writeKmlFile();
        } catch (TransformerException e1) {
            e1.printStackTrace();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        }
    }
}
