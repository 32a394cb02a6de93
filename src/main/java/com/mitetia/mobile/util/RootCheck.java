/*
 * Treats the device as rooted when the build tags contain test-keys or any su path in a fixed list
 * exists; the first hit returns true.
 */
package com.mitetia.mobile.util;

import android.os.Build;

import java.io.File;

public class RootCheck {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    /**
     * 系统为测试签名构建，或能找到 su 程序时，视为已 Root
     */
    public static boolean isRoot() {
        // The null check covers builds that report no tags.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
