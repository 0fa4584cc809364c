// Stand-in for MPAndroidChart's ViewPortHandler: the app only receives it as a parameter.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
