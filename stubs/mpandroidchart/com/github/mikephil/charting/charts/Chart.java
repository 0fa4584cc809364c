// Stand-in for MPAndroidChart's Chart: keeps data and settings, draws a plain placeholder.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Keeps the data and parts but never draws, and onLayout places no children, unlike
 * MPAndroidChart.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {

    public static final int PAINT_INFO = 7;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mInfoPaint = new Paint();
    private T mData;

    public Chart(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Only PAINT_INFO is kept; other kinds give null. */
    public Paint getPaint(int which) {
        // MPAndroidChart also returns a description paint; here only PAINT_INFO does.
        return which == PAINT_INFO ? mInfoPaint : null;
    }

    public void setNoDataText(String text) {
    }

    public void setMarker(MarkerView marker) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void highlightValues(Highlight[] highs) {
    }

    public void setData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }
}
