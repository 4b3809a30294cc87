/*
 * Fetches the newest version number from a remote endpoint and compares it with the installed
 * version code, calling back only when the remote one is higher.
 */
package com.brirotor.health.service;

import android.content.Context;

import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;
import com.dallelio.easy.core.utils.SystemUtils;

/**
 * 检查是否有新版本
 */
public class AndroidUpdateService {

    public static final String METHOD_GET_ANDROID_VERSION = "https://api.service.example/util/get_android_version/";

    public static class Result {
        public int version;
        public String message;
    }

    public interface UpdateCallback {
        void canUpdateCallback(int newVersion, String message);
    }

    /**
     * The context is only used to read the installed version code when the answer arrives.
     */
    public void checkUpdate(final Context context, final UpdateCallback updateCallback) {
        HttpUtils.asyncGet(METHOD_GET_ANDROID_VERSION, Result.class, new ResponseCallback<Result>() {
            @Override
            public void onSuccess(Result response) {
                // The check is strictly greater: a server version of 12 with 12 installed gives no
                // callback, and null responses and failures are dropped without notice.
                if (response != null && response.version > SystemUtils.getVersionCode(context)) {
                    updateCallback.canUpdateCallback(response.version, response.message);
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

}
