/*
 * Runs one HTTP GET on a background thread and hands the body text, or null, to a Callback on the
 * UI thread. doInBackground returns the body only for status 200. onPostExecute then forwards it.
 */
package com.brirotor.health.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestTask extends AsyncTask<String, String, String> {

    private static final String TAG = "HttpRequestTask";
    /**
     * Called without a null check in onPostExecute, so it must be set.
     */
    private Callback callback;

    public interface Callback {
        void onResponse(String response);
    }

    public HttpRequestTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... url) {
        // Only the first URL argument is used; any others are ignored.
        Log.i(TAG, "Firing HTTP request, url = " + url[0]);

        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response;
        String responseString = null;
        try {
            response = httpclient.execute(new HttpGet(url[0]));
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                // Decodes the bytes with the platform default charset.
                responseString = out.toString();
            } else {
                //Closes the connection.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, "ClientProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        // Null covers every failure: network errors, protocol errors and non-200 statuses.
        if (result == null) {
            Log.e(TAG, "Error getting response for HTTP request.");
            callback.onResponse(null);
        } else {
            // Logs at most the first 30 characters of the body.
            Log.i(TAG, "Receive response = " + result.substring(0, Math.min(30, result.length())));
            callback.onResponse(result);
            super.onPostExecute(result);
        }
    }
}
