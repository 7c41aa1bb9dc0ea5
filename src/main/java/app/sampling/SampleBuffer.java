/*
 * Holds integer samples in a list pre-sized for 50 entries; getSamples hands out the live list, so
 * callers fill it directly and clear empties it.
 */
package app.sampling;

import java.util.ArrayList;

public class SampleBuffer {

    private final ArrayList<Integer> samples;
    private final ArrayList<Integer> values;

    public SampleBuffer() {
        samples = new ArrayList<>(50);
        values = new ArrayList<>(50);
    }

    public void clear() {
        values.clear();
        samples.clear();
    }

    public ArrayList<Integer> getSamples() {
        return samples;
    }
}
