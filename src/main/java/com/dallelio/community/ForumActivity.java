/*
 * Shows one forum's topic list, with the forum title in the toolbar and an optional floating
 * button for posting. Tapping the button sends a logged-out user to login; otherwise it launches
 * AddTopicActivity for a result. A RESULT_OK reply refreshes the list through the fragment kept
 * from createFragment. The forum id is read from the intent each time it is needed.
 */
package com.dallelio.community;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dallelio.account.LoginActivity;
import com.dallelio.account.service.AccountManager;
import com.dallelio.community.view.ForumFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;
import com.dallelio.easy.core.widget.EasyFloatingActionButton;

public class ForumActivity extends ToolbarActivity {
    /**
     * Tags the add-topic launch so onActivityResult can tell its reply apart from others.
     */
    private static final int ADD_TOPIC_REQUEST_CODE = 1;
    /**
     * Kept from createFragment so that a finished add-topic can trigger a refresh. It is null
     * until createFragment has run.
     */
    private ForumFragment fragment;

    @Override
    protected void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        Intent intent = getIntent();
        String forumTitle = intent.getStringExtra("forumTitle");
        setTitle(forumTitle);
    }

    @Override
    protected void initRightActionButton(EasyFloatingActionButton rightActionButton) {
        super.initRightActionButton(rightActionButton);
        // Defaults to false, so the posting button is enabled unless the launcher passes
        // canNotAddTopic as true.
        boolean canNotAddTopic = getIntent().getBooleanExtra("canNotAddTopic", false);
        if (!canNotAddTopic) {
            enableFab(rightActionButton);
            rightActionButton.setImageResource(R.drawable.add_topic);
        }
    }

    @Override
    public void rightActionButtonOnClick(View view) {
        super.rightActionButtonOnClick(view);
        // Login is started without asking for a result, so returning from it does not refresh; the
        // user taps again to post.
        if (!AccountManager.getInstance().isValid()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent intent = new Intent(getBaseContext(), AddTopicActivity.class);
            intent.putExtra("forumId", getForumId());
            startActivityForResult(intent, ADD_TOPIC_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: other request codes, or a cancelled add-topic, leave the list
        // unchanged.
        if (requestCode == ADD_TOPIC_REQUEST_CODE && resultCode == RESULT_OK) {
            fragment.onRefresh();
        }
    }

    @Override
    protected Fragment createFragment() {
        long forumId = getForumId();
        fragment = ForumFragment.createFragment(forumId);
        return fragment;
    }

    private long getForumId() {
        Intent intent = getIntent();
        // Returns 0 when the extra is absent, and AddTopicActivity rejects 0 as invalid.
        return intent.getLongExtra("forumId", 0);
    }
}
