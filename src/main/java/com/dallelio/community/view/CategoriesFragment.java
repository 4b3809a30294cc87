/*
 * Shows a list of categories in which each row contains a nested ListView of that category's
 * forums. ListFragmentSupport gets its presenter and adapter from the two factory methods here.
 * CategoryListPresenter supplies the categories, and CategoryListAdapter creates one
 * CategoryViewHolder per row. Because the forum list sits inside an outer scrolling list, each
 * holder measures every forum row and gives the inner ListView a fixed height, so all of its
 * forums show without inner scrolling. Tapping a forum opens ForumActivity.
 */
package com.dallelio.community.view;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.community.ForumActivity;
import com.dallelio.community.R;
import com.dallelio.community.model.Category;
import com.dallelio.community.model.Forum;
import com.dallelio.community.presenter.CategoryListPresenter;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.BaseListAdapter;
import com.dallelio.easy.core.view.BindableViewHolder;

import java.io.Serializable;
import java.util.List;

public class CategoriesFragment
        extends ListFragmentSupport<List<Category>, Category, CategoriesFragment.CategoryViewHolder> {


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

    /**
     * Category rows open nothing themselves; forum taps are handled inside each row's inner list.
     */
    @Override
    public void showItemDetail(int position, Category item) {

    }

    /**
     * Adapts one category's forums for the inner ListView, showing each forum's title, post count
     * and image.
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
            // Uses the forum's own id as the item id.
            return forums.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View forumView = convertView;
            // Reuses the recycled row when one is given and inflates a new one only when none is.
            if (forumView == null) {
                forumView = inflater.inflate(R.layout.activity_categories_forum, parent, false);
            }
            final Forum forum = forums.get(position);
            ImageView imgView = (ImageView) forumView.findViewById(R.id.img);
            TextView titleView = (TextView) forumView.findViewById(R.id.title);
            TextView postCountView = (TextView) forumView.findViewById(R.id.post_count);
            titleView.setText(forum.title);
            postCountView.setText(Integer.toString(forum.post_count));
            ImageLoader.getInstance().displayImage(forum.image_url, imgView);

            // Passes the forum id and title as separate extras to ForumActivity.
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
     * Holds the inflater and context so that bindView can build the inner forum adapter and launch
     * activities.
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
        public void bindView(int position, final Category category) {
            final TextView titleView = (TextView) itemView.findViewById(R.id.title);
            final ListView forumListView = (ListView) itemView.findViewById(R.id.forumListView);
            titleView.setText(category.title);


            // A new adapter is made on every bind, so a recycled row always shows the forums of
            // the category it is bound to.
            final ForumListAdapter forumListAdapter = new ForumListAdapter(category.forums, context, inflater);
            forumListView.setAdapter(forumListAdapter);

            //获取当前LstView的item高度和
            int totalHeight = 0;
            for (int i = 0; i < forumListAdapter.getCount(); i++) {
                // Each row is built fresh with no recycled view so that it can be measured on its
                // own.
                View listItem = forumListAdapter.getView(i, null, forumListView);
                // A MeasureSpec of 0 means UNSPECIFIED, so each row reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            //将listview的高度重新设定
            ViewGroup.LayoutParams params = forumListView.getLayoutParams();
            // Adds one divider between each pair of rows. For example, three rows of 60 px with a
            // 1 px divider give 180 + 1 × 2 = 182 px, while an empty category gives max(-1, 0) = 0
            // dividers and a height of 0.
            params.height = totalHeight + forumListView.getDividerHeight() * Math.max(forumListAdapter.getCount() - 1, 0);
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
            forumListView.setLayoutParams(params);
            forumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ForumActivity.class);
                    // Here the whole Forum object is passed as a serializable extra, while the row
                    // click listener passes the id and title instead.
                    intent.putExtra("forum", (Serializable) forumListAdapter.getItem(position));
                    context.startActivity(intent);
                }
            });
        }
    }


    private class CategoryListAdapter extends BaseListAdapter<Category, CategoryViewHolder> {

        private LayoutInflater inflater;

        public CategoryListAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_categories_category, parent, false);
            // The holder gets the hosting activity as its context, which it later uses to call
            // startActivity.
            return new CategoryViewHolder(view, getActivity(), inflater);
        }

    }
}
