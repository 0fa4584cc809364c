// Stand-in for MPAndroidChart's Highlight: the app only passes it along.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
