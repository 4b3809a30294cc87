/*
 * Shows the diary list fragment under a toolbar and turns on the right floating action button.
 * Clicking that button opens DiaryDetailActivity to write a new entry.
 */
package com.dallelio.diary;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallelio.diary.view.DiaryListFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;
import com.dallelio.easy.core.widget.EasyFloatingActionButton;

public class DiaryListActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        return new DiaryListFragment();
    }

    @Override
    protected void initRightActionButton(EasyFloatingActionButton rightActionButton) {
        super.initRightActionButton(rightActionButton);
        enableFab(rightActionButton);
    }

    @Override
    public void rightActionButtonOnClick(View view) {
        super.rightActionButtonOnClick(view);
        // No extras are added, so unlike a tap on a list row, the detail screen gets no "diary"
        // extra.
        startActivity(new Intent(getBaseContext(), DiaryDetailActivity.class));
    }
}
