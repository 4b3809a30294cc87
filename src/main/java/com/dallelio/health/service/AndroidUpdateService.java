/*
 * Declares the endpoint URL, the answer shape and the callback type for an app version check.
 */
package com.dallelio.health.service;

import android.content.Context;

public class AndroidUpdateService {

    public static final String METHOD_GET_ANDROID_VERSION = "http://api.health-records.example/util/get_android_version/";

    public void checkUpdate(Context context, UpdateCallback callback) {
    }

    public static class Result {
        public String message;
        public int version;
    }

    public interface UpdateCallback {
        void canUpdateCallback(int version, String message);
    }
}
