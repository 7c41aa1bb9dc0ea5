/*
 * Lets the user grant location and storage permissions through three checkboxes before reaching
 * the mode screen. Each checkbox click sends a request through PermissionHelper, and
 * onRequestPermissionsResult updates the boxes, the external-write preference and the start button
 * from the grant results. A checked box cannot be unchecked here, because the click is undone and
 * a toast is shown. Start goes straight on when both permissions are held; otherwise a dialog lets
 * the user continue with limited features.
 */
package com.sysatra.apps.racerecorder.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;
import com.sysatra.apps.racerecorder.R;

import app.permissions.PermissionHelper;

/******************************************************************************
 * This activity provides the interface for the user to
 * accept permissions. The user can choose to run with
 * limited features if permissions are not granted.
 *
 ******************************************************************************/
public class PermissionsActivity extends Activity {

    // declare class vars
    private Button startButton;
    private CheckBox setAllCheckBox, gpsCheckBox, telemetryCheckBox;
    /**
     * Kept so the anonymous click listeners can pass the activity, since this would mean the
     * listener inside them.
     */
    private Activity activity = this;

    @Override
    // On activity load set it up with preset properties
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        initViews();
    }

    /**
     * The empty body makes Back do nothing, so this screen is left only through the start button.
     */
    @Override
    // Disable the back button on this screen
    public void onBackPressed() {
    }

    // Check result from permissions dialog
    // Check which permissions were accepted and update
    // preferences and views accordingly
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both start false, so a permission missing from the results, or the empty result of a
        // cancelled request, counts as denied.
        boolean locationAllowed = false;
        boolean storageAllowed = false;

        // Loop through permissions that were passed in and determine result / flag
        for (int i = 0; i < grantResults.length; i++) {
            // permissions and grantResults are parallel arrays, so index i pairs a permission name
            // with its result.
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationAllowed = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                storageAllowed = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }

        // Perform actions depending on request code
        switch (requestCode) {
            // Code 1 updates only the GPS box, code 2 only the storage box, and code 3 both of
            // them plus the preference and the grant-all box; any other code is ignored.
            case 1:
                gpsCheckBox.setChecked(locationAllowed);
                break;

            case 2:
                telemetryCheckBox.setChecked(storageAllowed);
                // Returns rather than breaks, so a storage-only result leaves the start button as
                // it was.
                return;

            case 3:
                gpsCheckBox.setChecked(locationAllowed);
                telemetryCheckBox.setChecked(storageAllowed);
                // Only the combined request records the storage result as the external-write
                // setting, which FreeTimingActivity checks before saving.
                PreferenceStore.saveBoolean(Preferences.writeExternalKey, storageAllowed);
                setAllCheckBox.setChecked((PermissionHelper.hasLocationAndStoragePermissions(activity)));
                break;

            default:
                return;
        }

        // Start is enabled by location alone. Example: code 3 with location granted and storage
        // denied ticks GPS, unticks storage, saves false and enables Start.
        startButton.setEnabled(locationAllowed);
    }

    // Helper to initialise UI componentry and set layout
    private void initViews(){
        App.tintBackground(this, R.id.relativeLayoutPermissions);

        // Grant all permissions checkbox
        setAllCheckBox = (CheckBox) findViewById(R.id.checkBoxSetAllPermissions);
        setAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(setAllCheckBox.isChecked()) {
                    PermissionHelper.requestAllPermissions(activity);
                } else {
                    // Undoes the uncheck the click just made, since permissions cannot be revoked
                    // from this screen.
                    setAllCheckBox.setChecked(true);
                    App.showLongToast(getString(R.string.toastPermissionsDisabled));
                }
            }
        });

        // GPS Permission Checkbox
        gpsCheckBox = (CheckBox) findViewById(R.id.checkBoxGPSPermission);
        // The initial ticks reflect the permissions already held.
        gpsCheckBox.setChecked(PermissionHelper.hasLocationPermission(this));
        gpsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gpsCheckBox.isChecked()) {
                    PermissionHelper.requestLocationPermission(activity);
                } else {
                    gpsCheckBox.setChecked(true);
                    App.showLongToast(getString(R.string.toastPermissionsDisabled));
                }
            }
        });

        // Telemetry/Storage Permission Checkbox
        telemetryCheckBox = (CheckBox) findViewById(R.id.checkBoxTelemetryPermission);
        telemetryCheckBox.setChecked(PermissionHelper.hasStoragePermission(this));
        telemetryCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(telemetryCheckBox.isChecked()) {
                    PermissionHelper.requestStoragePermission(activity);
                } else {
                    telemetryCheckBox.setChecked(true);
                    App.showLongToast(getString(R.string.toastPermissionsDisabled));
                }
            }
        });

        // Start Button
        startButton = (Button) findViewById(R.id.buttonStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start can be enabled by location alone, but this also needs storage; without
                // both, the dialog below offers a choice.
                if (PermissionHelper.hasLocationAndStoragePermissions(activity)) {
                    openModeActivity();
                }
                else
                {
                    try {
                        // Show a dialog allowing the user to select running with restricted features
                        new AlertDialog.Builder(PermissionsActivity.this)
                                .setIcon(R.mipmap.ic_racerecorder_icon_parallelogram)
                                .setTitle(App.getAppContext().getString(R.string.permissionsDeniedTitle))
                                .setMessage(App.getAppContext().getString(R.string.permissionsDeniedSummary))
                                .setPositiveButton(App.getAppContext().getString(R.string.cancel), null)
                                .setNegativeButton(App.getAppContext().getString(R.string.runWithLimitedFeatures), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        openModeActivity();
                                    }
                                })
                                .show();
                    }
                    catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        });
    }

    // Open up the next activity in lifecycle
    private void openModeActivity(){
        // Finishing after the start means Back on the mode screen does not return here.
        startActivity(new Intent(getApplicationContext(), ModeActivity.class));
        finish();
    }
}
