/*
 * Walks the circuit tutorial. Its opening dialog offers to show or skip it; either answer stores
 * showTutorial as false, and skipping opens circuit timing at once. When the tutorial is shown,
 * the test clicks the button on the newest ShowcaseView in the window's view tree and idles after
 * each click. It counts steps until the activity starts another one, checking at chosen steps the
 * example values, colours and icon state put on screen. Afterwards the home screen's circuit
 * button goes straight to circuit timing.
 */
package com.sysatra.apps.racerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Activities.ModeActivity;
import com.sysatra.apps.racerecorder.Activities.TutorialCircuitTimingActivity;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.timing.circuit.state.CircuitStateIcon;
import colour.ColourPreferences;

/** The circuit tutorial: show-or-skip, its 13 showcase steps, then circuit timing. */
public class TutorialTest extends AppTest {

    /**
     * Depth-first search in child order, so later-added overlays come last. A ShowcaseView's own
     * children are not searched.
     */
    private static List<ShowcaseView> showcases(View root) {
        List<ShowcaseView> found = new ArrayList<>();
        if (root instanceof ShowcaseView) {
            found.add((ShowcaseView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(showcases(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The end button of the step on show: the newest showcase still shown. */
    private static Button nextButton(TutorialCircuitTimingActivity tutorial) {
        List<ShowcaseView> shown = showcases(tutorial.getWindow().getDecorView());
        // The last view found is taken as the current step, relying on the newest showcase sitting
        // after earlier ones in the tree.
        ShowcaseView current = shown.get(shown.size() - 1);
        // Fails at once if the chosen showcase is not the one showing, rather than clicking a
        // hidden step.
        assertTrue(current.isShowing());
        for (int i = 0; i < current.getChildCount(); i++) {
            if (current.getChildAt(i) instanceof Button) {
                return (Button) current.getChildAt(i);
            }
        }
        throw new AssertionError("no button on the showcase");
    }

    @Test
    public void skippingStoresThePreferenceAndOpensCircuitTiming() {
        TutorialCircuitTimingActivity tutorial = open(TutorialCircuitTimingActivity.class);
        assertEquals(string(R.string.showOrSkipTutorialTitle), shadowOf(latestDialog()).getTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(PreferenceStore.getSharedPreferences().getBoolean(Preferences.showTutorialKey, true));
        assertEquals(CircuitTimingActivity.class.getName(), nextStarted(tutorial));
    }

    @Test
    public void thirteenStepsWithExampleValuesThenCircuitTiming() {
        // A saved Silverstone circuit is stored first, so step 12 can check that the tutorial's
        // example state leaves it untouched.
        CircuitTimingTest.storeSilverstoneMarkers();
        PreferenceStore.saveString(Preferences.currentCircuitNameKey, "Silverstone");
        TutorialCircuitTimingActivity tutorial = open(TutorialCircuitTimingActivity.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(PreferenceStore.getSharedPreferences().getBoolean(Preferences.showTutorialKey, true));

        int steps = 0;
        // The loop ends only when the tutorial starts another activity; until then nextStarted
        // gives null.
        while (nextStarted(tutorial) == null) {
            // Incremented before the checks, so case n checks the screen shown before the nth
            // click.
            steps++;
            switch (steps) {
                case 1:
                    // Step 1 shows the recording state and the results button, while best lap
                    // stays hidden until step 2 shows it.
                    assertEquals(CircuitStateIcon.CircuitDisplayState.RECORDING, CircuitStateIcon.getState());
                    assertEquals(View.VISIBLE, tutorial.findViewById(R.id.buttonSessionResultsTutorial).getVisibility());
                    assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.textViewBestLapTutorial).getVisibility());
                    break;
                case 2:
                    assertEquals(string(R.string.tutorialExampleStartingBest), text(tutorial, R.id.textViewBestLapTutorial));
                    assertEquals(View.VISIBLE, tutorial.findViewById(R.id.textViewBestLapTutorial).getVisibility());
                    break;
                case 4:
                    assertEquals(string(R.string.tutorialExampleSlowDelta), text(tutorial, R.id.textViewDeltaTutorial));
                    // The example delta takes the user's colours: the slow delta colour here and
                    // the fast one at step 5.
                    assertEquals(ColourPreferences.getSlowDeltaColour(), ((android.widget.TextView) tutorial.findViewById(R.id.textViewDeltaTutorial)).getCurrentTextColor());
                    break;
                case 5:
                    assertEquals(string(R.string.tutorialExampleFastDelta), text(tutorial, R.id.textViewDeltaTutorial));
                    assertEquals(ColourPreferences.getFastDeltaColour(), ((android.widget.TextView) tutorial.findViewById(R.id.textViewDeltaTutorial)).getCurrentTextColor());
                    break;
                case 8:
                    assertEquals(string(R.string.tutorialExampleLapNumber), text(tutorial, R.id.textViewLapNumberTutorial));
                    break;
                case 9:
                    assertEquals("60", text(tutorial, R.id.textViewCurrentSpeedTutorial));
                    break;
                case 11:
                    assertEquals(CircuitStateIcon.CircuitDisplayState.SESSION_REPORT, CircuitStateIcon.getState());
                    break;
                case 12:
                    // Only the icon shows the example: the saved circuit stays.
                    assertEquals(CircuitStateIcon.CircuitDisplayState.CIRCUIT_NOT_SET, CircuitStateIcon.getState());
                    assertFalse(PreferenceStore.isCircuitProfileEmpty());
                    assertEquals("Silverstone", PreferenceStore.getSharedPreferences().getString(Preferences.currentCircuitNameKey, ""));
                    break;
                case 13:
                    assertEquals(View.VISIBLE, tutorial.findViewById(R.id.buttonSettingsTutorial).getVisibility());
                    assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.helpButtonTutorial).getVisibility());
                    break;
                default:
                    break;
            }
            nextButton(tutorial).performClick();
            // Lets work posted by the click run before the next check or loop test.
            idle(1);
        }
        // Exactly 13 clicks end the tutorial, which then finishes.
        assertEquals(13, steps);
        assertTrue(tutorial.isFinishing());

        ModeActivity home = open(ModeActivity.class);
        home.findViewById(R.id.buttonCircuit).performClick();
        // With showTutorial now false, home's circuit button opens circuit timing, not the
        // tutorial.
        assertEquals(CircuitTimingActivity.class.getName(), nextStarted(home));
    }
}
