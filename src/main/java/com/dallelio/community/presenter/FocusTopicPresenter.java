/*
 * Pages through a feed of featured topics. Refresh fetches the URL given to the constructor, and
 * each reply's next link is saved so that the following load-more fetches exactly that page.
 * Requests go through HttpUtils.get and are converted into the list presenter's result form.
 */
package com.dallelio.community.presenter;

import com.dallelio.community.model.FocusTopic;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

import java.util.Collections;
import java.util.List;

public class FocusTopicPresenter extends ListPresenterSupport<List<FocusTopic>, FocusTopic> {

    private String firstPageUrl;
    private String nextPageUrl;

    public FocusTopicPresenter(String firstPageUrl, ListViewSupport<List<FocusTopic>, FocusTopic> listView) {
        super(listView);
        this.firstPageUrl = firstPageUrl;
    }

    @Override
    protected Result doRefresh() {
        String firstPageUrl = getFirstPageUrl();
        return getResult(firstPageUrl);
    }

    private Result getResult(String pageUrl) {
        FocusTopicListResult focusTopicListResult = HttpUtils.get(pageUrl, FocusTopicListResult.class);
        return toResult(focusTopicListResult);
    }

    @Override
    protected Result doLoadMore() {
        return getResult(nextPageUrl);
    }

    private Result toResult(FocusTopicListResult topicListResult) {
        Result result = new Result();
        // A null reply counts as a failed load and leaves nextPageUrl unchanged, so a later
        // load-more asks for the same page again.
        if (topicListResult == null) {
            result.success = false;
        } else {
            result.success = true;
            result.result = topicListResult.items == null ? Collections.<FocusTopic>emptyList() : topicListResult.items;
            // 没有下一页了
            result.noMoreData = topicListResult.next == null;
            // For example, a reply whose next is a page-2 link sets noMoreData false and points
            // the next load at page 2, while a null next ends paging.
            nextPageUrl = topicListResult.next;
        }
        return result;
    }

    private String getFirstPageUrl() {
        return firstPageUrl;
    }

    public static class FocusTopicListResult {
        public int count;
        public List<FocusTopic> items;
        public String next;
        public String prev;
    }
}
