package com.sysatra.apps.racerecorder.Activities;

import android.app.Activity;
import android.content.Intent;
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

/**
 * Plots one speed series from the "fastestLapSpeedGraph" extra. An empty list leaves the plot with
 * no series.
 */
public class FastestLapSpeedGraphActivity extends Activity
{
    private void plotSpeedGraph(int plotId, ArrayList<Integer> speedGraphData)
    {
        XYPlot speedPlot = findViewById(plotId);
        Number[] numbersArray = speedGraphData.toArray(new Number[speedGraphData.size()]);
        // Y_VALS_ONLY uses the list index as x, so [80, 95, 110] plots at x = 0, 1, 2.
        List<Number> convertedData = Arrays.asList(numbersArray);

        // Specify the data to plot on the graph and the name of the data series
        SimpleXYSeries series = new SimpleXYSeries(convertedData, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, App.getAppContext().getString(R.string.fastestLapSpeedTitle));

        // Apply formatters to control the look of the data being plotted
        LineAndPointFormatter formatter = new LineAndPointFormatter(
                -131587, // Line color
                -131587, // Point color
                -177611, // Fill color
                new PointLabelFormatter(-131587, 0, -40)); // Label

        // Make the line and vertices bolder
        formatter.getLinePaint().setStrokeWidth(8);
        // Line width is in raw pixels, while vertex width is converted from 10 dp, so only vertex
        // size scales with screen density.
        formatter.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(10));

        // One domain subdivision per sample, so grid spacing follows the sample count.
        speedPlot.setDomainStep(StepMode.SUBDIVIDE, numbersArray.length);

        // Add the series to the plot
        speedPlot.addSeries(series, formatter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_fastest_lap_speed_graph);
            App.applyPreferredOrientation(FastestLapSpeedGraphActivity.this);

            Intent intent = getIntent();
            // A missing extra makes this null, and size() then throws. The surrounding catch
            // absorbs it, leaving the screen without a plot.
            final ArrayList<Integer> graphSpeedData = intent.getExtras().getIntegerArrayList("fastestLapSpeedGraph");

            if (graphSpeedData.size() > 0) // Only show the graph if there is speed data to display
            {
                plotSpeedGraph(R.id.fastestLapSpeedXYPlot, graphSpeedData);
            }
        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }
}
