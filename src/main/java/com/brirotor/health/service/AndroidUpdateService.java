package com.brirotor.health.service;

import android.content.Context;

/**
 * 检查是否有新版本
 */
public class AndroidUpdateService {

    /**
     * Endpoint that reports the latest Android version.
     */
    public static final String METHOD_GET_ANDROID_VERSION = "https://api.service.example/util/get_android_version/";

    /**
     * Holds a version number and message, the two values UpdateCallback receives.
     */
    public static class Result {
        public int version;
        public String message;
    }

    /**
     * Receives the newer version number and its message.
     */
    public interface UpdateCallback {
        void canUpdateCallback(int newVersion, String message);
    }

    public void checkUpdate(Context context, final UpdateCallback updateCallback) {
    }

}
