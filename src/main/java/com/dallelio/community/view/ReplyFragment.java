/*
 * Builds the reply screen for a topic and post. create stores both ids as fragment arguments, the
 * reply button hands the click to a ReplyPresenter, and the presenter reads the text and ids back
 * through the ReplyView getters. It reports the outcome through onReplySuccess or onReplyFailed.
 * On success the hosting activity finishes with RESULT_OK; on failure the screen stays open with
 * the typed text kept.
 */
package com.dallelio.community.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallelio.community.R;
import com.dallelio.community.presenter.ReplyPresenter;
import com.dallelio.easy.core.fragment.BaseFragment;

/**
 * Reply to a topic (and post) in a screen of its own; ReplyActivity shows it.
 */
public class ReplyFragment extends BaseFragment implements ReplyView {
    private EditText replyText;
    private ReplyPresenter replyPresenter;

    /**
     * The ids travel as arguments rather than fields, so they survive the system recreating the
     * fragment.
     */
    public static Fragment create(long topicId, long postId) {
        ReplyFragment fragment = new ReplyFragment();
        Bundle args = new Bundle();
        args.putLong("topicId", topicId);
        args.putLong("postId", postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reply, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter's callbacks read replyText, which is looked up on the next line, before
        // any click can reach doReply.
        replyPresenter = new ReplyPresenter(getActivity(), this);
        replyText = findView(R.id.reply_text);
        findView(R.id.reply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyPresenter.doReply();
            }
        });
    }

    @Override
    public String getReplyContent() {
        return replyText.getText().toString();
    }

    @Override
    public long getTopicId() {
        // Reads the value create stored, so the key must match the one written there.
        return getArguments().getLong("topicId");
    }

    @Override
    public long getPostId() {
        return getArguments().getLong("postId");
    }

    @Override
    public void onReplySuccess() {
        showToast("发表回复成功");
        // Setting RESULT_OK before finish lets the starting activity see in onActivityResult that
        // a reply was posted.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onReplyFailed() {
        showToast("发表回复失败");
    }
}
