/*
 * Contract for screens that send a reply and receive its outcome.
 */
package com.dallelio.community.view;

public interface ReplyView {
    public String getReplyContent();

    public long getTopicId();

    public long getPostId();

    void onReplySuccess();

    void onReplyFailed();
}
