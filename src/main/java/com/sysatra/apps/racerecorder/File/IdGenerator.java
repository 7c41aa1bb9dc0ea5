/*
 * Hands out ids 1, 2, 3 and so on from one static counter shared by the whole process.
 */
package com.sysatra.apps.racerecorder.File;

public class IdGenerator {
    private static int counter = 1;

    public static int nextId() {
        return counter++;
    }
}
