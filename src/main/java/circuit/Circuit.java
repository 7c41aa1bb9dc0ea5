/*
 * Holds one circuit's data as plain strings: a name, a latitude and longitude for each of three
 * sector markers and the finish line, and a GPS radius. Nothing is parsed or checked here, so
 * every field is null until its setter runs. Any code that measures distances must convert the
 * text to numbers itself and cope with values that do not parse.
 */
package circuit;

/**
 * One circuit of the library: its name, the three sector markers, the finish line and the GPS
 * radius, all kept as the text read from the library row.
 */
public class Circuit {
    private String name;
    private String sector1Latitude;
    private String sector1Longitude;
    private String sector2Latitude;
    private String sector2Longitude;
    private String sector3Latitude;
    private String sector3Longitude;
    private String finishLatitude;
    private String finishLongitude;
    /**
     * Kept as text like the coordinates; no unit is recorded with it, so its meaning lies with the
     * code that reads it.
     */
    private String radius;

    public String getName() { return name; }
    public String getSector1Latitude() { return sector1Latitude; }
    public String getSector1Longitude() { return sector1Longitude; }
    public String getSector2Latitude() { return sector2Latitude; }
    public String getSector2Longitude() { return sector2Longitude; }
    public String getSector3Latitude() { return sector3Latitude; }
    public String getSector3Longitude() { return sector3Longitude; }
    public String getFinishLatitude() { return finishLatitude; }
    public String getFinishLongitude() { return finishLongitude; }
    public String getRadius() { return radius; }

    public void setName(String name) { this.name = name; }
    public void setSector1Latitude(String sector1Latitude) { this.sector1Latitude = sector1Latitude; }
    public void setSector1Longitude(String sector1Longitude) { this.sector1Longitude = sector1Longitude; }
    public void setSector2Latitude(String sector2Latitude) { this.sector2Latitude = sector2Latitude; }
    public void setSector2Longitude(String sector2Longitude) { this.sector2Longitude = sector2Longitude; }
    public void setSector3Latitude(String sector3Latitude) { this.sector3Latitude = sector3Latitude; }
    public void setSector3Longitude(String sector3Longitude) { this.sector3Longitude = sector3Longitude; }
    public void setFinishLatitude(String finishLatitude) { this.finishLatitude = finishLatitude; }
    public void setFinishLongitude(String finishLongitude) { this.finishLongitude = finishLongitude; }
    public void setRadius(String radius) { this.radius = radius; }
}
