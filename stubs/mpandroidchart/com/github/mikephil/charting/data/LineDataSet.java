// Stand-in for MPAndroidChart's LineDataSet: line and circle styling is accepted and ignored.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Styling is ignored; Mode keeps only CUBIC_BEZIER of MPAndroidChart's modes.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode { CUBIC_BEZIER }

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setCircleColors(int... colors) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setCircleHoleRadius(float radius) {
    }

    public void setLineWidth(float width) {
    }

    public void setMode(Mode mode) {
    }
}
