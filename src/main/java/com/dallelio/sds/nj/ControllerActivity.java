/*
 * Toolbar screen whose only content is a new ControllerFragment.
 */
package com.dallelio.sds.nj;

import android.support.v4.app.Fragment;

import com.dallelio.easy.core.activity.ToolbarActivity;

public class ControllerActivity extends ToolbarActivity {


    @Override
    protected Fragment createFragment() {
        return new ControllerFragment();
    }
}
