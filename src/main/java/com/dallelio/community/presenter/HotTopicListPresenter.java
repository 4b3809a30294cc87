/*
 * Lists the hot topics of the community category by supplying a fixed first-page URL; the
 * inherited paging follows next links from there.
 */
package com.dallelio.community.presenter;

import android.content.Context;

import com.dallelio.community.model.Topic;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

import java.util.List;

public class HotTopicListPresenter extends TopicListPresenter {

    public HotTopicListPresenter(Context context, ListPresenterSupport.ListViewSupport<List<Topic>, Topic> easyListView) {
        super(context, easyListView);
    }

    @Override
    protected String getFirstPageUrl() {
        return "http://bbs.forum-host.example/api/v1.0/categories/community/hot_topics";
    }

}
