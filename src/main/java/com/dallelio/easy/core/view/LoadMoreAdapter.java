/*
 * List adapter that adds one footer row after the data rows, shown as a spinner with a loading
 * text or as an end-of-list message depending on isNoMoreData. The footer sits at position
 * getAdapterItemCount() and has its own view type; getItemCount and getItemViewType are final so
 * that layout cannot be changed by subclasses. Subclasses supply only the holders for data rows.
 */
package com.dallelio.easy.core.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelio.easy.core.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends BaseListAdapter<T, BindableViewHolder<T>> {

    /**
     * 加载更多。
     */
    public static final int LOAD_MORE_VIEW_TYPE = 0x7FFFFFFF;

    public LoadMoreAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public LoadMoreAdapter(Context context, List<T> itemList) {
        super(context, itemList);
    }

    @Override
    public BindableViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (LOAD_MORE_VIEW_TYPE == viewType) {
            // The layout must contain a TextView with id text and a view with id progressBar,
            // which onBindLoadMoreViewHolder looks up.
            View view = LayoutInflater.from(context).inflate(R.layout.load_more_view, parent, false);
            return onCreateLoadMoreViewHolder(view);
        } else {
            return onCreateAdapterItemViewHolder(parent, viewType);
        }
    }

    /**
     * 默认的Load More view.
     */
    protected BindableViewHolder<T> onCreateLoadMoreViewHolder(View view) {
        return new LoadMoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BindableViewHolder holder, int position) {
        // Example: with 3 data rows, positions 0 to 2 bind items and position 3 is the footer.
        if (position == getAdapterItemCount()) {
            onBindLoadMoreViewHolder(holder);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    protected void onBindLoadMoreViewHolder(RecyclerView.ViewHolder holder) {
        TextView textView = (TextView) holder.itemView.findViewById(R.id.text);
        View progressBar = holder.itemView.findViewById(R.id.progressBar);
        if (isNoMoreData()) {
            textView.setText("没有更多了");
            progressBar.setVisibility(View.GONE);
        } else {
            textView.setText("正在努力加载");
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getItemCount() {
        // One more than the data, so even an empty list shows the footer.
        return getAdapterItemCount() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Integer.MAX_VALUE as the footer type stays clear of DEFAULT_VIEW_TYPE 0, which every
        // data row gets from the base, so onCreateAdapterItemViewHolder sees only type 0.
        return position == getAdapterItemCount()
                ? LOAD_MORE_VIEW_TYPE
                : super.getItemViewType(position);
    }

    protected abstract BindableViewHolder<T> onCreateAdapterItemViewHolder(ViewGroup parent, int viewType);

    class LoadMoreViewHolder extends BindableViewHolder<T> {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Empty because the footer's content is set by onBindLoadMoreViewHolder, not through
         * bindView.
         */
        @Override
        public void bindView(int position, T item) {
        }

    }

}
