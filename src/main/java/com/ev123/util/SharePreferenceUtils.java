/*
 * Static string access to a private preferences file named config, fetched from the application
 * instance on every call.
 */
package com.ev123.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ev123.activity.MainApplication;

/**
 * The app's one preferences file; a missing key reads as "".
 */
public class SharePreferenceUtils {

    private static SharedPreferences preferences() {
        return MainApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk asynchronously, but getString sees the new value at once.
        preferences().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
