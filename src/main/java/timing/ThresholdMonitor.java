/*
 * Compares readings against a stored integer threshold and a movable float reference, which
 * resetReference returns to the threshold.
 */
package timing;

public class ThresholdMonitor {
    private int threshold;
    private float reference;
    private boolean enabled = false;

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * The comparison is strict, so a residue equal to the reference gives false.
     */
    public Boolean isBelowReference(float residue) {
        return residue < reference;
    }

    // Also true whenever the monitor is enabled
    public Boolean isWithinThreshold(float value) {
        return value <= threshold || isEnabled();
    }

    public void resetReference() {
        reference = threshold;
    }

    public void setReference(float reference) {
        this.reference = reference;
    }

    /**
     * Setting the threshold also moves the reference to it, so a threshold of 20 makes the
     * reference 20.0.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
        resetReference();
    }

    public Boolean isEnabled() {
        return enabled;
    }
}
