/*
 * Toolbar screen without scrolling that hosts RemindEditFragment, where one reminder is created or
 * edited.
 */
package com.dallelio.remind;

import android.support.v4.app.Fragment;

import com.dallelio.easy.core.activity.ToolbarActivity;

public class RemindEditActivity extends ToolbarActivity {

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_toolbar_no_scroll;
    }

    @Override
    protected Fragment createFragment() {
        return new RemindEditFragment();
    }

}
