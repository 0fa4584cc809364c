// Stand-in for MPAndroidChart's HorizontalBarChart: keeps data and settings, draws a plain placeholder.
package com.github.mikephil.charting.charts;

import android.content.Context;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }
}
