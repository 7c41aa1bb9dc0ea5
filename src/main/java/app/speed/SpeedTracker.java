/*
 * Converts raw speeds in metres per second into whole MPH or KPH values and tracks the current,
 * previous, peak and summed speeds across successive samples. Callers pick a unit with setUnit,
 * turn each reading into an integer with convertSpeed, and pass it to setSpeed. setSpeed pushes
 * changed values to DataSender and updates the running statistics. averageSpeed divides the
 * running total by a sample count that the caller keeps.
 */
package app.speed;

import com.sysatra.apps.racerecorder.Application.App;

import app.ui.shared.DataSender;

import java.util.Locale;

public class SpeedTracker {

    /**
     * Static, so the chosen unit is shared by every instance, while unitConversionFactor belongs
     * to each instance and stays 0 until setUnit runs on that instance.
     */
    private static SpeedUnit currentUnit = SpeedUnit.NOT_SET;
    private float speedMetresPerSecond;
    private float unitConversionFactor;
    private int maxSpeed;
    private int topSpeed;
    private int totalSpeed;
    private int currentSpeed;
    private int previousSpeed;

    public enum SpeedUnit { MPH, KPH, NOT_SET }

    public SpeedTracker() {
        super();
        speedMetresPerSecond = 0;
        maxSpeed = 0;
        topSpeed = 0;
        totalSpeed = 0;
        previousSpeed = 0;
    }

    private void accumulateSpeed() {
        addToTotal(currentSpeed);
    }

    private void setConversionFactor(float conversionFactor) {
        this.unitConversionFactor = conversionFactor;
    }

    private void updateMaxSpeed() {
        if (currentSpeed > maxSpeed) {
            maxSpeed = currentSpeed;
        }
    }

    private void updateTopSpeed() {
        if (currentSpeed > topSpeed) {
            topSpeed = currentSpeed;
        }
    }

    public void addToTotal(int newSpeed) {
        this.totalSpeed += newSpeed;
    }

    /**
     * Example in MPH: 10 m/s times 2.23694 is 22.37, rounded to 22; the raw value is kept for
     * getFormattedSpeed.
     */
    public int convertSpeed(float speed) {
        speedMetresPerSecond = speed;
        if (unitConversionFactor == 0) {
            App.logAndExit(SpeedTracker.class.getName(), "speedConversion has not been initialised");
        }
        return Math.round(speed * unitConversionFactor);
    }

    public boolean isMoving()  {
        // A stop gets one sample of grace: speeds 5 then 0 still count as moving, but a second 0
        // does not.
        return currentSpeed > 0 || (currentSpeed == 0 && previousSpeed > 0);
    }

    public float averageSpeed(int totalSamples) {
        return totalSamples > 0 ? (float) totalSpeed / totalSamples : 0;
    }

    public int getSpeed() {
        return currentSpeed;
    }


    /**
     * Always reports kilometres per hour from the last raw reading, whatever the unit: 10 m/s
     * gives 36.0, zero-padded to seven characters as "036.000".
     */
    public String getFormattedSpeed() {
        float kph = speedMetresPerSecond * 3.6F;
        return String.format(Locale.UK,"%07.3f", kph);
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getTopSpeed() {
        return topSpeed;
    }

    public SpeedUnit getUnit() {
        return currentUnit;
    }

    public void resetTotalSpeed() {
        this.totalSpeed = 0;
    }

    /**
     * Only maxSpeed can be reset here; topSpeed keeps the highest value since construction.
     */
    public void resetMaxSpeed() {
        this.maxSpeed = 0;
    }

    /**
     * previousSpeed is updated on every call, even when the speed is unchanged, so isMoving
     * compares consecutive samples.
     */
    public void setSpeed(int speed) {
        previousSpeed = currentSpeed;
        if( speed != currentSpeed) {
            currentSpeed = speed;
            DataSender.setText(String.valueOf(speed));
            if (currentSpeed > 0) {
                updateTopSpeed();
                updateMaxSpeed();
            }
        }
        // The total grows on every sample, repeats included, so averageSpeed needs a per-sample
        // count.
        accumulateSpeed();
    }

    public void setUnit(SpeedUnit unit) {
        currentUnit = unit;
        if (unit == SpeedUnit.MPH) {
            setConversionFactor(2.23694F);
        } else if (currentUnit == SpeedUnit.KPH) {
            setConversionFactor(3.6F);
        }
    }

}
