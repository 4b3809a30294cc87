/*
 * Shows a paged list of focus topics loaded from a URL passed in the fragment's arguments, with
 * optional custom text for an empty list. ListFragmentSupport gets its FocusTopicPresenter and
 * LoadMoreAdapter-based adapter from the factory methods. Tapping a topic opens TopicActivity for
 * a result, and a RESULT_OK reply triggers a refresh.
 */
package com.dallelio.community.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.community.R;
import com.dallelio.community.TopicActivity;
import com.dallelio.community.model.FocusTopic;
import com.dallelio.community.presenter.FocusTopicPresenter;
import com.dallelio.easy.commons.utils.EasyDateUtils;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.ListAdapterSupport;
import com.dallelio.easy.core.view.LoadMoreAdapter;

import java.util.List;

public class FocusTopicFragment extends ListFragmentSupport<List<FocusTopic>, FocusTopic, BindableViewHolder<FocusTopic>> {

    public static final String EMPTY_TEXT = "EMPTY_TEXT";
    public static final String FIRST_PAGE_URL = "first_page_url";

    public static FocusTopicFragment createFragment(String firstPageUrl) {
        // Passes a null empty text, so getEmptyText falls back to the base class's text.
        return createFragment(firstPageUrl, null);
    }

    public static FocusTopicFragment createFragment(String firstPageUrl, String emptyText) {
        FocusTopicFragment fragment = new FocusTopicFragment();
        Bundle args = new Bundle();
        args.putString(FIRST_PAGE_URL, firstPageUrl);
        args.putString(EMPTY_TEXT, emptyText);
        fragment.setArguments(args);
        return fragment;
    }

    public static final int SHOW_DETAIL_REQUEST = 1;

    @Override
    protected ListPresenterSupport<List<FocusTopic>, FocusTopic> createListPresenter() {
        // When no URL was given in the arguments, a built-in default address is used.
        String firstPageUrl = getArguments().getString(FIRST_PAGE_URL, "http://bbs.community.example/api/v1.0/topics/pushed");
        return new FocusTopicPresenter(firstPageUrl, this);
    }

    @Override
    protected ListAdapterSupport<List<FocusTopic>, FocusTopic, BindableViewHolder<FocusTopic>> createAdapter() {
        return new FocusTopicListAdapter(getContext());
    }

    @Override
    public void showItemDetail(int position, FocusTopic focusTopic) {
        Intent intent = new Intent(getBaseContext(), TopicActivity.class);
        intent.putExtra("topicId", focusTopic.topic_id);
        intent.putExtra("topicTitle", focusTopic.topic_title);
        intent.putExtra("topicSummary", focusTopic.topic_summary);
        // Forwards the summary and images so the detail screen can show them.
        intent.putExtra("topicImages", focusTopic.images);
        startActivityForResult(intent, SHOW_DETAIL_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen reloads the list; a cancelled or unrelated
        // result leaves it unchanged.
        if (requestCode == SHOW_DETAIL_REQUEST && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public String getEmptyText() {
        String emptyText = getArguments().getString(EMPTY_TEXT);
        // A null or blank custom text falls back to the base class's text.
        if (!StringUtils.isNotBlank(emptyText)) {
            return super.getEmptyText();
        }
        return emptyText;
    }

    /**
     * Supplies only the topic item holders through onCreateAdapterItemViewHolder; LoadMoreAdapter
     * provides the rest of the adapter.
     */
    class FocusTopicListAdapter extends LoadMoreAdapter<FocusTopic> {

        private final LayoutInflater inflater;

        public FocusTopicListAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected BindableViewHolder<FocusTopic> onCreateAdapterItemViewHolder(ViewGroup viewGroup, int viewType) {
            View view = inflater.inflate(R.layout.focus_topic, viewGroup, false);
            return new FocusTopicViewHolder(view);
        }
    }

    public class FocusTopicViewHolder extends BindableViewHolder<FocusTopic> {

        private final TextView titleView;
        private final TextView createDateView;
        private final ImageView imageView;

        /**
         * The child views are looked up once per holder and reused on each bind.
         */
        public FocusTopicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            createDateView = (TextView) itemView.findViewById(R.id.create_date);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }

        @Override
        public void bindView(int position, FocusTopic focusTopic) {
            titleView.setText(focusTopic.topic_title);
            createDateView.setText(EasyDateUtils.formatDate(focusTopic.date_created));
            // Both branches set the visibility, because a recycled holder may still show the
            // previous topic's image or hidden state.
            if (focusTopic.hasImage()) {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(focusTopic.getFirstImageUrl(), imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }
}
