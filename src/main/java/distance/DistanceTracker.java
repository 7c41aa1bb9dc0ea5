/*
 * Adds up distance travelled in metres and shows it on the distance views. The display switches
 * from whole metres to miles or kilometres with one decimal once the total passes one unit.
 * metresPerUnit records whether that switch has happened: it stays at 1 until then, and reset sets
 * it back to 1 along with the metres label.
 */
package distance;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

import app.speed.SpeedTracker;
import app.ui.shared.DistanceDisplay;
import app.ui.shared.DistanceTextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DistanceTracker {
    DecimalFormat decimalFormat;
    private float distanceMetres;
    private float metresPerUnit;
    private SpeedTracker.SpeedUnit distanceUnit;

    public DistanceTracker() {
        decimalFormat = new DecimalFormat("0.0");
        // FLOOR truncates, so 1.99 km shows as 1.9 rather than 2.0.
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        metresPerUnit = 1;
    }

    public String formatDistance() {
        // The unit switch happens once, and the label and divisor then stay fixed until reset. For
        // example, in MPH a total of 1700 m changes the label and shows 1700 / 1609.344 ≈ 1.056,
        // formatted as 1.0.
        if (metresPerUnit == 1) {
            if (distanceUnit == SpeedTracker.SpeedUnit.MPH && distanceMetres > 1609.344f) {
                metresPerUnit = 1609.344f;
                DistanceDisplay.setText(App.getAppContext().getString(R.string.distanceLabelMiles));
            } else if (distanceUnit == SpeedTracker.SpeedUnit.KPH && distanceMetres > 1000) {
                metresPerUnit = 1000;
                DistanceDisplay.setText(App.getAppContext().getString(R.string.distanceLabelKilometres));
            } else {
                // Below one mile or kilometre, or with no unit set, whole metres are shown with
                // the fraction cut off, so 987.6 shows as 987.
                return String.valueOf((int) distanceMetres);
            }
        }
        return decimalFormat.format(distanceMetres / metresPerUnit);
    }

    public void addDistance(float metres) {
        distanceMetres = distanceMetres + metres;
        DistanceTextView.setText(formatDistance());
    }

    public void reset() {
        distanceMetres = 0;
        metresPerUnit = 1;
        DistanceDisplay.setText(App.getAppContext().getString(R.string.distanceLabelMetres));
        DistanceTextView.setText(String.valueOf(0));
    }

    /**
     * Changing the unit also clears the distance, so a total never carries across units.
     */
    public void setDistanceUnit(SpeedTracker.SpeedUnit distanceUnit) {
        this.distanceUnit = distanceUnit;
        reset();
    }
}
