/*
 * Base ViewHolder whose subclasses fill their view from one item through bindView; the adapters
 * here call it with the position and the item from getItem.
 */
package com.dallelio.easy.core.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * {@link RecyclerView.Adapter}的{@link RecyclerView.ViewHolder}使用这个基类，
 * 它自带bindView()方法，用来绑定View和对象。
 */
public abstract class BindableViewHolder<T> extends RecyclerView.ViewHolder {
    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(int position, T item);
}
