package com.sysatra.apps.racerecorder.GPS;

import app.timing.RaceTimer;

import java.io.Serializable;

/**
 * Serializable so lists of these can travel as intent extras. A new field must also be
 * Serializable or marked transient. No serialVersionUID is declared, so changing the fields
 * changes the computed one.
 */
public class SessionData implements Serializable {
    private String title;
    private String name;
    private String speedText;
    private String distanceText;
    private String startTimeText;
    private String bestLapText;
    private String notes;
    private String label;
    private double latitude;
    private double longitude;
    /**
     * totalTime and lapTime are kept as raw longs and formatted by RaceTimer on each getter call.
     * The other time values are stored already as text.
     */
    private long totalTime;
    private int lapNumber;
    private long lapTime;

    /**
     * Only the lap time is cleared; the lap number and total time keep their values.
     */
    public void resetLapTime() {
        lapTime = 0;
    }

    public String getTitle() { return title; }
    public String getName() { return name; }
    public String getSpeedText() { return speedText; }
    public String getDistanceText() { return distanceText; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getLapNumber() { return lapNumber; }
    public String getTotalTimeText() {
        return RaceTimer.formatSrtTime(totalTime);
    }
    public String getLapTimeText() {
        return RaceTimer.formatLapTime(lapTime);
    }
    public String getStartTimeText() { return startTimeText; }
    public String getBestLapText() { return bestLapText;  }
    public String getLabel() { return label; }
    public String getNotes() { return notes; }

    public void setTitle(String title) { this.title = title; }
    public void setName(String name) { this.name = name; }
    public void setSpeedText(String speedText) { this.speedText = speedText; }
    public void setDistanceText(String distanceText) { this.distanceText = distanceText; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setTotalTime(long totalTime) { this.totalTime = totalTime; }
    public void setLapNumber(int lapNumber) { this.lapNumber = lapNumber; }
    public void setLapTime(long lapTime) { this.lapTime = lapTime; }
    public void setStartTimeText(String startTimeText) { this.startTimeText = startTimeText; }
    public void setBestLapText(String bestLapText) { this.bestLapText = bestLapText; }
    public void setLabel(String label) { this.label = label; }
    public void setNotes(String notes) { this.notes = notes; }
}
