/*
 * Shows forum categories as a list in which each row holds a title and a nested list of that
 * category's forums. The base class wires in a CategoryListPresenter and a CategoryListAdapter.
 * Each category row's holder builds a ForumListAdapter, sizes the nested ListView to fit every
 * forum row, and starts ForumActivity when a forum is chosen. Forum images load through one static
 * option set that caches in memory and on disk.
 */
package com.dallelio.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dallelio.community.model.Category;
import com.dallelio.community.model.Forum;
import com.dallelio.community.presenter.CategoryListPresenter;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.BaseListAdapter;
import com.dallelio.easy.core.view.BindableViewHolder;

import java.io.Serializable;
import java.util.List;

public class CategoriesFragment extends ListFragmentSupport<List<Category>, Category, CategoriesFragment.CategoryViewHolder> {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ListPresenterSupport<List<Category>, Category> createListPresenter() {
        return new CategoryListPresenter(getBaseContext(), this);
    }

    @Override
    protected BaseListAdapter<Category, CategoryViewHolder> createAdapter() {
        return new CategoryListAdapter(getBaseContext());
    }

    @Override
    public void showItemDetail(int position, Category item) {

    }

    /**
     * Binds one category row; it keeps the context to start activities and the inflater to pass to
     * each nested forum adapter.
     */
    public static class CategoryViewHolder extends BindableViewHolder<Category> {

        private final LayoutInflater inflater;
        private Context context;

        public CategoryViewHolder(View itemView, Context context, LayoutInflater inflater) {
            super(itemView);
            this.inflater = inflater;
            this.context = context;
        }

        @Override
        public void bindView(int position, Category category) {
            TextView titleView = (TextView) itemView.findViewById(R.id.title);
            ListView forumListView = (ListView) itemView.findViewById(R.id.forumListView);

            titleView.setText(category.title);

            // A new forum adapter is built on every bind, so a recycled row always shows the
            // current category's forums.
            final ForumListAdapter forumListAdapter = new ForumListAdapter(category.forums, context, inflater);
            forumListView.setAdapter(forumListAdapter);

            // Measures each forum row with unspecified size limits and sums their heights, so the
            // nested list is tall enough to show every forum.
            int totalHeight = 0;
            for (int i = 0; i < forumListAdapter.getCount(); i++) {
                View listItem = forumListAdapter.getView(i, null, forumListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            // The list's layout parameters must be MarginLayoutParams, because the margins are set
            // through a cast below that would otherwise throw.
            ViewGroup.LayoutParams params = forumListView.getLayoutParams();
            // Adds one divider between each pair of rows: three 60-pixel rows with a 1-pixel
            // divider give 180 + 2 = 182, and max keeps an empty list at 0 rather than minus one
            // divider.
            params.height = totalHeight
                    + (forumListView.getDividerHeight() * Math.max(forumListAdapter.getCount() - 1, 0));
            ((ViewGroup.MarginLayoutParams)params).setMargins(10, 10, 10, 10);
            forumListView.setLayoutParams(params);

            // A click on a nested row passes the whole Forum object as a serializable extra named
            // forum, while the row's own click listener in ForumListAdapter sends its id and title
            // instead.
            forumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ForumActivity.class);
                    intent.putExtra("forum", (Serializable) forumListAdapter.getItem(position));

                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Inner class so it can hand the fragment's activity to each holder as the context for
     * starting ForumActivity.
     */
    private class CategoryListAdapter extends BaseListAdapter<Category, CategoryViewHolder> {
        private LayoutInflater inflater;

        public CategoryListAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_categories_category, parent, false);
            return new CategoryViewHolder(view, getActivity(), inflater);
        }
    }

    /**
     * Plain adapter for the nested forum list, whose item ids are the forum ids.
     */
    private static class ForumListAdapter extends BaseAdapter {
        private List<Forum> forums;
        private LayoutInflater inflater;
        private final Context context;

        public ForumListAdapter(List<Forum> forums, Context context, LayoutInflater inflater) {
            this.forums = forums;
            this.inflater = inflater;
            this.context = context;
        }

        @Override
        public int getCount() {
            return forums.size();
        }

        @Override
        public Object getItem(int position) {
            return forums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return forums.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View forumView = convertView;

            // Reuses a recycled row when given one, and inflates a new layout only otherwise.
            if(forumView == null) {
                forumView = inflater.inflate(R.layout.activity_categories_forum, parent, false);
            }

            final Forum forum = forums.get(position);
            ImageView imgView = (ImageView) forumView.findViewById(R.id.img);
            TextView titleView = (TextView) forumView.findViewById(R.id.title);
            TextView postCountView = (TextView) forumView.findViewById(R.id.post_count);

            titleView.setText(forum.title);
            postCountView.setText(Integer.toString(forum.post_count));

            // Loads the forum image asynchronously with the shared cached options.
            ImageLoader.getInstance()
                    .displayImage(forum.image_url, imgView, options);

            // Replaces the click listener on every bind, so a reused view opens the forum now at
            // this position.
            forumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ForumActivity.class);
                    intent.putExtra("forumId", forum.id);
                    intent.putExtra("forumTitle", forum.title);

                    context.startActivity(intent);
                }
            });

            return forumView;
        }
    }

    /**
     * Caches forum images in memory and on disk, and downsamples them by a power of two when
     * decoding.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();
}
