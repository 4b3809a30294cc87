package com.dallelio.checkitem.activity;

import android.support.v4.app.Fragment;

import com.dallelio.checkitem.fragment.CheckItemCategoryListFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

/**
 * The fragment reads the extra "nextActivity" of this screen's intent itself.
 */
public class CheckItemCategoryListActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        return new CheckItemCategoryListFragment();
    }
}
