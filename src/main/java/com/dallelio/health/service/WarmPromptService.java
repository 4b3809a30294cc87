/*
 * Fetches a short text from a remote API and hands it to a callback. getWarmPrompt issues the GET
 * and parses the JSON into WarmPrompt. It calls onSuccess only with non-blank words; a null
 * answer, blank words or a failed request all end in onFailure.
 */
package com.dallelio.health.service;

import android.content.Context;

import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.http.HttpUtils;

import cz.msebera.android.httpclient.Header;

public class WarmPromptService {

    /**
     * Each HttpUtils outcome leads to exactly one call on the callback.
     */
    public void getWarmPrompt(Context context, final WarmPromptCallback callback) {
        HttpUtils.get(context, "http://hello.api.235dns.com/api.php?code=json&key=YOUR_API_KEY", null, WarmPrompt.class, new HttpUtils.HttpCallBack<WarmPrompt>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, WarmPrompt response) {
                if (response != null && StringUtils.isNotBlank(response.words)) {
                    callback.onSuccess(response.words);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, WarmPrompt errorResponse) {
                callback.onFailure();
            }
        });
    }

    public interface WarmPromptCallback {
        void onSuccess(String words);

        void onFailure();
    }

    public static class WarmPrompt {
        /**
         * Only words is read; the other fields just mirror the JSON answer.
         */
        String day;
        String from;
        String id;
        String time;
        String words;
    }
}
