// Stand-in for MPAndroidChart 2.0's Legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
