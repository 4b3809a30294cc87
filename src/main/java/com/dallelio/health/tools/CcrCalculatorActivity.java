/*
 * Hosts the creatinine clearance calculator by returning a new CcrCalculatorFragment from
 * createFragment.
 */
package com.dallelio.health.tools;

import android.support.v4.app.Fragment;

import com.dallelio.easy.core.activity.ToolbarActivity;

public class CcrCalculatorActivity extends ToolbarActivity {

    @Override
    protected Fragment createFragment() {
        return new CcrCalculatorFragment();
    }
}
