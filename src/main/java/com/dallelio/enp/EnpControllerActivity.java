/*
 * Hosts a ControllerFragment as the content of a ToolbarActivity screen.
 */
package com.dallelio.enp;

import android.support.v4.app.Fragment;

import com.dallelio.easy.core.activity.ToolbarActivity;

public class EnpControllerActivity extends ToolbarActivity {

    @Override
    protected Fragment createFragment() {
        return new ControllerFragment();
    }
}
