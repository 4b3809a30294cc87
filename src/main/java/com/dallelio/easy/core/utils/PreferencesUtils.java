/*
 * Reads, writes and removes string-set entries in named private SharedPreferences files, resolving
 * each file through the one Context stored by init. init must run before any other method, because
 * every call goes through getPreferences, which uses that static field.
 */
package com.dallelio.easy.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

public abstract class PreferencesUtils {

    private static Context context;

    public static void init(Context context) {
        PreferencesUtils.context = context;
    }

    public static Set<String> getStringSet(String preferencesName, String key) {
        SharedPreferences preferences = getPreferences(preferencesName);
        // An absent key yields an empty set rather than null.
        return preferences.getStringSet(key, Collections.<String>emptySet());
    }

    public static void setStringSet(String preferencesName, String key, Set<String> value) {
        SharedPreferences preferences = getPreferences(preferencesName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        // apply writes asynchronously, so the method returns before the value reaches disk.
        editor.apply();
    }

    public static void remove(String preferencesName, String key) {
        SharedPreferences preferences = getPreferences(preferencesName);
        preferences.edit().remove(key).apply();
    }

    private static SharedPreferences getPreferences(String preferencesName) {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

}
