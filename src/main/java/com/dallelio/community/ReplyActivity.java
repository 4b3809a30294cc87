/*
 * Hosts the reply fragment for a topic and a post, both read from the intent. A missing extra is
 * passed on as 0.
 */
package com.dallelio.community;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dallelio.community.view.ReplyFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class ReplyActivity extends ToolbarActivity {

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        long topicId = intent.getLongExtra("topicId", 0);
        long postId = intent.getLongExtra("postId", 0);
        return ReplyFragment.create(topicId, postId);
    }
}
