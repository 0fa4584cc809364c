// Stand-in for MPAndroidChart's PieDataSet: pie entries; slice styling is accepted and ignored.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setSliceSpace(float space) {
    }

    public void setSelectionShift(float shift) {
    }

    /** Never set by the app, so always the default black. */
    public int getValueLineColor() {
        return Color.BLACK;
    }
}
