package com.dallelio.checkitem.activity;

import android.support.v4.app.Fragment;

import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.checkitem.fragment.CheckRecodeEditFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

/**
 * Opened with extra "record" to edit it, or with extra "category" for a new record.
 */
public class CheckRecordEditActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        return CheckRecodeEditFragment.createInstance((CheckRecord) getIntent().getSerializableExtra("record"),
                (CheckItemCategory) getIntent().getSerializableExtra("category"));
    }
}
