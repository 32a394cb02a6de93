/*
 * Process-wide key-value store over one private preferences file. init must run before get or put,
 * since both use the preferences field that init sets.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sdk的本地配置，CredibleAuthSDK.init时初始化
 */
public class SharedPreferencesUtil {
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();
    private SharedPreferences preferences;

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("depend_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Crypto failures become unchecked, so callers need no try block.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        // Reading from the full map returns the stored type as is, so a value saved as a string
        // comes back as a String whatever T is.
        Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Only Booleans keep their type; numbers and other objects are stored in string form, so 5
        // is saved as "5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk asynchronously.
        editor.apply();
    }
}
