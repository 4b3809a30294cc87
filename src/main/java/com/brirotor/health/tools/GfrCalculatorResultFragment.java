package com.brirotor.health.tools;

import android.support.v4.app.Fragment;

/**
 * Shows the GFR the calculator passes as "result", per 1.73 m² of body surface.
 */
public class GfrCalculatorResultFragment extends CcrCalculatorResultFragment {

    public static Fragment createFragment(float result) {
        return withResult(new GfrCalculatorResultFragment(), result);
    }

    @Override
    protected String getUnit() {
        return " ml/min/1.73m²";
    }
}
