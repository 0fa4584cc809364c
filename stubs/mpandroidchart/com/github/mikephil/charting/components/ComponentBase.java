// Stand-in for MPAndroidChart's ComponentBase: the settings shared by chart parts, ignored.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
