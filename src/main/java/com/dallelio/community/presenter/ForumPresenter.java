/*
 * Lists the topics of a single forum by giving the inherited topic-list paging a first page built
 * from the forum id.
 */
package com.dallelio.community.presenter;

import android.content.Context;

import com.dallelio.community.model.Topic;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

import java.util.List;

public class ForumPresenter extends TopicListPresenter {

    public interface ForumView {

        long getForumId();

    }

    private final ForumView forumView;

    public ForumPresenter(Context context, ListPresenterSupport.ListViewSupport<List<Topic>, Topic> easyListView, ForumView forumView) {
        super(context, easyListView);
        this.forumView = forumView;
    }

    @Override
    protected String getFirstPageUrl() {
        return "http://bbs.forum-host.example/api/v1.0/forums/" + forumView.getForumId();
    }

}
