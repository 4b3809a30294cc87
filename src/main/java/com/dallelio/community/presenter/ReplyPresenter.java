/*
 * Posts a reply to a topic for the signed-in user, reading the content and topic id from ReplyView
 * and reporting the outcome back to it.
 */
package com.dallelio.community.presenter;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dallelio.account.LoginActivity;
import com.dallelio.account.service.AccountManager;
import com.dallelio.community.view.ReplyView;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class ReplyPresenter {

    private Context context;

    private ReplyView replyView;

    public ReplyPresenter(Context context, ReplyView replyView) {
        this.context = context;
        this.replyView = replyView;
    }

    public void doReply() {
        // Without a valid account the login screen is opened and nothing is sent.
        if (!AccountManager.getInstance().isValid()) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            String replyContent = replyView.getReplyContent();
            // Null content, or content that is only whitespace once trimmed, is rejected with a
            // short toast before any request. Otherwise the text is sent untrimmed, so leading and
            // trailing spaces reach the server.
            if (replyContent == null || replyContent.trim().length() < 1) {
                Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else {
                long topicId = replyView.getTopicId();
                Map<String, Object> params = new HashMap<>();
                params.put("topic_id", topicId);
                params.put("content", replyContent);
                HttpUtils.asyncPost("http://bbs.forum-host.example/api/v1.0/posts", params, Result.class, new ResponseCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        replyView.onReplySuccess();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        replyView.onReplyFailed();
                    }
                });
            }
        }
    }

    /**
     * Has no fields, so nothing in the reply body is read; only whether the request succeeded or
     * failed matters.
     */
    public static class Result {

    }
}
