/*
 * Fetches the reminder list asynchronously and passes it to a GetRemindsCallback. HttpUtils maps
 * the response onto RemindResult. The callback hears only of a non-null result: a null result is
 * dropped, and a failure is only logged.
 */
package com.dallelio.healthplan;

import android.util.Log;

import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;

import java.util.List;

public class RemindRemoteService {

    public void getReminds(final GetRemindsCallback callback) {
        HttpUtils.asyncGet(Urls.GET_REMINDS, null, RemindResult.class, new ResponseCallback<RemindResult>() {
            @Override
            public void onSuccess(RemindResult response) {
                if (response != null) {
                    callback.onSuccess(response.reminds);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("RemindRemoteService", "get reminds failed." + e.getMessage(), e);
            }
        });

    }

    public interface GetRemindsCallback {

        public void onSuccess(List<Remind> reminds);

    }

    /**
     * Response wrapper whose reminds field holds the list.
     */
    public static class RemindResult {
        public List<Remind> reminds;
    }

}
