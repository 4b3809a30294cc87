/*
 * Downloads records from the remote endpoint and writes them into the local Database. sync starts
 * a one-shot HandlerThread, posts the request there and quits the thread right after. Because the
 * GET is asynchronous, the response is handled in its callback. A non-empty list is inserted
 * record by record with conflict handling. A failure is only logged.
 */
package com.brirotor.health.remote;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;
import com.dallelio.health.remote.Record;

import java.util.List;

public class SyncFromRemoteTask {


    /**
     * Expected shape of the server reply. Only records is read here.
     */
    public static class Result {
        public boolean result;
        public List<Record> records;
    }

    private Context context;

    public SyncFromRemoteTask(Context context) {
        this.context = context;
    }

    public void sync() {
        final HandlerThread handlerThread = new HandlerThread("sync");
        handlerThread.start();

        new Handler(handlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                syncInternal();
                // Quitting right after dispatch is enough because asyncGet does not need this
                // thread for its callback.
                handlerThread.quit();
            }
        });

    }

    private void syncInternal() {
        HttpUtils.asyncGet("https://api.health-records.example/check_records/get_records", null, Result.class, new ResponseCallback<Result>() {
            @Override
            public void onSuccess(Result response) {
                // A null response or an empty record list writes nothing.
                if (response != null && CollectionUtils.isNotEmpty(response.records)) {
                    saveRecords(response.records);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.w(SyncFromRemoteTask.class.getSimpleName(), "sync data failed", e);
            }
        });
    }

    private void saveRecords(List<Record> records) {
        // Opens a new Database on each save, using the context passed to the constructor.
        Database database = new Database(context);
        
        for (Record record : records) {
            database.insertWithOnConflict(record);
        }
    }

}
