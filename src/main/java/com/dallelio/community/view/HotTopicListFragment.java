/*
 * Shows hot topics by supplying TopicListFragment with a HotTopicListPresenter built for this
 * fragment.
 */
package com.dallelio.community.view;

import com.dallelio.community.model.Topic;
import com.dallelio.community.presenter.HotTopicListPresenter;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

import java.util.List;

public class HotTopicListFragment extends TopicListFragment {

    @Override
    protected ListPresenterSupport<List<Topic>, Topic> createListPresenter() {
        return new HotTopicListPresenter(getBaseContext(), this);
    }

}
