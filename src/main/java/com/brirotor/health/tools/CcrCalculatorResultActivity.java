/*
 * Reads the float result extra, 0.0f when missing, and shows it through the fragment built by
 * CcrCalculatorResultFragment.createFragment.
 */
package com.brirotor.health.tools;

import android.support.v4.app.Fragment;

import com.dallelio.easy.core.activity.ToolbarActivity;

public class CcrCalculatorResultActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        float result = getIntent().getFloatExtra("result", 0.0f);
        return CcrCalculatorResultFragment.createFragment(result);
    }
}
