/*
 * Hosts the diary detail fragment inside the toolbar screen that ToolbarActivity provides.
 */
package com.dallelio.diary;

import android.support.v4.app.Fragment;

import com.dallelio.easy.core.activity.ToolbarActivity;

public class DiaryDetailActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        return new DiaryDetailFragment();
    }
}
