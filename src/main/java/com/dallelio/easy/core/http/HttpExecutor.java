/*
 * Builds and runs one HTTP request through a shared OkHttp client, using chained setters for the
 * url, query parameters, headers, the method (get, post or delete) and either a response class or
 * a deserializer. build assembles the request. execute() then runs it on the calling thread, while
 * execute(callback) queues it and delivers the outcome to the callback on the main thread. Both
 * paths go through toResult, which deserializes a successful body or throws HttpException built
 * from the error body. init must run before any request, because it sets the static client and
 * main-thread handler.
 */
package com.dallelio.easy.core.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpExecutor<T> {
    /**
     * Content type of every post body.
     */
    public static final MediaType APPLICATION_JSON = MediaType.parse("application/json");
    private static final String TAG = HttpExecutor.class.getSimpleName();

    /**
     * Shared by all instances and set only by init.
     */
    private static OkHttpClient client;
    private static Handler handler;

    private String url;
    /**
     * Values may be any object; build sends each value's toString() and skips null values.
     */
    private Map<String, Object> queryParameters = new HashMap<>();
    private Map<String, Object> headers = new HashMap<>();

    /**
     * Holds the method chosen by get, post or delete. Each of these replaces any earlier builder,
     * so the last one called wins; if none is called, build falls back to GET.
     */
    private Request.Builder requestBuilder;

    private Class<T> responseClass;
    /**
     * When set, this takes precedence over responseClass in deserialize.
     */
    private ResponseDeserializer<T> responseDeserializer;


    public HttpExecutor<T> url(String url) {
        this.url = url;
        return this;
    }

    public HttpExecutor<T> addQueryParameters(Map<? extends String, ?> parameters) {
        if (parameters != null) {
            queryParameters.putAll(parameters);
        }
        return this;
    }

    public HttpExecutor<T> addQueryParameter(String key, Object value) {
        queryParameters.put(key, value);
        return this;
    }

    public HttpExecutor<T> addHeader(String key, Object value) {
        headers.put(key, value);
        return this;
    }

    public HttpExecutor<T> post(Object body) {
        String json = "";

        // A null body is sent as empty content
        if (body != null) {
            json = JSON.toJSONString(body);
        }

        RequestBody requestBody = RequestBody.create(APPLICATION_JSON, json);
        this.requestBuilder = new Request.Builder().post(requestBody);
        return this;
    }

    public HttpExecutor<T> get() {
        this.requestBuilder = new Request.Builder().get();
        return this;
    }

    public HttpExecutor<T> responseClass(Class<T> responseClass) {
        this.responseClass = responseClass;
        return this;
    }

    public HttpExecutor<T> responseDeserializer(ResponseDeserializer<T> responseDeserializer) {
        this.responseDeserializer = responseDeserializer;
        return this;
    }

    public HttpExecutor<T> delete() {
        this.requestBuilder = new Request.Builder().delete();
        return this;
    }

    /**
     * Runs synchronously on the calling thread. An IOException is logged and gives null, while an
     * error status surfaces as HttpException from toResult.
     */
    public T execute() throws HttpException {
        Request request = build();
        try {
            Response response = client.newCall(request).execute();
            T result = toResult(response);
            if (result != null) {
                return result;
            }
        } catch (IOException e) {
            Log.e(TAG, "Http Request failed: " + url, e);
        }
        return null;
    }

    /**
     * OkHttp runs the call on its own threads. Every outcome (network failure, body read failure,
     * error status or result) is posted through handler, so the callback always runs on the main
     * thread.
     */
    public void execute(final ResponseCallback<T> callback) {
        Request request = build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final T result = toResult(response);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null deserialized result is reported as a failure, so onSuccess
                            // only ever receives non-null values.
                            if (result == null) {
                                callback.onFailure(new NullPointerException("result is null"));
                            } else {
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (final IOException e) {
                    // OkHttp counts the call as answered once onResponse runs, so a body read
                    // failing here must reach the callback from this method
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                } catch (final HttpException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    private Request build() {
        // With no method chosen, build defaults to GET.
        if (requestBuilder == null) {
            requestBuilder = new Request.Builder().get();
        }
        // HttpUrl.parse returns null for a string it cannot parse as an http or https URL, so url
        // has to be set to one before build.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, Object> entry : queryParameters.entrySet()) {
            Object value = entry.getValue();
            if (value != null) {
                urlBuilder.addQueryParameter(entry.getKey(), value.toString());
            }
        }

        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key != null && value != null) {
                requestBuilder.addHeader(key, value.toString());
            }
        }
        requestBuilder.url(urlBuilder.build());
        return requestBuilder.build();
    }

    /**
     * string() reads the whole body. On failure the code, error and message come from a JSON
     * object body; a missing "code", or an empty or non-JSON body, reads as 0.
     */
    private T toResult(Response response) throws IOException, HttpException {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            String json = body.string();
            return deserialize(json);
        } else {
            ResponseBody body = response.body();
            String json = body.string();
            // Example: a 404 with body {"code":1001,"error":"not_found","message":"x"} throws with
            // 404, 1001, "not_found", "x". A 404 with body "oops" throws with 404, 0, null, null.
            JSONObject jsonObject = JSON.isValidObject(json) ? JSON.parseObject(json) : new JSONObject();
            int code = jsonObject.getIntValue("code");
            String error = jsonObject.getString("error");
            String message = jsonObject.getString("message");
            // Closes the response before throwing so its connection is released.
            response.close();
            throw new HttpException(response.code(), code, error, message);
        }
    }

    private T deserialize(String json) {
        return responseDeserializer != null ? responseDeserializer.deserialize(json) : JSON.parseObject(json, responseClass);
    }

    public static void init(OkHttpClient.Builder builder) {
        // Creating the Handler on the main Looper lets execute(callback) post results to the UI
        // thread from OkHttp's threads.
        client = builder.build();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lets callers turn the raw body text into T themselves, for example a generic type that a
     * single Class cannot express.
     */
    public interface ResponseDeserializer<T> {
        T deserialize(String json);
    }
}
