/*
 * Keeps one Activity in a static field so any code can reach two views of the current timing
 * screen. The first is the window's content frame, whose background becomes a texture drawable
 * named in the preferences and is then tinted with the stored background colour. The second is the
 * GPS status button. setup must run with that Activity first, and every lookup finds the view
 * again rather than keeping it.
 */
package app.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.Preferences.PreferenceStore;
import com.sysatra.apps.racerecorder.Preferences.Preferences;
import com.sysatra.apps.racerecorder.R;

import colour.ColourPreferences;

/**
 * Static handle on the screen background of the timing screens (the content frame, textured and
 * tinted with the background colour) and on the GPS status button of the overlay. setup must
 * supply the hosting Activity first.
 */
public class ColourStyler {
    /**
     * Cast to Activity on every lookup, so setup must be given an Activity, not an application
     * context, or the cast fails with a ClassCastException.
     */
    private static Context context;

    private ColourStyler() { }

    private static View findView(int resId) {
        if (context == null) {
            App.logAndExit(ColourStyler.class.getSimpleName(), "Context has not been initialized.");
        }
        return ((Activity) context).findViewById(resId);
    }

    public static void setup(Context context) {
        ColourStyler.context = context;
    }

    public static Button getButton() {
        return (Button) findView(R.id.buttonGpsStatus);
    }

    /**
     * Applies the stored background texture, a drawable name, tinted with the loaded background
     * colour.
     */
    public static void applyColours() {
        String texture = PreferenceStore.getSharedPreferences().getString(Preferences.backgroundTextureKey,
                App.getAppContext().getString(R.string.backgroundCarbonValue));
        // getIdentifier returns 0 when no drawable has the stored name, which clears the frame's
        // background; setBackgroundColour then finds no drawable and tints nothing.
        applyBackgroundResource(context.getResources().getIdentifier(texture, "drawable", context.getPackageName()));
    }

    /**
     * 0 clears the texture.
     */
    public static void applyBackgroundResource(int resId) {
        // The texture is set before the tint because setting a resource replaces the drawable, and
        // a filter on the old one would be lost.
        findView(android.R.id.content).setBackgroundResource(resId);
        setBackgroundColour(ColourPreferences.getBackgroundColour());
    }

    /**
     * MULTIPLY keeps the texture's grain under the colour.
     */
    public static void setBackgroundColour(int colour) {
        View background = findView(android.R.id.content);
        if (background.getBackground() != null) {
            background.getBackground().setColorFilter(colour, PorterDuff.Mode.MULTIPLY);
        }
    }
}
