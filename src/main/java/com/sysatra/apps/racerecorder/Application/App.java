/*
 * Holds process-wide state and helpers that the app's screens share. onCreate stores the
 * application context in a static field, and the toast, media-scan and tutorial helpers read that
 * field, so they work only after the Application object has been created. The session type is kept
 * in a second static field, which starts as NOT_SET and changes only through setSessionType. The
 * orientation helpers read the stored preference string and map it to an ActivityInfo constant for
 * the activity they are given.
 */
package com.sysatra.apps.racerecorder.Application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.Toast;

import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.R;

public class App extends Application {

    /**
     * Set once in onCreate and read by each static helper that needs a Context. It is null until
     * onCreate runs.
     */
    private static Context m_AppContext;
    /**
     * One value shared by every caller of the static getter and setter. Only setSessionType
     * changes it.
     */
    private static SessionType m_sessionType = SessionType.NOT_SET;

    @Override
    public void onCreate() {
        super.onCreate();
        m_AppContext = getApplicationContext();
    }

    /**
     * Getter for the session type of current timing session.
     *
     * @return Session type of current timing session.
     */
    public static SessionType getSessionType() {
        return App.m_sessionType;
    }

    public static void setSessionType(SessionType sessionType) {
        App.m_sessionType = sessionType;
    }

    public static Context getAppContext() {
        return m_AppContext;
    }

    /**
     * Replaces the view's background with the carbon drawable and multiplies it by Color.DKGRAY
     * (0xFF444444). MULTIPLY scales each colour channel by 0x44/0xFF, about 27%, which darkens the
     * texture. The view must exist in the activity's current layout, or findViewById returns null
     * and the next call throws.
     */
    public static void tintBackground(Activity activity, int viewId) {
        View backgroundImage = activity.findViewById(viewId);
        int color = Color.DKGRAY;

        backgroundImage.setBackgroundResource(R.drawable.carbon_drawable);
        backgroundImage.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Changes the orientation only when the preference maps to a fixed orientation. The strings
     * portrait, landscape and reverseLandscape map to ActivityInfo constants; any other string
     * leaves the value UNSPECIFIED and the activity untouched. The request is also skipped when
     * that constant equals the configuration's current orientation value. Because the switch is on
     * a String, a null preference throws a NullPointerException.
     */
    public static void setScreenOrientation(Activity currentActivity) {
        App.log(LogCategory.ORIENTATION.name(), "App.setScreenOrientation(): " + currentActivity.getClass().getSimpleName());

        int currentOrientation = currentActivity.getResources().getConfiguration().orientation;
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        String preferredOrientation = PreferenceStore.getScreenOrientation();

        switch (preferredOrientation) {
            case "portrait":
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case "landscape":
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case "reverseLandscape":
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                break;
        }

        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            if (requestedOrientation != currentOrientation) {
                currentActivity.setRequestedOrientation(requestedOrientation);
            }
        }
    }

    /**
     * Unlike setScreenOrientation, this sets the mapped orientation every time without comparing
     * it to the current configuration. An unrecognised preference string changes nothing.
     */
    public static void applyPreferredOrientation(Activity currentActivity) {
        String preferredOrientation = PreferenceStore.getScreenOrientation();
        switch (preferredOrientation) {
            case "landscape":
                currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case "portrait":
                currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "reverseLandscape":
                currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                break;
        }
    }

    /**
     * Logs a message with a tag and then exits the app.
     */
    public static void logAndExit(String tag, String message) {
        log(tag, message);
        // Status 1 ends the whole process, so this method never returns to its caller.
        System.exit(1);
    }

    public static void log(String tag, String message) {
        // Logging is disabled.
    }

    /**
     * Checks if the app should display the tutorial/help upon entry.
     *
     * @return True if the help should be shown.
     */
    public static boolean shouldShowTutorial() {
        SharedPreferences preferenceStore = PreferenceStore.getSharedPreferences();
        // The tutorial is shown by default: the result stays true until false is stored under this
        // key.
        return preferenceStore.getBoolean(m_AppContext.getString(R.string.showTutorialKey), true);
    }

    public static void showShortToast(String text) {
        Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String text) {
        Toast.makeText(App.getAppContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void scanMediaFiles(String[] paths) {
        // Null MIME types make the scanner infer each file's type from its extension. A null
        // callback means nothing is reported back when the asynchronous scan finishes.
        MediaScannerConnection.scanFile(m_AppContext, paths, null, null);
    }

    public enum SessionType {
        CIRCUIT,
        ACCELERATION,
        FREE,
        /**
         * Value m_sessionType holds until a session type is chosen.
         */
        NOT_SET
    }

    public enum TimerState {
        INITIALISING,
        LOCATING,
        TIMING,
        SETTINGS,
        GPS_DISABLED,
        LOCKED,
        REPORT,
        HELP,
        HOME_BUTTON_PRESSED,
        GPS_PERMISSION_DENIED
    }

    /**
     * Their name() strings serve as log tags, as in setScreenOrientation.
     */
    public enum LogCategory {
        LIFECYCLE,
        ORIENTATION
    }
}
