/*
 * Opens the tag editor with the already chosen tags and the default tags, both read from
 * serialized list extras of the starting intent.
 */
package com.dallelio.checksheet;

import android.support.v4.app.Fragment;

import com.dallelio.checksheet.view.TagEditFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

import java.util.List;

public class TagEditActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        List<String> existTags= (List<String>) getIntent().getSerializableExtra("existTags");
        List<String> defaultTags=(List<String>) getIntent().getSerializableExtra("defaultTags");
        return TagEditFragment.createFragment(existTags,defaultTags);
    }
}
