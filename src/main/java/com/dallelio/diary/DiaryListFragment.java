/*
 * Shows diary entries as a list backed by a Cursor. The base fragment gets its presenter and
 * adapter through the two factory methods, and showItemDetail opens the detail screen for a tapped
 * row.
 */
package com.dallelio.diary;

import android.content.Intent;
import android.database.Cursor;

import com.dallelio.diary.presenter.DiaryListPresenter;
import com.dallelio.diary.view.DiaryListAdapter;
import com.dallelio.easy.core.db.EntityUtils;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.ListAdapterSupport;

public class DiaryListFragment extends ListFragmentSupport<Cursor, Cursor, DiaryListAdapter.DiaryListViewHolder> {
    @Override
    protected ListPresenterSupport<Cursor, Cursor> createListPresenter() {
        return new DiaryListPresenter(getActivity(), this);
    }

    @Override
    protected ListAdapterSupport<Cursor, Cursor, DiaryListAdapter.DiaryListViewHolder> createAdapter() {
        return new DiaryListAdapter(getActivity());
    }

    @Override
    protected String getEmptyText() {
        return "亲，您还没有录入任何健康笔记，点击“+”录入";
    }

    @Override
    public void showItemDetail(int position, Cursor data) {
        Intent intent = new Intent(getBaseContext(), DiaryDetailActivity.class);
        // The row is turned into a Diary because an Intent extra must be a value such as a
        // Serializable or Parcelable, not a live cursor.
        Diary diary = EntityUtils.toEntity(data, Diary.class);
        intent.putExtra("diary", diary);
        startActivity(intent);
    }
}
