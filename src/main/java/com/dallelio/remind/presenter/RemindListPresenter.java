/*
 * Loads the remind list for RemindListFragment as a raw Cursor in a single page. doRefresh queries
 * the remind table and returns the open cursor inside a Result marked as the last page, so
 * doLoadMore has nothing to add.
 */
package com.dallelio.remind.presenter;

import android.content.Context;
import android.database.Cursor;

import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.db.DatabaseUtils;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.remind.Remind;

public class RemindListPresenter extends ListPresenterSupport<Cursor, Cursor> {

    private final Context context;

    public RemindListPresenter(Context context, ListViewSupport<Cursor, Cursor> listView) {
        super(listView);
        this.context = context;
    }

    @Override
    protected boolean refreshOnCreate() {
        return false;
    }

    @Override
    protected Result doRefresh() {
        Result result = new Result();
        String tableName = DatabaseUtils.getTableName(Remind.class);
        Database db = new Database(context);
        // Only rows with deleted = 0 are listed, higher is_remind values first; the cursor stays
        // open for the list to read and is not closed here.
        Cursor cursor = db.queryCursor(tableName, null, "deleted = 0", null, "is_remind desc");
        result.success = true;
        result.result = cursor;
        result.noMoreData = true;
        try {
            // Holds the refresh for half a second before returning; an interrupt ends the wait
            // early and is ignored.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        return result;
    }

    @Override
    protected Result doLoadMore() {
        return new Result();
    }
}
