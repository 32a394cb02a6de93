/*
 * Thin wrappers over android.util.Log that write debug, info and error messages under one fixed
 * tag.
 */
package com.valmeza.core.utils;

import android.util.Log;

public class MyLog {
    private static final String TAG = "IFAA";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
