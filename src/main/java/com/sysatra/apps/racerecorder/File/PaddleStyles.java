/*
 * Maps an int value into four bands of width 25 and returns the matching KML style reference for
 * that band.
 */
package com.sysatra.apps.racerecorder.File;

public class PaddleStyles {
    /**
     * Bands are below 25, below 50, below 75, and the rest. For example, 30 gives yellow, a
     * negative value gives green and 120 gives red.
     */
    public static String lineStyleFor(int colour) {
        if (colour < 25) {
            return "#lineStyleGreen";
        }
        else if (colour < 50) {
            return "#lineStyleYellow";
        }
        else if (colour < 75) {
            return "#lineStyleOrange";
        }
        else {
            return "#lineStyleRed";
        }
    }

    /**
     * Uses the same thresholds as lineStyleFor, so the two must be changed together to keep lines
     * and paddles the same colour.
     */
    public static String paddleIdFor(int colour) {
        if (colour < 25) {
            return "#greenPaddle";
        }
        else if (colour < 50) {
            return "#yellowPaddle";
        }
        else if (colour < 75) {
            return "#orangePaddle";
        }
        else {
            return "#redPaddle";
        }
    }
}
