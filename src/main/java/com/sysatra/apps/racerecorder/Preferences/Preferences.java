/*
 * Hosts the settings screen built from the preferences XML and defines the preference key strings
 * that PreferenceStore and other code read. The change callback checks text entries such as the
 * target speed and GPS radius. It also expands a colour scheme or circuit profile into many
 * individual keys, and forwards values to ColourPreferences, ColourStyler and the static setters
 * on the timing activities. The saveAndSet helpers pair each store write with an update of the
 * matching widget. The static updatingCircuitProfile flag stops profile loading from marking the
 * circuit name as custom.
 */
package com.sysatra.apps.racerecorder.Preferences;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.sysatra.apps.racerecorder.Activities.AccelerationTimingActivity;
import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

import colour.ColourPreferences;
import app.permissions.PermissionHelper;
import app.speed.SpeedTracker;
import app.ui.shared.ColourStyler;
import app.ui.shared.SpeedLabelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

/**
 * Settings screen. It also listens to every change in the shared preferences and pushes each one
 * into the timers, colour settings and linked fields, so a value written elsewhere in the app is
 * acted on here while the listener is registered, from onCreate to onDestroy.
 */
public class Preferences extends PreferenceActivity implements OnSharedPreferenceChangeListener
{
	/**
	 * Context for the rate and email dialogs. It is set in onCreate and refers to this instance.
	 */
	private Context	currentActivity	= null;

	/**
	 * Every key below is read from string resources during class initialisation, so
	 * App.getAppContext() must be ready before Preferences or PreferenceStore is first touched.
	 */
	public static final String	writeExternalKey			= App.getAppContext().getString(R.string.writeExternalKey);
	public static final String	gpsRadiusKey				= App.getAppContext().getString(R.string.gpsRadiusKey);
	public static final String	gpsRadiusDefaultValue		= App.getAppContext().getString(R.string.gpsRadiusDefaultValue);
	public static final String	sector1LatitudeKey			= App.getAppContext().getString(R.string.sector1LatitudeKey);
	public static final String	sector1LongitudeKey			= App.getAppContext().getString(R.string.sector1LongitudeKey);
	public static final String	sector2LatitudeKey			= App.getAppContext().getString(R.string.sector2LatitudeKey);
	public static final String	sector2LongitudeKey			= App.getAppContext().getString(R.string.sector2LongitudeKey);
	public static final String	sector3LatitudeKey			= App.getAppContext().getString(R.string.sector3LatitudeKey);
	public static final String	sector3LongitudeKey			= App.getAppContext().getString(R.string.sector3LongitudeKey);
	public static final String	finishLatitudeKey			= App.getAppContext().getString(R.string.finishLatitudeKey);
	public static final String	finishLongitudeKey			= App.getAppContext().getString(R.string.finishLongitudeKey);
	public static final String	speedUnitsKey				= App.getAppContext().getString(R.string.speedUnitsKey);
	public static final String	speakLapNumberKey			= App.getAppContext().getString(R.string.speakLapNumberKey);
	public static final String	speakLapTimeKey				= App.getAppContext().getString(R.string.speakLapTimeKey);
	public static final String	speakLapDeltaKey			= App.getAppContext().getString(R.string.speakLapDeltaKey);
	public static final String	speakLapTopSpeedKey			= App.getAppContext().getString(R.string.speakLapTopSpeedKey);
	public static final String	speakSectorDeltaKey			= App.getAppContext().getString(R.string.speakSectorDeltaKey);
	public static final String	backgroundColourKey			= App.getAppContext().getString(R.string.backgroundColourKey);
	public static final String	speedColourKey				= App.getAppContext().getString(R.string.speedColourKey);
	public static final String	lapNumberColourKey			= App.getAppContext().getString(R.string.lapNumberColourKey);
	public static final String	bestLapColourKey			= App.getAppContext().getString(R.string.bestLapColourKey);
	public static final String	lastLapColourKey			= App.getAppContext().getString(R.string.lastLapColourKey);
	public static final String	fastDeltaColourKey			= App.getAppContext().getString(R.string.fastDeltaColourKey);
	public static final String	slowDeltaColourKey			= App.getAppContext().getString(R.string.slowDeltaColourKey);
	public static final String	labelColourKey				= App.getAppContext().getString(R.string.labelColourKey);
	public static final String	accelerationTimerColourKey	= App.getAppContext().getString(R.string.accelerationTimerColourKey);
	public static final String	distanceTravelledColourKey	= App.getAppContext().getString(R.string.distanceTravelledColourKey);
	public static final String	nearbyCircuitsKey			= App.getAppContext().getString(R.string.nearbyCircuitsKey);
	public static final String	showTutorialKey				= App.getAppContext().getString(R.string.showTutorialKey);
	public static final String	currentCircuitNameKey		= App.getAppContext().getString(R.string.currentCircuitNameKey);
	public static final String	circuitProfileKey			= App.getAppContext().getString(R.string.circuitProfileKey);
	public static final String	colourSchemeKey				= App.getAppContext().getString(R.string.colourSchemeKey);
	public static final String	allColoursKey				= App.getAppContext().getString(R.string.allColoursKey);
	public static final String	backgroundTextureKey		= App.getAppContext().getString(R.string.backgroundTextureKey);
	public static final String	accelerationTargetSpeedKey	= App.getAppContext().getString(R.string.accelerationTargetSpeedKey);

	public static final String	accelerationTargetSpeedDefaultValue	= App.getAppContext().getString(R.string.accelerationTargetSpeedDefaultValue);

	public static final String	maxVolumeKey						= App.getAppContext().getString(R.string.maxVolumeKey);
	public static final String	speakPotentialLapTimeKey			= App.getAppContext().getString(R.string.speakPotentialLapTimeKey);
	public static final String	speakAccelerationTimeKey			= App.getAppContext().getString(R.string.speakAccelerationTimeKey);
	public static final String	cameraSyncMarkerKey					= App.getAppContext().getString(R.string.cameraSyncMarkerKey);
	public static final String	screenOrientationKey				= App.getAppContext().getString(R.string.screenOrientationKey);

	/**
	 * Static, so it is shared by every instance of the screen; it is true only while a circuit
	 * profile is being copied into the individual coordinate keys.
	 */
	private static boolean	updatingCircuitProfile	= false;

	/**
	 * Filled by initSummaries, which onCreate calls once per instance, so the list holds each key
	 * once.
	 */
	private List<String>	circuitKeys				= new ArrayList<String>();

	private void setupEmailButton()
	{
		Preference button = findPreference(getString(R.string.emailButtonKey));
		button.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference arg0)
			{
				// An AlertDialog needs an activity context rather than the application context,
				// which is why currentActivity is passed to the builder.
				Builder builder = new AlertDialog.Builder(currentActivity).setIcon(android.R.drawable.ic_dialog_email)
																		.setTitle(App.getAppContext().getString(R.string.emailDialog))
																		.setMessage(App.getAppContext().getString(R.string.emailDialogText))
																		.setCancelable(true)
																		.setPositiveButton(R.string.emailTitle, new DialogInterface.OnClickListener()
																		{
																			public void onClick(DialogInterface dialog, int which)
																			{
																				// ACTION_SENDTO with a mailto URI is answered by
																				// email apps; the address comes from resources, the
																				// subject is added as an extra and no body is set.
																				Uri emailUri = Uri.parse("mailto:" +
																						App.getAppContext().getString(R.string.raceRecorderEmailAddress));
																				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
																				emailIntent.putExtra(Intent.EXTRA_SUBJECT, App.getAppContext().getString(R.string.emailSubject));
																				startActivity(emailIntent);
																			}
																		});
				builder.show();
				return true;
			}
		});
	}

	private void initSummaries()
	{
		// Settings whose stored values are loaded and stored again
		{
			circuitKeys.add(gpsRadiusKey);
			circuitKeys.add(sector1LatitudeKey);
			circuitKeys.add(sector1LongitudeKey);
			circuitKeys.add(sector2LatitudeKey);
			circuitKeys.add(sector2LongitudeKey);
			circuitKeys.add(sector3LatitudeKey);
			circuitKeys.add(sector3LongitudeKey);
			circuitKeys.add(finishLatitudeKey);
			circuitKeys.add(finishLongitudeKey);
			circuitKeys.add(currentCircuitNameKey);
			circuitKeys.add(accelerationTargetSpeedKey);
		}

		// Each stored string, or "" if absent, is written back through saveAndSetString so the
		// matching EditTextPreference shows it as its summary; an absent key becomes a stored
		// empty string, which the change listener can then replace with a default, as it does for
		// the target speed and GPS radius.
		for (String k : circuitKeys)
		{
			saveAndSetString(k, PreferenceStore.getSharedPreferences().getString(k, ""));
		}

		// Storage writing defaults to on; the permission check below turns it off when the
		// permission is not held, so the screen does not open with the box ticked without it.
		boolean writeExternal = PreferenceStore.getSharedPreferences().getBoolean(writeExternalKey, true);
		saveAndSetBoolean(writeExternalKey, writeExternal);

		// Permission checker
		{
			if (!PermissionHelper.hasStoragePermission(this))
			{
				saveAndSetBoolean(writeExternalKey, false);
			}
		}

		// Show current background texture
		{
			ListPreference backgroundTextureList = (ListPreference) findPreference(backgroundTextureKey);
			// getEntry returns the display label for the stored value, or null when the value
			// matches no entry of the list.
			backgroundTextureList.setSummary(backgroundTextureList.getEntry());
		}

		// Show current colour scheme
		{
			ListPreference colourSchemeList = (ListPreference) findPreference(colourSchemeKey);
			colourSchemeList.setSummary(colourSchemeList.getEntry());
		}
	}

	private void setupRateButton()
	{
		Preference button = findPreference(getString(R.string.rateButtonKey));
		button.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference arg0)
			{
				Builder builder = new AlertDialog.Builder(currentActivity).setIcon(android.R.drawable.btn_star_big_on)
																		.setTitle(App.getAppContext().getString(R.string.rateTitle))
																		.setMessage(App.getAppContext().getString(R.string.rateMessage))
																		.setCancelable(true)
																		.setPositiveButton(R.string.rateTitle, new DialogInterface.OnClickListener()
																		{
																			public void onClick(DialogInterface dialog, int which)
																			{
																				// The market scheme opens the store app; if no
																				// activity handles it, the catch opens the store's
																				// web page for the same package name instead.
																				Uri uri = Uri.parse("market://details?id=" +
																						App.getAppContext().getPackageName());
																				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
																				// NO_HISTORY keeps the store out of the back stack
																				// once it is left, and NEW_DOCUMENT with
																				// MULTIPLE_TASK opens it as a separate task rather
																				// than on top of this screen.
																				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
																				try
																				{
																					startActivity(goToMarket);
																				}
																				catch (ActivityNotFoundException e)
																				{
																					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" +
																							App.getAppContext().getPackageName())));
																				}
																			}
																		});
				builder.show();
				return true;
			}
		});
	}

	private void setColourPreference(String key, int colour)
	{
		// The cast requires the key to be bound to a colour picker preference in the XML; a key
		// bound to another type would throw ClassCastException, as would the casts in the two
		// setters below.
		AmbilWarnaPreference aw = (AmbilWarnaPreference) super.findPreference(key);
		aw.forceSetValue(colour);
	}

	private void setCheckBoxValue(String key, Boolean value)
	{
		CheckBoxPreference cb = (CheckBoxPreference) super.findPreference(key);
		cb.setChecked(value);
	}

	private void setEditTextValue(String key, String value)
	{
		// Setting the summary as well as the text is what shows the current value under the
		// field's title.
		EditTextPreference et = (EditTextPreference) super.findPreference(key);
		et.setText(value);
		et.setSummary(value);
	}

	private void saveAndSetColour(String key, int colour)
	{
		// Keeps storage and the visible widget in step; used wherever this class changes a colour
		// on the user's behalf, as the boolean and string variants below do for their types.
		PreferenceStore.saveInt(key, colour);
		setColourPreference(key, colour);
	}

	private void saveAndSetBoolean(String key, Boolean value)
	{
		PreferenceStore.saveBoolean(key, value);
		setCheckBoxValue(key, value);
	}

	private void saveAndSetString(String key, String value)
	{
		PreferenceStore.saveString(key, value);
		setEditTextValue(key, value);
	}

	private void updateCircuitNameCustom()
	{
		// Any edit to a coordinate or the GPS radius relabels the circuit as custom, except while
		// a profile is being loaded.
		if (!updatingCircuitProfile)
			saveAndSetString(currentCircuitNameKey, App.getAppContext().getString(R.string.currentCircuitCustom));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		currentActivity = this;

		App.setScreenOrientation(this);

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Registered before initSummaries, so the values it writes back can go through the checks
		// in onSharedPreferenceChanged.
		PreferenceStore.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		initSummaries();

		setupRateButton();
		setupEmailButton();
	}

	@Override
	protected void onDestroy()
	{
		// A closed settings screen no longer handles preference changes.
		PreferenceStore.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// For request code 2 the checkbox is cleared unless the results grant
			// WRITE_EXTERNAL_STORAGE; if that permission appears more than once the last result
			// wins, and if it is absent check stays false.
			case 2:
			{
				boolean check = false;

				for (int i = 0; i < grantResults.length; i++)
				{
					if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						check = grantResults[i] == PackageManager.PERMISSION_GRANTED;
					}
				}

				if (!check)
				{
					saveAndSetBoolean(writeExternalKey, false);
				}

				break;
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		// Any exception escaping a branch, such as a non-numeric target speed or radius, is caught
		// here and logged with the key, leaving the stored value as it was entered.
		try
		{
			if (key.equals(accelerationTargetSpeedKey))
			{
				String targetSpeed = sharedPreferences.getString(accelerationTargetSpeedKey,
						accelerationTargetSpeedDefaultValue);

				if (!targetSpeed.equals(""))
				{
					// Example: "5" is raised to 10 and stored as "10", "25" is stored unchanged,
					// and an empty entry is replaced by the default; the clamped write can reach
					// this branch again, which then reads a valid value and stores it as is.
					int speed = Integer.valueOf(targetSpeed);
					speed = (speed < 10) ? 10 : speed;
					saveAndSetString(accelerationTargetSpeedKey, String.valueOf(speed));
				}
				else
				{
					saveAndSetString(accelerationTargetSpeedKey, accelerationTargetSpeedDefaultValue);
				}
			}
			else if (key.equals(backgroundTextureKey))
			{
				ListPreference backgroundTextureList = (ListPreference) findPreference(backgroundTextureKey);
				backgroundTextureList.setSummary(backgroundTextureList.getEntry());
				// The stored value is a drawable resource name looked up in this package;
				// getIdentifier returns 0 when no drawable has that name, and that 0 is passed on
				// as it is.
				int backgroundTexture = currentActivity.getResources()
						.getIdentifier(sharedPreferences.getString(key,
								App.getAppContext().getString(R.string.backgroundCarbonValue)),
								"drawable", currentActivity.getPackageName());
				ColourStyler.applyBackgroundResource(backgroundTexture);
			}
			else if (key.equals(colourSchemeKey))
			{
				String colourSchemeValue = sharedPreferences.getString(key,
								App.getAppContext().getString(R.string.colourSchemeDefaultValues));
				// The scheme value is a comma-separated list: entries 0 to 9 are colour strings
				// for Color.parseColor, in the order background, fast delta, slow delta, last lap,
				// best lap, lap number, speed, acceleration timer, distance travelled and label,
				// and entry 10 is a background texture value.
				String[] colours = colourSchemeValue.split(",");
				List<String> cl = Arrays.asList(colours);
				
				try
				{
					int backgroundColour = Color.parseColor(cl.get(0));
					saveAndSetColour(backgroundColourKey, backgroundColour);

					int fastDeltaColour = Color.parseColor(cl.get(1));
					saveAndSetColour(fastDeltaColourKey, fastDeltaColour);

					int slowDeltaColour = Color.parseColor(cl.get(2));
					saveAndSetColour(slowDeltaColourKey, slowDeltaColour);

					int lastLapColour = Color.parseColor(cl.get(3));
					saveAndSetColour(lastLapColourKey, lastLapColour);

					int bestLapColour = Color.parseColor(cl.get(4));
					saveAndSetColour(bestLapColourKey, bestLapColour);

					int lapNumberColour = Color.parseColor(cl.get(5));
					saveAndSetColour(lapNumberColourKey, lapNumberColour);

					int speedColour = Color.parseColor(cl.get(6));
					saveAndSetColour(speedColourKey, speedColour);

					int accelerationTimerColour = Color.parseColor(cl.get(7));
					saveAndSetColour(accelerationTimerColourKey, accelerationTimerColour);

					int distanceTravelledColour = Color.parseColor(cl.get(8));
					saveAndSetColour(distanceTravelledColourKey, distanceTravelledColour);

					int labelColour = Color.parseColor(cl.get(9));
					saveAndSetColour(labelColourKey, labelColour);

					String backgroundTexture = cl.get(10);
					ListPreference backgroundTextureList = (ListPreference) findPreference(backgroundTextureKey);
					// setValue persists the texture value, which can run the background texture
					// branch above and apply the texture to the screens.
					backgroundTextureList.setValue(backgroundTexture);
					backgroundTextureList.setSummary(backgroundTextureList.getEntry());

					ListPreference colourSchemeList = (ListPreference) findPreference(colourSchemeKey);
					colourSchemeList.setSummary(colourSchemeList.getEntry());
				}
				catch (Exception e)
				{
					// A list shorter than eleven entries or an unparseable colour ends the app
					// through logAndExit rather than the logging catch below; colours stored
					// before the failure stay written.
					App.logAndExit(Preferences.class.getSimpleName(), e.getMessage());
				}
			}
			else if (key.equals(screenOrientationKey))
			{
				// Changing orientation restarts the app: the launch intent with NEW_TASK and
				// CLEAR_TASK replaces the current task, and this screen is finished before the new
				// one starts, so every screen is created again under the stored orientation.
				Intent restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
				restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finish();
				startActivity(restartIntent);
			}
			else if (key.equals(showTutorialKey))
			{

			}
			else if (key.equals(writeExternalKey))
			{
				// Only switching the option on is acted on; the outcome of the permission request
				// comes back in onRequestPermissionsResult, which clears the box on refusal.
				boolean writeExternal = sharedPreferences.getBoolean(writeExternalKey, true);

				if (writeExternal)
				{
					if (!PermissionHelper.hasStoragePermission(this))
					{
						PermissionHelper.requestStoragePermission(this);
					}
				}
			}
			else if (key.equals(allColoursKey))
			{
				try
				{
					// Copies one colour to eight text colour keys, leaving the background and
					// label colours alone; each write can pass through its own single-colour
					// branch below.
					int colour = sharedPreferences.getInt(allColoursKey, Color.GREEN);

					saveAndSetColour(speedColourKey, colour);
					saveAndSetColour(lapNumberColourKey, colour);
					saveAndSetColour(bestLapColourKey, colour);
					saveAndSetColour(lastLapColourKey, colour);
					saveAndSetColour(fastDeltaColourKey, colour);
					saveAndSetColour(slowDeltaColourKey, colour);
					saveAndSetColour(accelerationTimerColourKey, colour);
					saveAndSetColour(distanceTravelledColourKey, colour);
				}
				catch (Exception e)
				{
					e.getMessage();
				}
			}
			else if (key.equals(backgroundColourKey))
			{
				// Each single-colour branch forwards the stored colour to ColourPreferences; the
				// default here is used only when the key is missing.
				ColourPreferences.setBackgroundColour(sharedPreferences.getInt(backgroundColourKey, Color.GRAY));
			}
			else if (key.equals(speedColourKey))
			{
				ColourPreferences.setSpeedColour(sharedPreferences.getInt(speedColourKey, Color.WHITE));
			}
			else if (key.equals(lapNumberColourKey))
			{
				ColourPreferences.setLapNumberColour(sharedPreferences.getInt(lapNumberColourKey, Color.GREEN));
			}
			else if (key.equals(bestLapColourKey))
			{
				ColourPreferences.setBestLapColour(sharedPreferences.getInt(bestLapColourKey,
						App.getAppContext().getResources().getInteger(R.integer.lightBlue)));
			}
			else if (key.equals(lastLapColourKey))
			{
				ColourPreferences.setLastLapColour(sharedPreferences.getInt(lastLapColourKey, Color.WHITE));
			}
			else if (key.equals(fastDeltaColourKey))
			{
				ColourPreferences.setFastDeltaColour(sharedPreferences.getInt(fastDeltaColourKey,
						App.getAppContext().getResources().getInteger(R.integer.lightBlue)));
			}
			else if (key.equals(slowDeltaColourKey))
			{
				ColourPreferences.setSlowDeltaColour(sharedPreferences.getInt(slowDeltaColourKey,
						App.getAppContext().getResources().getInteger(R.integer.orange)));
			}
			else if (key.equals(labelColourKey))
			{
				ColourPreferences.setLabelColour(sharedPreferences.getInt(labelColourKey,
						App.getAppContext().getResources().getInteger(R.integer.grey)));
			}
			else if (key.equals(gpsRadiusKey))
			{
				String gpsRadius = sharedPreferences.getString(gpsRadiusKey, gpsRadiusDefaultValue);

				// The threshold is set from the parsed radius before it is saved, so a non-numeric
				// radius throws before anything is stored and is only logged; an empty radius is
				// replaced by the default.
				if (!gpsRadius.equals(""))
				{
					CircuitTimingActivity.getLapDetector().setThreshold(Integer.parseInt(gpsRadius));
					saveAndSetString(gpsRadiusKey, gpsRadius);
					updateCircuitNameCustom();
				}
				else
				{
					saveAndSetString(gpsRadiusKey, gpsRadiusDefaultValue);
				}
			}
			else if (key.equals(speedUnitsKey))
			{
				// The label shows the stored string itself, falling back to the miles-per-hour UI
				// text only when nothing is stored.
				SpeedLabelView.setText(sharedPreferences.getString(speedUnitsKey, App.getAppContext().getString(R.string.milesPerHourUI)));

				// The unit goes only to the tracker of the current session type, and an
				// acceleration session also switches its distance tracker; a value other than MPH
				// or KPH changes no tracker.
				if (sharedPreferences.getString(speedUnitsKey, "MPH").equals("MPH"))
				{
					if (App.getSessionType() == App.SessionType.CIRCUIT)
					{
						CircuitTimingActivity.getSpeedTracker().setUnit(SpeedTracker.SpeedUnit.MPH);
					}
					else if (App.getSessionType() == App.SessionType.ACCELERATION)
					{
						AccelerationTimingActivity.getSpeedTracker().setUnit(SpeedTracker.SpeedUnit.MPH);
						AccelerationTimingActivity.getDistanceTracker().setDistanceUnit(SpeedTracker.SpeedUnit.MPH);
					}
				}

				if (sharedPreferences.getString(speedUnitsKey, "MPH").equals("KPH"))
				{
					if (App.getSessionType() == App.SessionType.CIRCUIT)
					{
						CircuitTimingActivity.getSpeedTracker().setUnit(SpeedTracker.SpeedUnit.KPH);
					}
					else if (App.getSessionType() == App.SessionType.ACCELERATION)
					{
						AccelerationTimingActivity.getSpeedTracker().setUnit(SpeedTracker.SpeedUnit.KPH);
						AccelerationTimingActivity.getDistanceTracker().setDistanceUnit(SpeedTracker.SpeedUnit.KPH);
					}
				}
			}
			else if (key.equals(circuitProfileKey))
			{
				// While set, updateCircuitNameCustom does nothing, so the coordinate and radius
				// writes below do not relabel the circuit as custom before the profile's own name
				// is stored.
				updatingCircuitProfile = true;

				ListPreference profile = (ListPreference) findPreference(circuitProfileKey);
				String value = profile.getValue();

				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The profile value holds nine comma-separated fields: sector 1, 2 and 3 latitude
				// and longitude, then finish latitude and longitude, then the GPS radius; for
				// example "a,b,c,d,e,f,g,h,30" puts g and h in the finish keys and 30 in the
				// radius.
				String[] latlng = value.split(",");
				List<String> cl = Arrays.asList(latlng);

				editor.putString(sector1LatitudeKey, cl.get(0));
				// Each field is staged on the editor and also saved at once through
				// saveAndSetString, which stores it, updates the field on screen and can send it
				// through the coordinate or radius branch of this method.
				saveAndSetString(sector1LatitudeKey, cl.get(0));
				editor.putString(sector1LongitudeKey, cl.get(1));
				saveAndSetString(Preferences.sector1LongitudeKey, cl.get(1));

				editor.putString(sector2LatitudeKey, cl.get(2));
				saveAndSetString(sector2LatitudeKey, cl.get(2));
				editor.putString(sector2LongitudeKey, cl.get(3));
				saveAndSetString(sector2LongitudeKey, cl.get(3));

				editor.putString(sector3LatitudeKey, cl.get(4));
				saveAndSetString(sector3LatitudeKey, cl.get(4));
				editor.putString(sector3LongitudeKey, cl.get(5));
				saveAndSetString(sector3LongitudeKey, cl.get(5));

				editor.putString(finishLatitudeKey, cl.get(6));
				saveAndSetString(finishLatitudeKey, cl.get(6));
				editor.putString(finishLongitudeKey, cl.get(7));
				saveAndSetString(finishLongitudeKey, cl.get(7));

				editor.putString(gpsRadiusKey, cl.get(8));
				saveAndSetString(gpsRadiusKey, cl.get(8));

				// getEntry gives the profile's display label, which becomes the current circuit
				// name.
				saveAndSetString(currentCircuitNameKey, String.valueOf(profile.getEntry()));

				editor.apply();
				PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

				updatingCircuitProfile = false;
			}
			else if (key.equals(sector1LatitudeKey) || key.equals(sector1LongitudeKey) || key.equals(sector2LatitudeKey) ||
					key.equals(sector2LongitudeKey) || key.equals(sector3LatitudeKey) || key.equals(sector3LongitudeKey) ||
					key.equals(finishLatitudeKey) || key.equals(finishLongitudeKey))
			{
				// Writing the value back refreshes the field's summary; the circuit name then
				// becomes not set for an empty coordinate, or custom for a filled one unless a
				// profile is loading.
				saveAndSetString(key, sharedPreferences.getString(key, ""));

				if (sharedPreferences.getString(key, "").equals(""))
				{
					saveAndSetString(currentCircuitNameKey, App.getAppContext().getString(R.string.currentCircuitNotSet));
				}
				else
				{
					updateCircuitNameCustom();
				}

				if (key.equals(sector1LatitudeKey))
				{
					CircuitTimingActivity.setSector1Latitude(sharedPreferences.getString(sector1LatitudeKey, ""));
				}
				else if (key.equals(sector1LongitudeKey))
				{
					CircuitTimingActivity.setSector1Longitude(sharedPreferences.getString(sector1LongitudeKey, ""));
				}
				else if (key.equals(sector2LatitudeKey))
				{
					CircuitTimingActivity.setSector2Latitude(sharedPreferences.getString(sector2LatitudeKey, ""));
				}
				else if (key.equals(sector2LongitudeKey))
				{
					CircuitTimingActivity.setSector2Longitude(sharedPreferences.getString(sector2LongitudeKey, ""));
				}
				else if (key.equals(sector3LatitudeKey))
				{
					CircuitTimingActivity.setSector3Latitude(sharedPreferences.getString(sector3LatitudeKey, ""));
				}
				else if (key.equals(sector3LongitudeKey))
				{
					CircuitTimingActivity.setSector3Longitude(sharedPreferences.getString(sector3LongitudeKey, ""));
				}
				else if (key.equals(finishLatitudeKey))
				{
					// The finish coordinates are handed to setStartLatitude and setStartLongitude
					// on the circuit timing activity.
					CircuitTimingActivity.setStartLatitude(sharedPreferences.getString(finishLatitudeKey, ""));
				}
				else if (key.equals(finishLongitudeKey))
				{
					CircuitTimingActivity.setStartLongitude(sharedPreferences.getString(finishLongitudeKey, ""));
				}
			}
		}
		catch (Exception e)
		{
			App.log(Preferences.class.getSimpleName(), ".onSharedPreferenceChanged(): Key: " + key + " " + e.getMessage());
		}
	}
}
