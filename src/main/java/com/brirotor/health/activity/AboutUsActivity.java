/*
 * Shows the about-us screen: the createFragment hook returns a new AboutUsFragment on each call.
 */
package com.brirotor.health.activity;

import android.support.v4.app.Fragment;

import com.brirotor.health.fragment.AboutUsFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class AboutUsActivity extends ToolbarActivity{

    @Override
    protected Fragment createFragment() {
        return new AboutUsFragment();
    }
}
