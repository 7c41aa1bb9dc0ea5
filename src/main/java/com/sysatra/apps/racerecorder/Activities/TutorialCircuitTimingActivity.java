/*
 * Walks a new user through the circuit timing widgets one at a time, then continues to the real
 * circuit timing screen. onCreate either asks whether to run the tutorial or goes straight on;
 * accepting or declining both store showTutorialKey as false. On accept, prepareTutorialViews
 * binds the static widget helpers to this layout's ids, and startTutorial hides every widget,
 * builds the step list and shows step 0. Each showStep builds a new ShowcaseView whose hide
 * listener hides the widgets again and calls showStep for the next index, until the last step
 * opens circuit timing. Its show listener fills in example values chosen by the step index.
 */
package com.sysatra.apps.racerecorder.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.Preferences;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.R;

import colour.ColourPreferences;
import app.timing.circuit.lap.LapDeltaText;
import app.timing.circuit.lap.LapLabelText;
import app.timing.circuit.lap.LapCountText;
import app.timing.circuit.lap.LapTimeText;
import app.timing.circuit.lap.LapSplitText;
import app.timing.circuit.lap.BestLapText;
import app.timing.circuit.state.CircuitStateIcon;
import app.ui.toolbar.HelpButton;
import app.ui.toolbar.SettingsButton;
import app.ui.shared.DataSender;
import app.ui.shared.SpeedLabelView;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Displays a tutorial highlighting elements on the circuit timing screen in turn, drawing attention to them to familiarise new users.
 */
public class TutorialCircuitTimingActivity extends Activity {

    /**
     * Pairs the view to highlight with the title and text shown over it; the activity argument is
     * not kept.
     */
    class TutorialStep {

        View v;
        String title;
        String text;

        public TutorialStep(Activity activity, View v, String title, String text) {
            this.v = v;
            this.title = title;
            this.text = text;
        }
    }

    /**
     * State shared by the helpers and the anonymous showcase listener. It is overwritten each time
     * onCreate runs or a step is shown.
     */
    private Context activityContext;
    /**
     * Holds the end button of the step currently on screen, because showStep replaces it for every
     * step. The listeners read this field rather than a captured value, so they always act on the
     * current step's button.
     */
    private Button showcaseButton;
    /**
     * Static, so one value is shared by all instances; startTutorial sets it from steps.length
     * before the first showStep, and the hide listener compares against it to detect the last
     * step.
     */
    private static int stepCount;
    private ShowcaseView.Builder showcaseBuilder;
    /**
     * Indexed by the step index that the show listener switches on, so reordering entries also
     * changes which example values each step gets.
     */
    private TutorialStep[] steps;

    /**
     * Loads colours first because the show listener reads them from ColourPreferences. The helpers
     * are then bound to the tutorial layout's ids, which must happen before startTutorial hides
     * them and picks step targets from them.
     */
    private void prepareTutorialViews() {
        ColourPreferences.loadColours();
        SettingsButton.init(activityContext, R.id.buttonSettingsTutorial);
        CircuitStateIcon.setup(activityContext, R.id.buttonSessionResultsTutorial);
        HelpButton.init(activityContext, R.id.helpButtonTutorial);
        LapDeltaText.setup(activityContext, R.id.textViewDeltaTutorial);
        BestLapText.setup(activityContext, R.id.textViewDeltaLabelTutorial);
        LapTimeText.setup(activityContext, R.id.textViewBestLapTutorial);
        LapSplitText.setup(activityContext, R.id.textViewBestLapLabelTutorial);
        LapLabelText.setup(activityContext, R.id.textViewLapNumberTutorial);
        LapCountText.setup(activityContext, R.id.textViewLapNumberLabelTutorial);
        DataSender.setup(activityContext, R.id.textViewCurrentSpeedTutorial);
        SpeedLabelView.setup(activityContext, R.id.textViewCurrentSpeedLabelTutorial);
    }

    /**
     * finish() removes the tutorial, so back on the circuit timing screen does not return here.
     */
    private void openCircuitTiming() {
        startActivity(new Intent(getApplicationContext(), CircuitTimingActivity.class));
        finish();
    }

    /**
     * Sets all UI elements visibility at once.
     * @param visibility - visibility state.
     */
    public static void applyTutorialState(int visibility) {
        SettingsButton.setVisibility(visibility);
        CircuitStateIcon.setVisibility(visibility);
        HelpButton.setVisibility(visibility);
        LapDeltaText.setVisibility(visibility);
        BestLapText.setVisibility(visibility);
        LapTimeText.setVisibility(visibility);
        LapSplitText.setVisibility(visibility);
        LapLabelText.setVisibility(visibility);
        LapCountText.setVisibility(visibility);
        DataSender.setVisibility(visibility);
        SpeedLabelView.setVisibility(visibility);
    }

    /**
     * Show the step at the given index in the steps array
     * @param index - index of the step.
     */
    private void showStep(final int index) {
        // Only the target is made visible; the others stay hidden after the preceding
        // applyTutorialState call, so each step shows just its own widget.
        steps[index].v.setVisibility(View.VISIBLE);
        showcaseBuilder = new ShowcaseView.Builder(this);
        showcaseBuilder.withMaterialShowcase();
        // With all touches blocked, the replaced end button is the only way to move past a step.
        showcaseBuilder.blockAllTouches();
        // Each step gets a fresh button, replacing the previous showcaseButton.
        createShowcaseButton();
        showcaseBuilder.replaceEndButton(showcaseButton);
        showcaseBuilder.setTarget(new ViewTarget(steps[index].v)); // View to highlight
        showcaseBuilder.setContentTitle(steps[index].title);
        showcaseBuilder.setContentText(steps[index].text);
        showcaseBuilder.setShowcaseEventListener(new OnShowcaseEventListener() { // Listener to move on to the next step when hidden

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                try {
                    // Disabled as soon as the step hides so repeat taps cannot advance twice. onShowcaseViewShow
                    // enables it again once the next step is shown.
                    showcaseButton.setEnabled(false);
                    // With 13 steps, hiding index 11 shows step 12 (12 < 13), while hiding index
                    // 12 fails the test (13 < 13) and opens circuit timing instead.
                    if (index + 1 < stepCount) {

                        // Hides every widget before the next step reveals its own target.
                        applyTutorialState(View.INVISIBLE);
                        showStep(index+1);
                    }
                    else {
                        openCircuitTiming();
                    }
                } catch (Exception e) {
                    // A failure while advancing is logged under the class name and not propagated.
                    App.log(TutorialCircuitTimingActivity.class.getSimpleName(), "onShowcaseViewHide(): " + e.getMessage());
                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                // Make changes for start of tutorial and provide example values:
                switch (index) {
                    case 0:
                        // The welcome step shows the state icon in its recording state.
                        CircuitStateIcon.setState(CircuitStateIcon.CircuitDisplayState.RECORDING);
                        break;
                    case 1:
                        // Any failure while setting the example best lap is caught and not
                        // reported.
                        try {
                            LapTimeText.setColor(ColourPreferences.getBestLapColour());
                            LapTimeText.setText(App.getAppContext().getString(R.string.tutorialExampleStartingBest));
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        break;
                    case 2:
                        LapDeltaText.setColor(ColourPreferences.getSlowDeltaColour());
                        break;
                    case 3:
                        LapDeltaText.setColor(ColourPreferences.getSlowDeltaColour());
                        LapDeltaText.setText(getApplicationContext().getString(R.string.tutorialExampleSlowDelta));
                        break;
                    case 4:
                        LapDeltaText.setColor(ColourPreferences.getFastDeltaColour());
                        LapDeltaText.setText(getApplicationContext().getString(R.string.tutorialExampleFastDelta));
                        break;
                    case 5:
                        LapDeltaText.setText(getApplicationContext().getString(R.string.tutorialExampleNewBest));
                        LapDeltaText.setColor(ColourPreferences.getBestLapColour());
                        break;
                    case 6:
                        LapTimeText.setText(getApplicationContext().getString(R.string.tutorialExampleNewBest));
                        LapTimeText.setColor(ColourPreferences.getBestLapColour());
                        break;
                    case 7:
                        LapLabelText.setText(getApplicationContext().getString(R.string.tutorialExampleLapNumber));
                        LapLabelText.setColor(ColourPreferences.getLapNumberColour());
                        break;
                    case 8:
                        // A literal example speed is shown; the unit comes from the neighbouring
                        // label view.
                        DataSender.setText("60");
                        DataSender.setColor(ColourPreferences.getSpeedColour());
                        break;
                    case 10:
                        CircuitStateIcon.setState(CircuitStateIcon.CircuitDisplayState.SESSION_REPORT);
                        break;
                    // Only the icon shows the example: the user's saved circuit and the name that the
                    // not-set state stores over it are kept.
                    case 11:
                        // Reads the saved name before setState, with null as the fallback when no
                        // name is stored.
                        String circuitName = PreferenceStore.getSharedPreferences().getString(Preferences.currentCircuitNameKey, null);
                        CircuitStateIcon.setState(CircuitStateIcon.CircuitDisplayState.CIRCUIT_NOT_SET);
                        PreferenceStore.saveString(Preferences.currentCircuitNameKey, circuitName);
                        break;
                }
                // Enabled only after the example values are in place; this pairs with the disable
                // at the start of the hide listener.
                showcaseButton.setEnabled(true);
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {}
        });
        // build() creates and shows the showcase; the listener above fires when it is shown and
        // hidden.
        showcaseBuilder.build();
    }

    /**
     * Builds the end button with red background, white text and the application context, starting
     * enabled.
     */
    public void createShowcaseButton() {
        showcaseButton = new Button(getApplicationContext());
        showcaseButton.setText(getApplicationContext().getString(R.string.buttonText));
        showcaseButton.setBackgroundColor(Color.RED);
        showcaseButton.setTextColor(Color.WHITE);
        showcaseButton.setEnabled(true);
    }

    public void startTutorial() {
        // Stored as false as soon as the tutorial begins, the same value the decline path in
        // onCreate saves.
        PreferenceStore.saveBoolean(Preferences.showTutorialKey, false);

        /* Order of play:
        1) Make buttons invisible.
        2) Call method for first screen to display. First screen will get current visible, unchanged values.
        Every screen there after will override that data to provide example data, etc.
        3) User clicks showcase as usual and method for second screen is called, display buttons first, etc.
        Etc. until complete and call when final screen is clicked.
         */

        // First, hide all controls, otherwise they would be visible on first screen:
        applyTutorialState(View.INVISIBLE);

        // Thirteen steps, several of which share a target: the delta view is highlighted at
        // indices 2 to 5 and the state icon at 0, 10 and 11, while the show listener changes their
        // example contents.
        steps = new TutorialStep[] {
                new TutorialStep(this, CircuitStateIcon.getButton(), getApplicationContext().getString(R.string.tutorialWelcomeTitle), getApplicationContext().getString(R.string.tutorialWelcomeText)),
                new TutorialStep(this, LapTimeText.getView(), getApplicationContext().getString(R.string.tutorialBestTitle), getApplicationContext().getString(R.string.tutorialBestText)),
                new TutorialStep(this, LapDeltaText.getView(), getApplicationContext().getString(R.string.tutorialDeltaTitle), getApplicationContext().getString(R.string.tutorialDeltaText)),
                new TutorialStep(this, LapDeltaText.getView(), getApplicationContext().getString(R.string.tutorialSlowDeltaTitle), getApplicationContext().getString(R.string.tutorialSlowDeltaText)),
                new TutorialStep(this, LapDeltaText.getView(), getApplicationContext().getString(R.string.tutorialFastDeltaTitle), getApplicationContext().getString(R.string.tutorialFastDeltaText)),
                new TutorialStep(this, LapDeltaText.getView(), getApplicationContext().getString(R.string.tutorialLastLapTitle), getApplicationContext().getString(R.string.tutorialLastLapText)),
                new TutorialStep(this, LapTimeText.getView(), getApplicationContext().getString(R.string.tutorialBestUpdatedTitle), getApplicationContext().getString(R.string.tutorialBestUpdatedText)),
                new TutorialStep(this, LapLabelText.getView(), getApplicationContext().getString(R.string.tutorialLapTitle), getApplicationContext().getString(R.string.tutorialLapText)),
                new TutorialStep(this, DataSender.getView(), getApplicationContext().getString(R.string.tutorialSpeedTitle), getApplicationContext().getString(R.string.tutorialSpeedText)),
                new TutorialStep(this, HelpButton.getButton(), getApplicationContext().getString(R.string.tutorialHelpTitle), getApplicationContext().getString(R.string.tutorialHelpText)),
                new TutorialStep(this, CircuitStateIcon.getButton(), getApplicationContext().getString(R.string.tutorialSessionResultsTitle), getApplicationContext().getString(R.string.tutorialSessionResultsText)),
                new TutorialStep(this, CircuitStateIcon.getButton(), getApplicationContext().getString(R.string.tutorialCircuitNotSetTitle), getApplicationContext().getString(R.string.tutorialCircuitNotSetText)),
                new TutorialStep(this, SettingsButton.getButton(), getApplicationContext().getString(R.string.tutorialSettingsTitle), getApplicationContext().getString(R.string.tutorialSettingsText)),
        };
        stepCount = steps.length;
        // Later steps are chained from the hide listener, not from a loop here.
        showStep(0); // Show first step
    }

    @Override
    public void onBackPressed() {
        // Do not respond to back button.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the helpers bind to its ids and before the background tint
        // looks up its view.
        setContentView(R.layout.activity_tutorial);
        App.setScreenOrientation(this);
        activityContext = this;
        App.tintBackground(this, R.id.constraintLayoutTutorial);

        // When shouldShowTutorial returns false, no dialog is shown and the flag is not written.
        if (App.shouldShowTutorial()) {
            new AlertDialog.Builder(this)
            .setIcon(R.mipmap.ic_racerecorder_icon_parallelogram)
                    .setTitle(App.getAppContext().getString(R.string.showOrSkipTutorialTitle))
                    .setMessage(App.getAppContext().getString(R.string.showOrSkipTutorialMessage))
                    .setCancelable(false)
                    .setPositiveButton(App.getAppContext().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    // Views are prepared before startTutorial, because startTutorial reads the
                    // helpers' views.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        prepareTutorialViews();
                        startTutorial();
                    }
                })
                    .setNegativeButton(App.getAppContext().getString(R.string.No), new DialogInterface.OnClickListener() {
                        // Declining stores the flag as false and skips straight to circuit timing.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            PreferenceStore.saveBoolean(Preferences.showTutorialKey, false);
                            openCircuitTiming();
                        }
                    })
                    .show();
        } else {
            openCircuitTiming();
        }
    }

}
