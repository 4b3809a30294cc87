/*
 * List-backed adapter that fills in ListAdapterSupport's data hooks for a List<T>: items are read
 * by index, counts come from the list size, and appends use addAll. Every list handed in is
 * copied, and null becomes an empty list, so the adapter owns its list and later appends never
 * touch the caller's.
 */
package com.dallelio.easy.core.view;

import android.content.Context;

import com.dallelio.easy.commons.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于数组的Adapter的基类。
 */
public abstract class BaseListAdapter<T, VH extends BindableViewHolder<T>> extends ListAdapterSupport<List<T>, T, VH> {
    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> itemList) {
        super(context, itemList);
    }

    @Override
    protected final T getItem(int position) {
        List<T> itemList = getDatas();
        // A position at or past the end yields null rather than throwing.
        return itemList != null && position < itemList.size()
                ? itemList.get(position) : null;
    }

    @Override
    protected final int getAdapterItemCount() {
        List<T> datas = getDatas();
        return datas == null ? 0 : datas.size();
    }

    @Override
    protected boolean isNotEmpty(List<T> datas) {
        return CollectionUtils.isNotEmpty(datas);
    }

    @Override
    protected void addToDatas(List<T> oldDatas, List<T> newDatas) {
        oldDatas.addAll(newDatas);
    }

     @Override
    protected void setDatas(List<T> datas) {
        if (datas == null) {
            super.setDatas(new ArrayList<T>(0));
        } else {
            super.setDatas(new ArrayList<>(datas));
        }
    }
}
