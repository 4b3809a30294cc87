/*
 * Sends GET requests to the service endpoints listed as constants and forwards JSON object
 * responses to an HTTPCallback. Each call builds a client backed by a persistent cookie store.
 * That lets a session cookie from one request, such as login, go out with later ones. The callback
 * receives the endpoint URL along with the result, so one callback can tell responses apart.
 */
package com.brirotor.health.common;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class HTTPUtil {

    public static final String METHOD_REGISTER = "https://api.health-service.example/records/register";
    public static final String METHOD_LOGIN = "https://api.health-service.example/records/login";
    public static final String METHOD_LOGOUT = "https://api.health-service.example/records/logout";

    public static final String METHOD_ADD_RECORD = "https://api.health-service.example/records/add_record";
    public static final String METHOD_DELETE_RECORD = "https://api.health-service.example/records/delete_record";
    public static final String METHOD_GET_RECORDS = "https://api.health-service.example/records/get_records";

    public static final String METHOD_CHANGE_PASSWORD = "https://api.health-service.example/records/change_password";

    public static final String METHOD_GET_ANDROID_VERSION = "https://api.health-service.example/util/get_android_version/";

    public static final String METHOD_GET_ARTICLES = "https://api.health-service.example/articles/get/";


    /**
     * onResponseJSONObject gets successful JSON object bodies. onResponseError gets failures,
     * along with whatever JSON body came with them.
     */
    public interface HTTPCallback {
        public void onResponseJSONObject(String method, JSONObject json);
        public void onResponseError(String method, JSONObject errorJson);
    }


    private Context context;

    /**
     * May be null; responses are then dropped.
     */
    HTTPCallback callback;

    public HTTPUtil(HTTPCallback cb, Context ctx) {
        callback = cb;
        context = ctx;
    }

    /**
     * Every endpoint, including register and login, is requested with GET and no parameters. The
     * request is asynchronous and the method returns at once.
     */
    public void HTTPRequest(final String method) {
        final AsyncHttpClient client = new AsyncHttpClient();
        // The application context keeps the cookie store from holding a reference to a
        // shorter-lived context.
        final PersistentCookieStore myCookieStore = new PersistentCookieStore(context.getApplicationContext());
        client.setCookieStore(myCookieStore);

        client.get(method, new JsonHttpResponseHandler() {
            // Only the JSONObject forms of the handler are overridden, so array or plain-text
            // responses do not reach the callback.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (callback != null)
                    callback.onResponseJSONObject(method, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null)
                    callback.onResponseError(method, errorResponse);
            }
        });
    }
}
