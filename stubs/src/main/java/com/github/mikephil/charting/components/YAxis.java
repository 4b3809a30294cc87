// Stand-in for MPAndroidChart 2.0's YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
