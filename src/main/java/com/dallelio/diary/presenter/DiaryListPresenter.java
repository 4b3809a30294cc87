/*
 * Loads all non-deleted diaries of type 999 from the local database, newest date first, as a
 * single cursor for the list. There is no paging: a refresh returns every matching row and marks
 * that no more data exists, and load-more returns an empty Result. Loading does not start
 * automatically when the presenter is created.
 */
package com.dallelio.diary.presenter;

import android.content.Context;
import android.database.Cursor;

import com.dallelio.diary.Diary;
import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.db.DatabaseUtils;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

public class DiaryListPresenter extends ListPresenterSupport<Cursor, Cursor> {
    private Context context;

    public DiaryListPresenter(Context context, ListViewSupport<Cursor, Cursor> listView) {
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

        String tableName = DatabaseUtils.getTableName(Diary.class);
        Cursor cursor = database.queryCursor(tableName, null,
                " type =  999 and deleted = 0 ", null, "date desc");

        // The cursor is moved to its first row before it is handed over; on an empty result,
        // moveToFirst just returns false.
        cursor.moveToFirst();

        Result result = new Result();
        result.result = cursor;
        result.success = true;
        result.noMoreData = true;

        try {
            // The refresh is held for half a second. An interrupt is swallowed, and the result is
            // still returned.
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
