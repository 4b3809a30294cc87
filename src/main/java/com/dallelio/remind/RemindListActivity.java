/*
 * Toolbar screen that hosts RemindListFragment and shows a floating action button on the right.
 */
package com.dallelio.remind;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallelio.easy.core.activity.ToolbarActivity;
import com.dallelio.easy.core.widget.EasyFloatingActionButton;

public class RemindListActivity extends ToolbarActivity {

    @Override
    protected Fragment createFragment() {
        return new RemindListFragment();
    }

    @Override
    protected void initRightActionButton(EasyFloatingActionButton rightActionButton) {
        super.initRightActionButton(rightActionButton);
        enableFab(rightActionButton);
    }

    /**
     * Opens the editor without a "remind" extra, so the editor starts a new reminder.
     */
    @Override
    public void rightActionButtonOnClick(View view) {
        startActivity(new Intent(getBaseContext(), RemindEditActivity.class));
    }
}
