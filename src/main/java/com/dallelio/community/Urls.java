/*
 * Collects the server endpoints used by the community screens. VIEW_TOPIC_BASE and SHARED_TOPIC
 * are prefixes that TopicActivity completes with a topic id; for example, the page for topic 42 is
 * VIEW_TOPIC_BASE followed by 42.
 */
package com.dallelio.community;

public interface Urls {

    String VIEW_TOPIC_BASE = "http://bbs.community-demo.example/api/v1.0/view_topic/";
    String SHARED_TOPIC = "http://bbs.community-demo.example/api/v1.0/shared_topic/";
    String POST_REPLY = "http://bbs.community-demo.example/api/v1.0/posts";
    String GET_TOPICS_BASE = "http://bbs.community-demo.example/api/v1.0/forums/";
    String GET_COMMUNITY_CATEGORIES = "http://bbs.community-demo.example/api/v1.0/categories/community";
    String GET_COMMUNITY_HOT_TOPICS = "http://bbs.community-demo.example/api/v1.0/categories/community/hot_topics";
    String GET_PUSHED_TOPICS = "http://bbs.community-demo.example/api/v1.0/topics/pushed";
    String FAVORITES_URL = "http://bbs.community-demo.example/api/v1.0/topics/favorites/";
    String ADD_TOPIC = "http://bbs.community-demo.example/api/v1.0/topics";

}
