// Stand-in for MPAndroidChart 2.0's ValueFormatter: turns a point's value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
