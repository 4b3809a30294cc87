package com.dallelio.checkitem.activity;

import android.support.v4.app.Fragment;

import com.dallelio.checkitem.fragment.CheckItemCategorySelectFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

/**
 * Picks one check-item category; the fragment answers it as extra "category" with RESULT_OK.
 */
public class CheckItemCategorySelectActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        return new CheckItemCategorySelectFragment();
    }
}
