// Stand-in for MPAndroidChart's Description: its settings are accepted and ignored.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
