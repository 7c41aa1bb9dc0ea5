/*
 * Wraps the label TextView for the acceleration time behind static calls. setContext must receive
 * the hosting Activity first. Each getter or setter then finds the view again by its fixed id in
 * that Activity, so the stored view always belongs to the latest Context.
 */
package app.timing.acceleration.text;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;

public class AccelerationLabelText {
    private static Context context;
    private static TextView labelView;

    private AccelerationLabelText() { }

    /**
     * The cast needs an Activity context whose layout contains the label id.
     */
    private static void findLabelView() {
        if (context == null) {
            App.logAndExit(AccelerationLabelText.class.getSimpleName(), "Context has not been initialized.");
        }
        labelView = (TextView) ((Activity) context).findViewById(R.id.textViewTimeAccelerationLabel);
    }

    public static String getLabel() {
        findLabelView();
        // String.valueOf copies the CharSequence, which may be styled, into a plain String.
        return String.valueOf(labelView.getText());
    }

    public static void setColor(int color) {
        findLabelView();
        labelView.setTextColor(color);
    }

    public static void setContext(Context context) {
        AccelerationLabelText.context = context;
    }

    public static void setLabel(String label) {
        findLabelView();
        labelView.setText(label);
    }

    public static void setVisibility(int visibility) {
        findLabelView();
        labelView.setVisibility(visibility);
    }
}
