/*
 * Fetches community data over HTTP through the shared HttpUtils helper, mapping each response onto
 * one of the two nested result types.
 */
package com.dallelio.community;

import com.dallelio.community.model.Category;
import com.dallelio.community.model.Topic;
import com.dallelio.easy.core.http.HttpUtils;

import java.util.List;

public class CommunityService {

    public CategoriesResult getCategories() {
        return HttpUtils.get(Urls.GET_COMMUNITY_CATEGORIES, CategoriesResult.class);
    }

    /**
     * Takes a full URL instead of building one, so a caller can pass a page link such as next or
     * prev from an earlier result. A null URL returns null without making a request.
     */
    public TopicListResult getTopics(String requestUrl) {
        if (requestUrl == null) {
            return null;
        }
        return HttpUtils.get(requestUrl, TopicListResult.class);
    }

    public static class CategoriesResult {

        public List<Category> categories;

    }

    /**
     * prev and next hold page URLs that can be fed back into getTopics.
     */
    public static class TopicListResult {
        public List<Topic> topics;
        public int count;
        public String prev;
        public String next;
    }

}
