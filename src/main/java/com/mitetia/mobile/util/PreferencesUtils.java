/*
 * Reads and writes booleans in one private preferences file reached through the Application
 * context; missing keys read as false.
 */
package com.mitetia.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitetia.mobile.MobileApplication;

/**
 * 应用偏好设置的读写
 */
public class PreferencesUtils {
    private static final PreferencesUtils INSTANCE = new PreferencesUtils();

    public static PreferencesUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        // The preferences are fetched on every call instead of cached, so this works only after
        // MobileApplication.onCreate has stored the context.
        return MobileApplication.getContext().getSharedPreferences("mitetia_preferences", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
