package com.dallelio.easy.core.view;

import android.content.Context;
import android.database.Cursor;

/**
 * 基于Cursor的Adapter
 */
public abstract class CursorListAdapter<VH extends BindableViewHolder<Cursor>>
        extends ListAdapterSupport<Cursor, Cursor, VH> {

    public CursorListAdapter(Context context, Cursor datas) {
        super(context, datas);
    }

    public CursorListAdapter(Context context) {
        super(context, null);
    }

    @Override
    protected Cursor getItem(int position) {
        Cursor cursor = getDatas();
        // Every position returns the same Cursor, moved to that row, so read it before the next
        // getItem call moves it again. No cursor, or a position past the last row, gives null.
        return cursor != null && cursor.moveToPosition(position) ? cursor : null;
    }

    @Override
    protected int getAdapterItemCount() {
        Cursor cursor = getDatas();
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    protected boolean isNotEmpty(Cursor datas) {
        // A null cursor counts as empty, so addItems only notifies a data change.
        return datas != null && datas.getCount() > 0;
    }

    @Override
    protected void addToDatas(Cursor oldDatas, Cursor newDatas) {
        // 无法通过Cursor相加
    }
}
