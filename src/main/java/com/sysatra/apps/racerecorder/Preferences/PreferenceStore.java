/*
 * Reads and writes the app's default shared preferences through static helpers, using the key
 * strings defined on the Preferences screen class. The circuit profile is eight stored coordinate
 * strings. isCircuitProfileEmpty checks them and clearCircuitProfile blanks them. The save helpers
 * each commit one value and report whether the write succeeded.
 */
package com.sysatra.apps.racerecorder.Preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

import app.speed.SpeedTracker.SpeedUnit;

public class PreferenceStore
{
	/**
	 * Resolved once when the class is first used, so App.getAppContext() must already return a
	 * context by then; every helper here shares this one instance.
	 */
	private static SharedPreferences	sharedPreferences	= PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

	public static boolean isCircuitProfileEmpty()
	{
		String empty = "";

		// A profile counts as empty if any one of the eight coordinates is missing or blank, so a
		// half-filled profile also returns true.
		if (sharedPreferences.getString(Preferences.sector1LatitudeKey, empty).isEmpty() ||
			sharedPreferences.getString(Preferences.sector1LongitudeKey, empty).isEmpty() ||
			sharedPreferences.getString(Preferences.sector2LatitudeKey, empty).isEmpty() ||
			sharedPreferences.getString(Preferences.sector2LongitudeKey, empty).isEmpty() ||
			sharedPreferences.getString(Preferences.sector3LatitudeKey, empty).isEmpty() ||
			sharedPreferences.getString(Preferences.sector3LongitudeKey, empty).isEmpty() ||
			sharedPreferences.getString(Preferences.finishLatitudeKey, empty).isEmpty() ||
			sharedPreferences.getString(Preferences.finishLongitudeKey, empty).isEmpty())
		{
			return true;
		}

		return false;
	}

	public static void clearCircuitProfile()
	{
		String empty = "";

		// Each call commits separately; once all eight have run, isCircuitProfileEmpty returns
		// true.
		saveString(Preferences.sector1LatitudeKey, empty);
		saveString(Preferences.sector1LongitudeKey, empty);
		saveString(Preferences.sector2LatitudeKey, empty);
		saveString(Preferences.sector2LongitudeKey, empty);
		saveString(Preferences.sector3LatitudeKey, empty);
		saveString(Preferences.sector3LongitudeKey, empty);
		saveString(Preferences.finishLatitudeKey, empty);
		saveString(Preferences.finishLongitudeKey, empty);
	}

	public static String getScreenOrientation()
	{
		return sharedPreferences.getString(Preferences.screenOrientationKey, App.getAppContext().getString(R.string.portraitKey));
	}

	public static SharedPreferences getSharedPreferences()
	{
		return sharedPreferences;
	}

	public static SpeedUnit getSpeedUnit()
	{
		SpeedUnit speedUnit = SpeedUnit.NOT_SET;

		// Only the exact strings MPH and KPH map to a unit; any other stored value, including the
		// Not Set default used when nothing is stored, yields NOT_SET.
		if (getSpeedUnitString().equals("MPH"))
		{
			speedUnit = SpeedUnit.MPH;
		}
		else if (getSpeedUnitString().equals("KPH"))
		{
			speedUnit = SpeedUnit.KPH;
		}

		return speedUnit;
	}

	public static String getSpeedUnitString()
	{
		return sharedPreferences.getString(Preferences.speedUnitsKey, "Not Set");
	}

	public static boolean saveBoolean(String key, boolean value)
	{
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and returns false if the write failed; saveInt and
		// saveString follow the same pattern.
		return editor.commit();
	}

	public static boolean saveInt(String key, int value)
	{
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static boolean saveString(String key, String value)
	{
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}
}
