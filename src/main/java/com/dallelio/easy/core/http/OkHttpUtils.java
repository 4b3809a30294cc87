/*
 * Performs a blocking HTTP GET and maps the JSON body to the given class with fastjson. The
 * caller's parameters are copied, an app_user_id parameter from SystemUtils is always appended,
 * and the list is URL-encoded in UTF-8 onto the URL. A non-successful response or any exception
 * returns null; exceptions are logged as warnings with the full URL.
 */
package com.dallelio.easy.core.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.utils.SystemUtils;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static final String CHARSET_NAME = "UTF-8";

    /**
     * A single static client serves every call, so OkHttp's connection pool is shared across
     * requests.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static <T> T get(Context context, String url, List<? extends NameValuePair> params,
                            Class<T> responseEntityClass) {
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>(10);
        if (CollectionUtils.isNotEmpty(params)) {
            requestParams.addAll(params);
        }
        requestParams.add(new BasicNameValuePair("app_user_id", SystemUtils.getAppUserId(context)));
        String paramStr = URLEncodedUtils.format(requestParams, CHARSET_NAME);
        String targetUrl = null;
        if (url.indexOf("?") > 0) {
            targetUrl = url + '&' + paramStr;
        } else {
            targetUrl = url + '?' + paramStr;
        }

        Request request = new Request.Builder()
                .url(targetUrl)
                .build();
        try {
            // execute() blocks the calling thread until the response arrives, so this method must
            // not run on the Android main thread.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String bodyText = response.body().string();
                return JSON.parseObject(bodyText, responseEntityClass);
            }
            response.close();
        } catch (Exception e) {
            Log.w(OkHttpUtils.class.getSimpleName(), "get " + targetUrl + " failed.", e);
        }
        return null;
    }
}
