// Stand-in for com.blankj.utilcode.util.UriUtils (utilcode; 1.30.7 is served for AndroidX only): uri2File only.
package com.blankj.utilcode.util;

import android.app.Application;
import android.net.Uri;

import java.io.File;

import cn.hutool.core.io.FileUtil;

public final class UriUtils {
    /** A file: uri is its path; any other (content:) is copied into the app's cache directory. Null if unreadable. */
    public static File uri2File(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            File file = new File(app.getCacheDir(), "uri_" + System.currentTimeMillis());
            return FileUtil.writeFromStream(app.getContentResolver().openInputStream(uri), file);
        } catch (Exception e) {
            return null;
        }
    }
}
