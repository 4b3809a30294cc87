/*
 * Passes the gender code from the launching intent's origin-value extra to GenderEditFragment
 * under the same key, defaulting to MALE when the extra is missing.
 */
package com.dallelio.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dallelio.account.view.GenderEditFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class GenderEditActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        int gender = getIntent().getIntExtra("origin-value", Gender.MALE);
        GenderEditFragment genderEditFragment = new GenderEditFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("origin-value", gender);
        genderEditFragment.setArguments(arguments);
        return genderEditFragment;
    }
}
