/*
 * Loads check records for the list in one query: records not marked deleted, excluding type 999,
 * newest date first. The whole result is one page, so refresh reports that nothing more can be
 * loaded.
 */
package com.dallelio.checkitem.presenter;

import android.content.Context;
import android.database.Cursor;

import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.db.DatabaseUtils;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

public class CheckRecordListPresenter extends ListPresenterSupport<Cursor, Cursor> {

    /**
     * Table name derived once from the CheckRecord entity class and shared as a constant.
     */
    public static final String tableName = DatabaseUtils.getTableName(CheckRecord.class);
    private final Context context;

    public CheckRecordListPresenter(Context context, ListViewSupport<Cursor, Cursor> listView) {
        super(listView);
        this.context = context;
    }

    @Override
    protected boolean refreshOnCreate() {
        return false;
    }

    @Override
    protected Result doRefresh() {
        Database database = new Database(context);
        // Rows soft-deleted by DefaultCheckRecordService have deleted set, so this filter hides
        // them.
        Cursor cursor = database.queryCursor(tableName, null, "deleted = 0 and type <> 999",
                null, "date desc");
        Result result = new Result();
        result.result = cursor;
        // The cursor already holds every matching row, so no further page is offered.
        result.noMoreData = true;
        result.success = true;
        try {
            // Blocks the calling thread for half a second before returning; an interruption is
            // swallowed and the result is still returned.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
        }
        return result;
    }

    @Override
    protected Result doLoadMore() {
        // Returns a Result with its default field values, producing no data.
        return new Result();
    }
}
