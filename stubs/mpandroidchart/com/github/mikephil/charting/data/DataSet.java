// Stand-in for MPAndroidChart's DataSet: keeps entries, label and colours.
package com.github.mikephil.charting.data;

import android.content.Context;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps entries as given, with no null check or min/max tracking, unlike MPAndroidChart.
 */
public abstract class DataSet<E extends Entry> {

    private final List<E> mEntries;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();

    public DataSet(List<E> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public E getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        setColors(color);
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int c : colors) mColors.add(c);
    }

    public void setColors(List<Integer> colors) {
        mColors = new ArrayList<>(colors);
    }

    /** Colours given as colour resource ids, resolved through the context. */
    public void setColors(int[] colorResIds, Context context) {
        mColors = new ArrayList<>();
        for (int id : colorResIds) mColors.add(context.getColor(id));
    }

    /**
     * Throws until colours are set; MPAndroidChart starts each set with a default colour.
     */
    public int getColor() {
        return mColors.get(0);
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setValueFormatter(IValueFormatter formatter) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }
}
