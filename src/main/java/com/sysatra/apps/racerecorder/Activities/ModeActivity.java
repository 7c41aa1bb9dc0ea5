/*
 * Home screen offering three timing modes and a scrolling information pager. Each mode button
 * starts its activity and finishes this one, so this screen is not left behind on the back stack.
 * Circuit timing opens its tutorial first whenever App says the tutorial should be shown. Back
 * asks for confirmation before ending the process, and the lifecycle callbacks only log their
 * names under the LIFECYCLE category.
 */
package com.sysatra.apps.racerecorder.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

import app.ui.pager.InfoPagerAdapter;

/**********************************************************************
 *
 * ModeActivity class initialises the main home screen of the app. This
 * screen gives the user quick access to the main features of the app.
 *
 **********************************************************************/
public class ModeActivity extends Activity {

    // Declare class vars
    private Button circuitButton, freeRecordButton, accelerationButton;
    private ViewPager marqueePager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.log(App.LogCategory.LIFECYCLE.name(), "ModeActivity.onCreate()");
        setContentView(R.layout.activity_mode);
        App.setScreenOrientation(this);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // No has a null listener and only dismisses the dialog; Yes ends the process at once.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(App.getAppContext().getString(R.string.exitMessageTitle));
        alert.setIcon(R.mipmap.ic_racerecorder_icon_parallelogram);
        alert.setMessage(App.getAppContext().getString(R.string.exitMessageText));
        alert.setPositiveButton(App.getAppContext().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                exitApp();
            }
        });
        alert.setNegativeButton(App.getAppContext().getString(R.string.No), null);
        alert.show();
    }

    /*
     * Initialise views and set click listeners
     */
    private void initViews() {
        App.tintBackground(this, R.id.relativeLayoutMode);

        // Circuit Timing Button
        circuitButton = (Button) findViewById(R.id.buttonCircuit);
        // Circuit timing goes to its tutorial activity instead of the timer while
        // App.shouldShowTutorial returns true.
        circuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Show timer help if applicable
                if(App.shouldShowTutorial())
                    openActivity(TutorialCircuitTimingActivity.class);
                else
                    openActivity(CircuitTimingActivity.class);
            }
        });

        // Free Recording Button
        freeRecordButton = (Button) findViewById(R.id.buttonFreeRecord);
        freeRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FreeTimingActivity.class);
            }
        });

        // Acceleration Timing Button
        accelerationButton = (Button) findViewById(R.id.buttonAcceleration);
        accelerationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AccelerationTimingActivity.class);
            }
        });

        marqueePager=(ViewPager)findViewById(R.id.viewPagerMarquee);
        // InfoPagerAdapter supplies the marquee pages, using this activity as its context.
        PagerAdapter adapter = new InfoPagerAdapter(ModeActivity.this);
        marqueePager.setAdapter(adapter);
    }

    // Start the next activity and close the current
    private void openActivity(Class activityClass){
        // Finishing right after the start means Back from the next screen does not return here.
        startActivity(new Intent(getApplicationContext(), activityClass));
        finish();
    }

    // Exit / kill the app
    private void exitApp() {
        // moveTaskToBack hides the task first; System.exit then ends the process, so no further
        // lifecycle callbacks run.
        moveTaskToBack(true);
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.log(App.LogCategory.LIFECYCLE.name(), "ModeActivity.onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        App.log(App.LogCategory.LIFECYCLE.name(), "ModeActivity.onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.log(App.LogCategory.LIFECYCLE.name(), "ModeActivity.onDestroy()");
    }
}
