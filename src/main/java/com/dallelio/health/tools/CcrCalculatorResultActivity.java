/*
 * Shows the calculator result. createFragment reads the float extra "result" sent by
 * CcrCalculatorFragment and passes it to CcrCalculatorResultFragment.createFragment.
 */
package com.dallelio.health.tools;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brirotor.health.tools.CcrCalculatorResultFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class CcrCalculatorResultActivity extends ToolbarActivity {

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        // A missing extra falls back to 0.
        float result = intent.getFloatExtra("result", 0f);
        return CcrCalculatorResultFragment.createFragment(result);
    }
}
