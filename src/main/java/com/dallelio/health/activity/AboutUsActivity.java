/*
 * Hosts the about screen: the ToolbarActivity base asks createFragment for its content, and this
 * returns a new AboutUsFragment.
 */
package com.dallelio.health.activity;

import android.support.v4.app.Fragment;

import com.dallelio.easy.core.activity.ToolbarActivity;
import com.dallelio.health.fragment.AboutUsFragment;

public class AboutUsActivity extends ToolbarActivity {

    @Override
    protected Fragment createFragment() {
        return new AboutUsFragment();
    }
}
