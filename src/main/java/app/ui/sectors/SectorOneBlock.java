package app.ui.sectors;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

/**
 * Static holder for the sector 1 view. Call init with an Activity context first, because every
 * lookup casts the stored context to Activity.
 */
public class SectorOneBlock {

    // The views for this item
    private static View block;

    // The context for this block
    private static Context context;


    // Constructor hidden
    private SectorOneBlock() {}


    public static void init(Context initContext) {
        context = initContext;

        // The block starts hidden until showWithColor is called.
        hide();
    }


    private static void findBlock() {
        if (context == null) App.logAndExit(SectorOneBlock.class.getSimpleName(), "Context has not been initialized.");

        // The view is looked up again on every call, so it follows the Activity last passed to
        // init.
        block = ((Activity) context).findViewById(R.id.sector1Block);
    }


    // Sets the color for this block
    private static void setColor(int color) {
        findBlock();

        block.setBackgroundColor(color);
    }


    // Hide the block
    public static void hide() {
        setVisibility(View.INVISIBLE);
    }


    // Set the visibility of the block
    private static void setVisibility(int visibility) {
        findBlock();

        block.setVisibility(visibility);
    }


    // Show the block in the passed color
    public static void showWithColor(int color) {
        setVisibility(View.VISIBLE);
        setColor(color);
    }
}
