/*
 * Topic list limited to one forum, whose id travels in the fragment arguments.
 */
package com.dallelio.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dallelio.community.model.Topic;
import com.dallelio.community.presenter.ForumPresenter;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

import java.util.List;

public class ForumFragment extends TopicListFragment implements ForumPresenter.ForumView {

    /**
     * Use this factory so the id is stored under forumId, which getForumId reads back for
     * ForumPresenter.
     */
    public static Fragment createFragment(long forumId) {
        ForumFragment fragment = new ForumFragment();

        Bundle args = new Bundle();
        args.putLong("forumId", forumId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected ListPresenterSupport<List<Topic>, Topic> createListPresenter() {
        // The fragment serves as both the list view and the forum view that supplies the id.
        return new ForumPresenter(getBaseContext(), this, this);
    }

    @Override
    public long getForumId() {
        return getArguments().getLong("forumId");
    }
}
