// Stand-in for MPAndroidChart's BarData: the bar data sets of a BarChart; bar width is ignored.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet... sets) {
        for (BarDataSet set : sets) addDataSet(set);
    }

    public void setBarWidth(float width) {
    }
}
