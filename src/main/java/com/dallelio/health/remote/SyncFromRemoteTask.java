/*
 * Pulls records from the server and stores them locally. sync starts a background thread on first
 * use and posts syncInternal to it. syncInternal issues the GET, and its success callback writes
 * each returned Record to the database. Failed requests, null answers and empty lists leave the
 * database untouched.
 */
package com.dallelio.health.remote;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.http.HttpUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class SyncFromRemoteTask {

    private Context context;

    public SyncFromRemoteTask(Context context) {
        this.context = context;
    }

    /**
     * One "sync" thread serves every call; its looper also receives the answers.
     */
    private static HandlerThread handlerThread;

    /**
     * Returns at once; the request is started on the "sync" thread.
     */
    public void sync() {

        // The thread is started once and kept running. Because the field is static, every instance
        // of this class reuses it.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("sync");
            handlerThread.start();
        }
        // A new Handler is made on each call, but all of them post to the same looper, so the
        // queued syncs run one after another in posting order.
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                syncInternal();
            }
        });
    }

    private void syncInternal() {
        // http get records from the server.
        HttpUtils.get(context, "https://api.health-records.example/check_records/get_records", null, Result.class, new HttpUtils.HttpCallBack<Result>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result response) {
                // A null answer, or a null or empty list, writes nothing.
                if (response != null && CollectionUtils.isNotEmpty(response.records)) {
                    // save records into the db.
                    saveRecords(response.records);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result errorResponse) {

            }
        });
    }

    private void saveRecords(List<Record> records) {
        // A new Database is opened for each batch, and each record gets its own
        // insertWithOnConflict call.
        Database database = new Database(context);
        for (Record record : records) {
            database.insertWithOnConflict(record);
        }
    }

    /**
     * The shape of the JSON answer; only records is read here.
     */
    public static class Result {
        public boolean result;
        public List<Record> records;
    }
}
