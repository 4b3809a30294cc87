/*
 * Shows forum topics in a scrolling list and opens a topic's detail screen when one is picked. The
 * fragment is abstract and does not create a list presenter itself; it only supplies the adapter
 * and the item-click handling. The adapter inflates the topic row layout for each item holder, and
 * each holder looks up its child views once and fills them from a Topic on every bind. Picking an
 * item sends the topic's id, title, summary and image list to TopicActivity as intent extras.
 */
package com.dallelio.community.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.community.R;
import com.dallelio.community.TopicActivity;
import com.dallelio.community.model.Topic;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.commons.utils.EasyDateUtils;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.view.BaseListAdapter;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.LoadMoreAdapter;

import java.util.List;

public abstract class TopicListFragment extends
        ListFragmentSupport<List<Topic>, Topic, BindableViewHolder<Topic>> {
    @Override
    protected BaseListAdapter<Topic, BindableViewHolder<Topic>> createAdapter() {
        return new TopicListAdapter(getBaseContext());
    }

    @Override
    public void showItemDetail(int position, Topic item) {
        // The extra key strings are the contract with TopicActivity, so renaming one here without
        // changing the reader loses that value on the detail screen.
        Intent intent = new Intent(getBaseContext(), TopicActivity.class);
        intent.putExtra("topicId", item.id);
        intent.putExtra("topicTitle", item.title);
        intent.putExtra("topicSummary", item.summary);
        intent.putExtra("topicImages", item.images);
        startActivity(intent);
    }

    /**
     * Finds the child views once, in the constructor, so rebinding a recycled row does no further
     * lookups.
     */
    public static class TopicViewHolder extends BindableViewHolder<Topic> {
        private final TextView titleView;
        private final TextView summaryView;
        private final TextView usernameView;
        private final TextView postCountView;
        private final TextView viewCountView;
        private final TextView createTimeView;
        private final ImageView imgView;
        private final ImageView userAvatarView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in the topic layout, or findViewById returns null and the first
            // setText in bindView throws.
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            summaryView = (TextView) itemView.findViewById(R.id.summary);
            usernameView = (TextView) itemView.findViewById(R.id.username);
            postCountView = (TextView) itemView.findViewById(R.id.post_count);
            viewCountView = (TextView) itemView.findViewById(R.id.view_count);
            createTimeView = (TextView) itemView.findViewById(R.id.createTime);
            userAvatarView = (ImageView) itemView.findViewById(R.id.userAvatar);
            imgView = (ImageView) itemView.findViewById(R.id.img);
        }

        @Override
        public void bindView(int position, Topic topic) {
            titleView.setText(topic.title);
            summaryView.setText(topic.summary);
            usernameView.setText(topic.getAuthorName());
            // Both counts are longs printed as plain digits with no grouping, so 12345 shows as
            // "12345".
            postCountView.setText(Long.toString(topic.post_count));
            viewCountView.setText(Long.toString(topic.views));
            createTimeView.setText(EasyDateUtils.formatMMDDHHmm(topic.date_created_timestamp));

            // Holders are recycled, so the image view is set back to VISIBLE explicitly; otherwise
            // a row that once held a topic with no images would stay GONE. Only the first image of
            // the list is shown.
            if (CollectionUtils.isEmpty(topic.images)) {
                imgView.setVisibility(View.GONE);
            } else {
                imgView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(topic.images.get(0), imgView);
            }
        }
    }

    public class TopicListAdapter extends LoadMoreAdapter<Topic> {
        private final LayoutInflater inflater;

        public TopicListAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected BindableViewHolder<Topic> onCreateAdapterItemViewHolder(ViewGroup parent,
                                                                          int viewType) {
            // The parent is passed so the row's layout params from the XML apply, and false leaves
            // adding the view to the RecyclerView.
            View view = inflater.inflate(R.layout.topic, parent, false);
            return new TopicViewHolder(view);
        }
    }
}
