/*
 * Offers the user a list of built-in circuits whose finish line lies within about 8 km of a given
 * location, and saves the chosen circuit's sector, finish and radius values to preferences.
 * checkProximity reloads the circuit table from two parallel string-array resources into the
 * static circuits list, filters it by distance into nearbyCircuits, then hands off to a dialog.
 * Both lists are shared static state: they are cleared at the start of each load and again when
 * the dialog is cancelled or an item is picked. The work runs only while the nearby-circuits
 * preference is on, and that preference defaults to true.
 */
package circuit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;

import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;
import com.sysatra.apps.racerecorder.R;

import app.timing.circuit.state.CircuitStateIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CircuitProximity {
    /**
     * Holds every circuit parsed from resources by the latest loadCircuits call.
     */
    private static ArrayList<Circuit> circuits = new ArrayList<>();
    /**
     * Holds the circuits found near the last checked location; the dialog's item positions map
     * directly onto this list's order.
     */
    private static ArrayList<Circuit> nearbyCircuits = new ArrayList<>();

    /**
     * Loading first means each call starts from empty lists. If one coordinate fails to parse, the
     * failure is logged and the circuits added before it still reach the dialog.
     */
    public static void checkProximity(Context context, Location location) {
        loadCircuits();

        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.nearbyCircuitsKey, true)) {
            try {
                // One Location is reused for every circuit by overwriting its coordinates.
                Location startFinishLocation = new Location("startFinishLocation");

                for (Circuit circuit : circuits) {
                    // Coordinates are stored as strings, so a malformed entry makes Double.valueOf
                    // throw, which ends the loop and jumps to the catch below.
                    startFinishLocation.setLatitude(Double.valueOf(circuit.getFinishLatitude()));
                    startFinishLocation.setLongitude(Double.valueOf(circuit.getFinishLongitude()));

                    if (location.distanceTo(startFinishLocation) < 8046) { // 8046m = ~5 miles
                        nearbyCircuits.add(circuit);
                    }
                }
            } catch (Exception exception) {
                App.log(CircuitProximity.class.getSimpleName(), "checkProximityToCircuits(): " + exception.getMessage());
            }

            // Runs even after an exception, so any circuits gathered so far are still offered;
            // with none gathered, nothing is shown.
            showNearbyCircuits(context);
        }
    }

    /**
     * Rebuilds circuits from the name and value arrays, which must line up by index. Each value
     * entry is a comma-separated list of nine fields in the fixed order set below.
     */
    public static void loadCircuits() {
        clearCircuits();

        if (PreferenceStore.getSharedPreferences().getBoolean(Preferences.nearbyCircuitsKey, true)) {
            try {
                String[] circuitNames = App.getAppContext().getResources().getStringArray(R.array.circuitLibraryNames);
                String[] circuitValues = App.getAppContext().getResources().getStringArray(R.array.circuitLibraryValues);

                int circuitCounter = 0;

                // circuitCounter pairs each name with the value entry at the same index. A value
                // array shorter than the name array throws, and so does an entry with fewer than
                // nine fields.
                for (String circuitName : circuitNames) {

                    Circuit newCircuit = new Circuit();
                    newCircuit.setName(circuitName);

                    // Fields are kept as the raw split strings and are not trimmed.
                    List<String> values = Arrays.asList(circuitValues[circuitCounter].split(","));
                    newCircuit.setSector1Latitude(values.get(0)); // sector 1 latitude
                    newCircuit.setSector1Longitude(values.get(1)); // sector 1 longitude
                    newCircuit.setSector2Latitude(values.get(2)); // sector 2 latitude
                    newCircuit.setSector2Longitude(values.get(3)); // sector 2 longitude
                    newCircuit.setSector3Latitude(values.get(4)); // sector 3 latitude
                    newCircuit.setSector3Longitude(values.get(5)); // sector 3 longitude
                    newCircuit.setFinishLatitude(values.get(6)); // finish line latitude
                    newCircuit.setFinishLongitude(values.get(7)); // finish line longitude
                    newCircuit.setRadius(values.get(8)); // radius

                    circuits.add(newCircuit);
                    circuitCounter++;
                }
            } catch (Exception exception) {
                // Unlike the other handlers here, a failure while parsing is passed to logAndExit
                // instead of only being logged.
                App.logAndExit(CircuitProximity.class.getSimpleName(), "ProximityToCircuit.parseArrayFile: " + exception.getMessage());
            }
        }
    }

    /**
     * Shows a cancellable list dialog of nearbyCircuits by name and does nothing when that list is
     * empty. Back or outside cancel, the Cancel button and picking an item each clear the lists.
     */
    public static void showNearbyCircuits(Context context) {
        try {
            if (nearbyCircuits.size() > 0) {

                // Names are copied in list order, so a clicked position indexes nearbyCircuits
                // directly.
                ArrayList<CharSequence> selectedCircuits = new ArrayList<>();

                for (Circuit circuit : nearbyCircuits) {
                    selectedCircuits.add(circuit.getName());
                }

                AlertDialog.Builder circuitSelection = new AlertDialog.Builder(context);
                circuitSelection.setIcon(R.mipmap.ic_racerecorder_icon_parallelogram);
                circuitSelection.setTitle(App.getAppContext().getString(R.string.nearbyCircuits));
                circuitSelection.setCancelable(true);
                circuitSelection.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        clearCircuits();
                    }
                });

                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Guards against the list having been cleared or changed since the dialog
                        // was built.
                        if (which >= 0 && which < nearbyCircuits.size()) {
                            Circuit selectedCircuit = nearbyCircuits.get(which);

                            // Writes every field of the chosen circuit, including its name, as a
                            // string preference under its own key.
                            PreferenceStore.saveString(Preferences.sector1LatitudeKey, selectedCircuit.getSector1Latitude());
                            PreferenceStore.saveString(Preferences.sector1LongitudeKey, selectedCircuit.getSector1Longitude());
                            PreferenceStore.saveString(Preferences.sector2LatitudeKey, selectedCircuit.getSector2Latitude());
                            PreferenceStore.saveString(Preferences.sector2LongitudeKey, selectedCircuit.getSector2Longitude());
                            PreferenceStore.saveString(Preferences.sector3LatitudeKey, selectedCircuit.getSector3Latitude());
                            PreferenceStore.saveString(Preferences.sector3LongitudeKey, selectedCircuit.getSector3Longitude());
                            PreferenceStore.saveString(Preferences.finishLatitudeKey, selectedCircuit.getFinishLatitude());
                            PreferenceStore.saveString(Preferences.finishLongitudeKey, selectedCircuit.getFinishLongitude());
                            PreferenceStore.saveString(Preferences.gpsRadiusKey, selectedCircuit.getRadius());
                            PreferenceStore.saveString(Preferences.currentCircuitNameKey, selectedCircuit.getName());

                            // The state change and loadPreferences come only after all the saves,
                            // so they run once the new circuit's values are stored.
                            CircuitStateIcon.setState(CircuitStateIcon.CircuitDisplayState.RECORDING);
                            CircuitTimingActivity.loadPreferences();
                        }
                        // Clears even when the index was out of range, so the next check starts
                        // from empty lists.
                        clearCircuits();
                    }
                };
                circuitSelection.setItems(selectedCircuits.toArray(new CharSequence[selectedCircuits.size()]), clickListener);

                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearCircuits();
                    }
                };
                circuitSelection.setNegativeButton(App.getAppContext().getString(R.string.cancel), cancelListener);

                circuitSelection.show();
            }

        } catch (Exception exception) {
            App.log(CircuitProximity.class.getSimpleName(), "showNearbyCircuits(): " + exception.getMessage());
        }
    }

    /**
     * Empties both lists; it is called at the start of every load and on each way out of the
     * dialog.
     */
    public static void clearCircuits() {
        try {
            circuits.clear();
            nearbyCircuits.clear();
        } catch (Exception exception) {
            App.log(CircuitProximity.class.getSimpleName(), "ProximityToCircuit.tidyUp: " + exception.getMessage());
        }
    }
}
