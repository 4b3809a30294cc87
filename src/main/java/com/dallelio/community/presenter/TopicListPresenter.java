/*
 * Shared paging for topic lists. A subclass names the first page, refresh fetches it through one
 * CommunityService kept per presenter, and each reply's next link is stored in nextPageUrl for the
 * following load-more. Both paths convert replies in toResult, so they behave alike.
 */
package com.dallelio.community.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dallelio.community.CommunityService;
import com.dallelio.community.model.Topic;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

import java.util.Collections;
import java.util.List;

public abstract class TopicListPresenter extends ListPresenterSupport<List<Topic>, Topic> {

    private final CommunityService communityService = new CommunityService();
    private Context context;
    private String nextPageUrl;

    public TopicListPresenter(Context context, ListViewSupport<List<Topic>, Topic> easyListView) {
        super(easyListView);
        this.context = context;
    }

    @Override
    protected Result doRefresh() {
        String firstPageUrl = getFirstPageUrl();
        CommunityService.TopicListResult topicListResult = communityService.getTopics(firstPageUrl);
        return toResult(topicListResult);
    }

    /**
     * Called on each refresh, so a subclass may build the URL from the current view state.
     */
    protected abstract String getFirstPageUrl();

    @Override
    protected Result doLoadMore(){
        CommunityService.TopicListResult topicListResult = communityService.getTopics(nextPageUrl);
        return toResult(topicListResult);
    }

    @NonNull
    private Result toResult(CommunityService.TopicListResult topicListResult) {
        Result result = new Result();
        // A null reply is a failed load and keeps the previous nextPageUrl. A null topics list
        // becomes empty, and a null next link marks the end of paging.
        if (topicListResult == null) {
            result.success = false;
        } else {
            result.success = true;
            result.result = topicListResult.topics == null ? Collections.<Topic>emptyList() : topicListResult.topics;
            // 没有下一页了
            result.noMoreData = topicListResult.next == null;
            nextPageUrl = topicListResult.next;
        }
        return result;
    }

}
