// Stand-in for MPAndroidChart 2.0's XAxis.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
