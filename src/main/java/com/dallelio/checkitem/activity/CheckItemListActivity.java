/*
 * Hosts a CheckItemListFragment and hands it all extras of the launching intent as the fragment's
 * arguments.
 */
package com.dallelio.checkitem.activity;

import android.support.v4.app.Fragment;

import com.dallelio.checkitem.fragment.CheckItemListFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class CheckItemListActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        // the fragment reads the extra "category" as its argument
        Fragment fragment = new CheckItemListFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
