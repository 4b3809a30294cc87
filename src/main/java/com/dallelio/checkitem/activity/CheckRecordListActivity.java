/*
 * Hosts the record list fragment and turns on the floating action button. Its click starts
 * category selection, with CheckRecordEditActivity named as the next screen.
 */
package com.dallelio.checkitem.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallelio.checkitem.fragment.CheckRecordListFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;
import com.dallelio.easy.core.widget.EasyFloatingActionButton;

public class CheckRecordListActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        return new CheckRecordListFragment();
    }

    @Override
    protected void initRightActionButton(EasyFloatingActionButton rightActionButton) {
        super.initRightActionButton(rightActionButton);
        enableFab(rightActionButton);
    }

    @Override
    public void rightActionButtonOnClick(View view) {
        // Keeps the base class's click handling before this screen starts its own.
        super.rightActionButtonOnClick(view);
        // "+": pick a category, then the form of a new record
        Intent intent = new Intent(getBaseContext(), CheckItemCategoryListActivity.class);
        // A Class object is Serializable, so it can travel as an extra. The category list reads it
        // to know which screen to open after a pick.
        intent.putExtra("nextActivity", CheckRecordEditActivity.class);
        startActivity(intent);
    }
}
