/*
 * Counts laps for display and keeps lap names in a static list shared by every instance; each
 * added name marks a report as available.
 */
package timing;

import app.timing.circuit.lap.LapLabelText;
import app.timing.circuit.state.CircuitStateIcon;

import java.util.ArrayList;

public class LapCounter {
    public static ArrayList<String> lapNames = new ArrayList<>();
    private int lapCount = 0;

    public void addLap(String name) {
        lapNames.add(name);
        CircuitStateIcon.setReportAvailable(true);
    }

    public int getLapCount() {
        return lapCount;
    }

    public void incrementLapCount() {
        // The pre-increment means the first call shows 1.
        LapLabelText.setText(String.valueOf(++lapCount));
    }
}
