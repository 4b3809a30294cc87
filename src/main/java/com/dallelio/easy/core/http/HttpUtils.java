package com.dallelio.easy.core.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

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

    /**
     * The older call shape (android-async-http): one client whose session cookies stay in its
     * PersistentCookieStore.
     */
    private static AsyncHttpClient client;

    public static void init(Context context) {
        client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(context));
    }

    /**
     * params (may be null) go into the query string; the answer is read as JSON into responseClass.
     */
    public static <T> void get(Context context, String url, Map<String, Object> params, final Class<T> responseClass,
                               final HttpCallBack<T> callback) {
        if (client == null) {
            init(context.getApplicationContext());
        }
        RequestParams requestParams = new RequestParams();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                requestParams.put(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        client.get(context, url, requestParams, new BaseJsonHttpResponseHandler<T>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
                callback.onSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
                callback.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) {
                return rawJsonData == null || rawJsonData.isEmpty() ? null
                        : JSON.parseObject(rawJsonData, responseClass, Feature.SupportNonPublicField);
            }
        });
    }

    public interface HttpCallBack<T> {
        void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response);

        void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse);
    }
}
