/*
 * Toolbar screen whose only content is a fresh CcrCalculatorFragment.
 */
package com.brirotor.health.tools;

import android.support.v4.app.Fragment;

import com.dallelio.easy.core.activity.ToolbarActivity;

public class CcrCalculatorActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        return new CcrCalculatorFragment();
    }
}
