package com.dallelio.easy.core.http;

import android.util.Log;

import java.util.Map;

/**
 * Short forms of HttpExecutor calls.
 */
public class HttpUtils {

    /**
     * Blocking GET; null on any failure.
     */
    public static <T> T get(String url, Class<T> responseClass) {
        try {
            return new HttpExecutor<T>().get().url(url).responseClass(responseClass).execute();
        } catch (Exception e) {
            Log.e(HttpUtils.class.getSimpleName(), "GET failed: " + url, e);
            return null;
        }
    }

    public static <T> void asyncGet(String url, Class<T> responseClass, ResponseCallback<T> callback) {
        asyncGet(url, null, responseClass, callback);
    }

    /**
     * params (may be null) go into the query string.
     */
    public static <T> void asyncGet(String url, Map<String, ?> params, Class<T> responseClass,
                                    ResponseCallback<T> callback) {
        new HttpExecutor<T>().get().url(url).addQueryParameters(params)
                .responseClass(responseClass).execute(callback);
    }

    /**
     * body is sent as JSON.
     */
    public static <T> void asyncPost(String url, Object body, Class<T> responseClass,
                                     ResponseCallback<T> callback) {
        new HttpExecutor<T>().post(body).url(url).responseClass(responseClass).execute(callback);
    }
}
