/*
 * Holds one recorded GPS sample: mostly display strings already formatted by the caller, plus raw
 * latitude, longitude, speed and two times. It is Serializable so that a list of samples can
 * travel as an Intent extra to the export services. Only the total and lap times are stored as raw
 * longs, and RaceTimer turns them into text each time they are read. Text fields and their numeric
 * counterparts are set independently, so setting one never updates the other.
 */
package com.sysatra.apps.racerecorder.GPS;

import app.timing.RaceTimer;

import java.io.Serializable;

public class SessionData implements Serializable {
    private String lapElapsedText;
    private String timeOfDay;
    private String headingText;
    private String heightText;
    private String latitudeText;
    private String longitudeText;
    private String verticalVelocityText;
    private String speedText;
    /**
     * The numeric coordinates sit beside latitudeText and longitudeText, and nothing keeps the two
     * forms in step.
     */
    private double latitude;
    private double longitude;
    private long totalTime;
    /**
     * Whole-number speed, separate from the preformatted speedText.
     */
    private int speed;
    private long lapTime;

    /**
     * Only the lap time is cleared; the speed and total time keep their values.
     */
    public void resetLapTime() {
        lapTime = 0;
    }

    public String getLapElapsedText() { return lapElapsedText; }
    public String getTimeOfDay() { return timeOfDay; }
    public String getHeadingText() { return headingText; }
    public String getHeightText() { return heightText; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getSpeed() { return speed; }
    public String getTotalTimeText() {
        // Formatted on every call, in the form RaceTimer.formatSrtTime gives for subtitle
        // timestamps.
        return RaceTimer.formatSrtTime(totalTime);
    }
    public String getLapTimeText() {
        // After resetLapTime this formats zero, so it reflects only laps timed since the reset.
        return RaceTimer.formatLapTime(lapTime);
    }
    public String getLatitudeText() { return latitudeText; }
    public String getLongitudeText() { return longitudeText;  }
    public String getSpeedText() { return speedText; }
    public String getVerticalVelocityText() { return verticalVelocityText; }

    public void setLapElapsedText(String lapElapsedText) { this.lapElapsedText = lapElapsedText; }
    public void setTimeOfDay(String timeOfDay) { this.timeOfDay = timeOfDay; }
    public void setHeadingText(String headingText) { this.headingText = headingText; }
    public void setHeightText(String heightText) { this.heightText = heightText; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setTotalTime(long totalTime) { this.totalTime = totalTime; }
    public void setSpeed(int speed) { this.speed = speed; }
    public void setLapTime(long lapTime) { this.lapTime = lapTime; }
    public void setLatitudeText(String latitudeText) { this.latitudeText = latitudeText; }
    public void setLongitudeText(String longitudeText) { this.longitudeText = longitudeText; }
    public void setSpeedText(String speedText) { this.speedText = speedText; }
    public void setVerticalVelocityText(String verticalVelocityText) { this.verticalVelocityText = verticalVelocityText; }
}
