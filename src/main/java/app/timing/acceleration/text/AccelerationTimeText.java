/*
 * Gives static access to the TextView that shows the acceleration time. setContext must supply the
 * hosting Activity before use, and every setter finds the view again by its fixed id before it
 * changes the text, colour or visibility.
 */
package app.timing.acceleration.text;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

public class AccelerationTimeText {
    private static Context context;
    private static TextView timeView;

    private AccelerationTimeText() { }

    /**
     * The cast to Activity means a Context that is not an Activity fails here.
     */
    private static void findTimeView() {
        if (context == null) {
            App.logAndExit(AccelerationTimeText.class.getSimpleName(), "Context has not been initialized.");
        }
        timeView = (TextView) ((Activity) context).findViewById(R.id.textViewTimeAcceleration);
    }

    public static void setColor(int color) {
        findTimeView();
        timeView.setTextColor(color);
    }

    public static void setContext(Context context) {
        AccelerationTimeText.context = context;
    }

    /**
     * The string is shown exactly as given, with no time formatting in this class.
     */
    public static void setTime(String time) {
        findTimeView();
        timeView.setText(time);
    }

    public static void setVisibility(int visibility) {
        findTimeView();
        timeView.setVisibility(visibility);
    }
}
