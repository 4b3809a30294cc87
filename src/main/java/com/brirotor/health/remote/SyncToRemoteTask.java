/*
 * Uploads local records to the remote service, either only unsynced ones or all of them. sync
 * queries the records and sends the requests on a new HandlerThread, which quits once dispatch
 * ends. A record marked deleted goes to delete_records with its unique_id; any other goes to
 * add_record with its fields. When the server replies with result true, the local row is deleted
 * or marked synced = 1. Failures are logged and reported to StatService as a "Records Sync" event.
 */
package com.brirotor.health.remote;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;
import com.dallelio.health.remote.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncToRemoteTask {

    private Context context;
    /**
     * Created once in the constructor and shared by the query and by every success callback.
     */
    private Database database;

    public SyncToRemoteTask(Context context) {
        this.context = context;
        this.database = new Database(context);
    }


    public void sync(final boolean all) {
        final HandlerThread handlerThread = new HandlerThread("sync");
        handlerThread.start();

        new Handler(handlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                syncInternal(all);
                handlerThread.quit();
            }
        });
    }

    private void syncInternal(boolean all) {
        try {
            // Catches exceptions thrown while querying or dispatching, so they are reported
            // instead of ending the thread.
            syncWithException(all);
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), "sync data failed", e);
            StatService.onEvent(context, "Records Sync", e.getMessage());
        }
    }

    private void syncWithException(boolean all) {
        List<Record> records = getRecords(all);
        // Sends one request per record. Each callback captures its own final record, so a success
        // updates the matching row.
        for (final Record record : records) {
            ResponseCallback<Result> callback = new ResponseCallback<Result>() {
                @Override
                public void onSuccess(Result response) {
                    // A reply with result false leaves the row unchanged. synced stays 0, so the
                    // next pending-only sync sends it again.
                    if (response != null && response.result) {
                        SyncToRemoteTask.this.onSuccess(record, record.deleted);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.w(SyncToRemoteTask.class.getSimpleName(), "sync data failed", e);
                    StatService.onEvent(context, "Records Sync", e.getMessage());
                }
            };
            if (record.deleted) {
                Map<String, String> params = new HashMap<>();
                params.put("unique_id", record.unique_id);
                HttpUtils.asyncGet("https://api.health-records.example/check_records/delete_records", params, Result.class, callback);
            }else {
                HttpUtils.asyncGet("https://api.health-records.example/check_records/add_record", record.toMap(), Result.class, callback);
            }
        }
    }

    /**
     * deleted comes from record.deleted at the call site. A delete removes the row, and an add
     * only sets synced to 1 on the row matching unique_id.
     */
    private void onSuccess(Record record, boolean deleted) {
        String unique_id = record.unique_id;
        if(deleted) {
            database.delete(CheckRecord.class, "unique_id = ?", new String[]{unique_id});
        }else {
            ContentValues values = new ContentValues();
            values.put("synced", 1);
            database.update(CheckRecord.class, values, "unique_id = ?", new String[]{unique_id});
        }
    }

    /**
     * With all true, the null selection returns every row, including ones already synced.
     * Otherwise only rows with synced = 0 are returned.
     */
    private List<Record> getRecords(boolean all) {
        List<Record> records;
        if(all) {
            records  = database.query(Record.class, null, null, null, null);
        }else{
            records  = database.query(Record.class, "synced = 0", null, null, null);
        }
        return records;
    }

    /**
     * Server reply. result true means the add or delete was accepted.
     */
    public static class Result {
        public boolean result;
    }
}
