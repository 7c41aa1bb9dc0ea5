/*
 * Displays the integer samples passed in the "accelerationGraph" intent extra as one
 * line-and-point series on an Androidplot chart. onCreate loads the layout, applies the
 * orientation setting and reads the list, then calls plotAccelerations only when the list holds at
 * least one value.
 */
package com.sysatra.apps.racerecorder.Activities;

import android.app.Activity;
import android.os.Bundle;

import com.sysatra.apps.racerecorder.Application.App;
import com.sysatra.apps.racerecorder.R;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYPlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccelerationGraphActivity extends Activity {

    //---------------
    // Methods
    //---------------

    private void plotAccelerations(ArrayList<Integer> speeds)
    {
        // loading the chart
        XYPlot accelerationGraph = (XYPlot) findViewById(R.id.fastestLapSpeedXYPlot);
        // The Integers are copied into a Number array, and Arrays.asList gives a fixed-size list
        // view over it for SimpleXYSeries.
        Number[] array = speeds.toArray(new Number[speeds.size()]);
        List<Number> accelerationList = Arrays.asList(array);
        // With Y_VALS_ONLY each value's index is its x, so samples 0, 40 and 75 are drawn at x =
        // 0, 1 and 2.
        SimpleXYSeries accelerationSeries = new SimpleXYSeries(accelerationList, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, App.getAppContext().getString(R.string.accelerationGraphTitle));
        // SUBDIVIDE splits the domain into as many steps as there are samples.
        accelerationGraph.setDomainStep(StepMode.SUBDIVIDE, array.length);
        LineAndPointFormatter series1Format = new LineAndPointFormatter(-131587, -131587, -177611, new PointLabelFormatter(-131587, 0, -40));
        series1Format.getLinePaint().setStrokeWidth(8);
        // The vertex width is converted from 10 dp to pixels, while the line width of 8 above is
        // in raw pixels.
        series1Format.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(10));
        accelerationGraph.addSeries(accelerationSeries, series1Format);
    }

    //---------------
    // Overridden Event Handlers
    //---------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fastest_lap_speed_graph);
            App.applyPreferredOrientation(this);

            //Get the data passed to this Activity:
            Bundle b = getIntent().getExtras();
            ArrayList<Integer> speeds = b.getIntegerArrayList("accelerationGraph");

            // An empty list leaves the chart with no series.
            if (speeds.size() > 0) plotAccelerations(speeds);
        }
        catch(Exception ex)
        {
            ex.getMessage();
        }
    }
}
