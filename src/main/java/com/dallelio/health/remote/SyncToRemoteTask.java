/*
 * Pushes local record changes to the server with one request per record. sync posts the work to a
 * background thread. syncWithException reads the rows to send; rows marked deleted go out as a
 * delete_records call carrying only unique_id, and all other rows go out as an add_record call
 * with their toMap parameters. When the server answers with result true, onSuccess removes the
 * local row for a delete or sets synced = 1 otherwise. A row whose request fails therefore stays
 * pending for the next unsynced pass.
 */
package com.dallelio.health.remote;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.http.HttpUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncToRemoteTask {

    private Context context;

    private Database database;

    public SyncToRemoteTask(Context context) {
        this.context = context;
        this.database = new Database(context);
    }

    /**
     * One "sync" thread serves every call; its looper also receives the answers.
     */
    private static HandlerThread handlerThread;

    /**
     * all=true resends every row; otherwise only rows with synced = 0 are sent. The work runs on
     * the "sync" thread.
     */
    public void sync(final boolean all) {
        // The thread is started once and kept running. This static field is separate from the one
        // in SyncFromRemoteTask, so the two tasks run on two threads that only share the name.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("sync");
            handlerThread.start();
        }
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                syncInternal(all);
            }
        });
    }

    private void syncInternal(boolean all) {
        // Any exception from reading rows or sending requests is logged and reported as a "Records
        // Sync" event with its message, so it does not escape onto the sync thread.
        try {
            syncWithException(all);
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), "sync data failed", e);
            StatService.onEvent(context, "Records Sync", e.getMessage());
        }
    }

    private void syncWithException(boolean all) {

        List<Record> records = getRecords(all);

        // The requests go out in a loop without waiting for answers. Each callback captures its
        // own final record, so each answer updates the row it was sent for.
        for (final Record record : records) {
            HttpUtils.HttpCallBack<Result> callback = new HttpUtils.HttpCallBack<Result>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result response) {
                    // save the result that the db has been synced.
                    if (response != null && response.result) {
                        // The deleted flag is taken from the same record object that chose the
                        // endpoint, so the answer is handled the way the request was sent.
                        SyncToRemoteTask.this.onSuccess(record, record.deleted);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result errorResponse) {

                }
            };

            if (record.deleted) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("unique_id", record.unique_id);
                HttpUtils.get(context, "https://api.health-records.example/check_records/delete_records", map, Result.class, callback);
            } else {
                HttpUtils.get(context, "https://api.health-records.example/check_records/add_record", record.toMap(), Result.class, callback);
            }
        }
    }

    /**
     * Rows are matched by unique_id.
     */
    private void onSuccess(Record record, boolean deleted) {
        String unique_id = record.unique_id;
        // remove the record
        if (deleted) {
            // A confirmed delete removes the local row for good.
            database.delete(CheckRecord.class, "unique_id = ?", new String[]{unique_id});
        } else {
            ContentValues values = new ContentValues();
            // Setting synced = 1 keeps the row out of the next incremental pass in getRecords.
            values.put("synced", 1);
            database.update(CheckRecord.class, values, "unique_id = ?", new String[]{unique_id});
        }
    }

    private List<Record> getRecords(boolean all) {
        List<Record> records;
        if (all) {
            // A null selection returns every row, deleted ones included.
            records = database.query(Record.class, null, null, null, null);
        } else {
            records = database.query(Record.class, "synced = 0", null, null, null);
        }
        return records;
    }

    /**
     * Only the result flag is read: a false flag or a null answer leaves the row as it was.
     */
    public static class Result {
        public boolean result;
    }
}
