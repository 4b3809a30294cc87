/*
 * Shows check records as a list backed by one database Cursor: the presenter produces the Cursor,
 * the adapter renders its rows, and a tap converts the tapped row into a CheckRecord before
 * opening the detail screen. Both cursor type parameters are Cursor, so the whole result and each
 * item are the same cursor object, positioned per row.
 */
package com.dallelio.checkitem.fragment;

import android.content.Intent;
import android.database.Cursor;

import com.dallelio.checkitem.activity.CheckRecordDetailActivity;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.checkitem.presenter.CheckRecordListPresenter;
import com.dallelio.checkitem.view.CheckRecordListAdapter;
import com.dallelio.easy.core.db.EntityUtils;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.ListAdapterSupport;

public class CheckRecordListFragment extends ListFragmentSupport<Cursor, Cursor, CheckRecordListAdapter.CheckRecordViewHolder> {
    @Override
    protected ListPresenterSupport<Cursor, Cursor> createListPresenter() {
        return new CheckRecordListPresenter(getActivity(), this);
    }

    @Override
    protected ListAdapterSupport<Cursor, Cursor, CheckRecordListAdapter.CheckRecordViewHolder> createAdapter() {
        return new CheckRecordListAdapter(getActivity());
    }

    @Override
    protected String getEmptyText() {
        return "亲，您还没有录入任何检查记录，点击“+”录入";
    }

    @Override
    public void showItemDetail(int position, Cursor item) {
        Intent intent = new Intent(getActivity().getBaseContext(), CheckRecordDetailActivity.class);
        CheckRecord checkRecord = EntityUtils.toEntity(item, CheckRecord.class);
        intent.putExtra("checkRecord", checkRecord);
        intent.putExtra("position", position);
        startActivity(intent);
    }

}
