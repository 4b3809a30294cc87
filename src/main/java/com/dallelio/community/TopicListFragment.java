/*
 * Base for fragments that list topics: subclasses supply only the presenter, while this class
 * supplies the row layout, the adapter and the tap handling. Each row's holder looks up its views
 * once. On bind it fills in the text, the counts, a formatted creation time and the first topic
 * image. A tap on an item opens TopicActivity with the topic id and title.
 */
package com.dallelio.community;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dallelio.community.model.Topic;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.commons.utils.EasyDateUtils;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.view.BaseListAdapter;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.LoadMoreAdapter;

import java.util.List;

public abstract class TopicListFragment extends ListFragmentSupport<List<Topic>, Topic, BindableViewHolder<Topic>> {

    /**
     * Every topic list subclass uses this same adapter, leaving only the presenter to them.
     */
    @Override
    protected BaseListAdapter<Topic, BindableViewHolder<Topic>> createAdapter() {
        return new TopicListAdapter(getBaseContext());
    }

    /**
     * Passes the id and title as extras named topicId and topicTitle for TopicActivity to read.
     */
    @Override
    public void showItemDetail(int position, Topic item) {
        Intent intent = new Intent(getBaseContext(), TopicActivity.class);
        intent.putExtra("topicId", item.id);
        intent.putExtra("topicTitle", item.title);
        startActivity(intent);
    }

    public static class TopicViewHolder extends BindableViewHolder<Topic> {

        private final TextView titleView;
        private final TextView summaryView;
        private final TextView usernameView;
        private final TextView postCountView;
        private final TextView viewCountView;
        private final TextView createTimeView;
        private final ImageView userAvatarView;
        private final ImageView imgView;

        /**
         * Finds every child view once at creation, so bindView only sets values.
         */
        public TopicViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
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
            usernameView.setText(topic.username);
            postCountView.setText(Long.toString(topic.post_count));
            viewCountView.setText(Long.toString(topic.views));

            createTimeView.setText(EasyDateUtils.formatMMDDHHmm(topic.date_created_timestamp));

            // Hides the image when the topic has no images and otherwise shows only the first one;
            // setting visibility in both branches stops a recycled row from keeping the previous
            // topic's state.
            if(CollectionUtils.isEmpty(topic.images)) {
                imgView.setVisibility(View.GONE);
            }
            else {
                imgView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance()
                        .displayImage(topic.images.get(0), imgView, options);
            }
        }
    }

    /**
     * Builds each topic item holder from the topic layout; the rest of the list behaviour comes
     * from LoadMoreAdapter.
     */
    public class TopicListAdapter extends LoadMoreAdapter<Topic> {
        private final LayoutInflater inflater;

        public TopicListAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected BindableViewHolder<Topic> onCreateAdapterItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.topic, parent, false);
            return new TopicViewHolder(view);
        }
    }

    /**
     * Shared by every topic holder: images are cached in memory and on disk and downsampled by a
     * power of two when decoded.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();
}
