/*
 * Lists a single forum's topics, reusing TopicListFragment and giving ForumPresenter the forum id
 * that createFragment stores in the arguments.
 */
package com.dallelio.community.view;

import android.os.Bundle;

import com.dallelio.community.model.Topic;
import com.dallelio.community.presenter.ForumPresenter;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

import java.util.List;

public class ForumFragment extends TopicListFragment implements ForumPresenter.ForumView {
    @Override
    protected ListPresenterSupport<List<Topic>, Topic> createListPresenter() {
        // The fragment is passed twice: once as the list view and once as the ForumView that
        // supplies getForumId.
        return new ForumPresenter(getBaseContext(), this, this);
    }

    public static ForumFragment createFragment(long forumId) {
        ForumFragment fragment = new ForumFragment();
        Bundle args = new Bundle();
        args.putLong("forumId", forumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public long getForumId() {
        return getArguments().getLong("forumId");
    }
}
