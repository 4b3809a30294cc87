// Stand-in for okhttputils' (com.zhy) PersistentCookieStore: cookies kept in SharedPreferences, one entry per name/domain/path.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps each cookie as okhttp3 Cookie text and re-parses every entry on each get, with no memory
 * cache; the okhttputils store caches cookies by host and saves them hex-encoded.
 */
public class PersistentCookieStore implements CookieStore {
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            String key = cookie.name() + "@" + cookie.domain() + cookie.path();
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                editor.remove(key);
            } else {
                editor.putString(key, cookie.toString());
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            int at = key.lastIndexOf('@');
            if (at < 0 || key.indexOf('/', at) < 0) continue; // android-async-http keeps its cookies in this file too
            String domain = key.substring(at + 1, key.indexOf('/', at));
            HttpUrl origin = HttpUrl.parse("http://" + domain + "/");
            Cookie cookie = origin == null ? null : Cookie.parse(origin, (String) entry.getValue());
            if (cookie != null && cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized boolean removeAll() {
        prefs.edit().clear().apply();
        return true;
    }
}
