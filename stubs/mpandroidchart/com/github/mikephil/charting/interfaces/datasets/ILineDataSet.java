// Stand-in for MPAndroidChart's ILineDataSet: the app only uses it as a list element type.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
