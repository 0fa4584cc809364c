// Stand-in for MPAndroidChart's YAxis: top label and top space are accepted and ignored.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { RIGHT }

    public void setDrawTopYLabelEntry(boolean enabled) {
    }

    public void setSpaceTop(float percent) {
    }
}
