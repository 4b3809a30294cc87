/*
 * Shows one check record at a time and moves between records by index. The unique ids of records
 * that are not deleted and not of type 999 are loaded newest first. The current index picks the id
 * handed to a fresh CheckRecordDetailFragment, together with that index and the total count.
 * toPosition swaps in the page for another index, and reload refetches the ids after a change.
 */
package com.dallelio.checkitem.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dallelio.checkitem.fragment.CheckRecordDetailFragment;
import com.dallelio.checkitem.presenter.CheckRecordListPresenter;
import com.dallelio.easy.core.Reloadable;
import com.dallelio.easy.core.activity.ToolbarActivity;
import com.dallelio.easy.core.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the records in the list's order, starting at the extra "position".
 */
public class CheckRecordDetailActivity extends ToolbarActivity implements Reloadable {

    /**
     * Kept in query order, so an index always names the same record within that order.
     */
    private List<String> uniqueIds = new ArrayList<>();
    private int position;

    @Override
    protected Fragment createFragment() {
        loadUniqueIds();
        // The ids must be loaded first, because createPage reads uniqueIds at this index. An empty
        // list or an out-of-range position throws.
        position = getIntent().getIntExtra("position", 0);
        return createPage();
    }

    private void loadUniqueIds() {
        uniqueIds.clear();
        Cursor cursor = new Database(this).queryCursor(CheckRecordListPresenter.tableName, new String[]{"unique_id"},
                "deleted = 0 and type <> 999", null, "date desc");
        while (cursor.moveToNext()) {
            uniqueIds.add(cursor.getString(0));
        }
        cursor.close();
    }

    private Fragment createPage() {
        Bundle arguments = new Bundle();
        arguments.putString("checkRecordUniqueId", uniqueIds.get(position));
        arguments.putInt("position", position);
        arguments.putInt("totalCount", uniqueIds.size());
        Fragment fragment = new CheckRecordDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void toPosition(int position) {
        this.position = position;
        getSupportFragmentManager().beginTransaction().replace(getContainerId(), createPage()).commit();
    }

    /**
     * After a delete: the record now at this position, the last one, or back to the list when none is left.
     */
    @Override
    public void reload() {
        loadUniqueIds();
        if (uniqueIds.isEmpty()) {
            finish();
        } else {
            // Example: with 5 ids at position 4, deleting the last leaves 4 ids, and min(4, 3) = 3
            // shows the new last record.
            toPosition(Math.min(position, uniqueIds.size() - 1));
        }
    }
}
