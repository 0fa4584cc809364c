// Stand-in for MPAndroidChart's ChartData: the list of data sets shown by one chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {

    private final List<T> mDataSets = new ArrayList<>();

    public void addDataSet(T set) {
        mDataSets.add(set);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** The first set holding an entry with the same x and y as e, or null. */
    public T getDataSetForEntry(Entry e) {
        for (T set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry other = set.getEntryForIndex(i);
                if (other.getX() == e.getX() && other.getY() == e.getY()) return set;
            }
        }
        return null;
    }

    public void setHighlightEnabled(boolean enabled) {
    }
}
