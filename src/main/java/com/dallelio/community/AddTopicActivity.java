/*
 * Hosts the topic-creation screen. It reads a forum id from the launching intent, rejects
 * non-positive ids with a toast and a finish request, and hands the id to the add-topic fragment
 * inside a non-scrolling toolbar layout.
 */
package com.dallelio.community;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dallelio.community.view.AddTopicFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class AddTopicActivity extends ToolbarActivity {

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        long forumId = intent.getLongExtra("forumId", 0);
        // A missing extra defaults to 0, so an absent id takes this branch as well as a negative
        // one. finish() only requests closing, so execution still continues to the return below.
        if (forumId <= 0) {
            Toast.makeText(this, "参数错误！", Toast.LENGTH_SHORT).show();
            finish();
        }
        return AddTopicFragment.createFragment(forumId);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_toolbar_no_scroll;
    }
}
