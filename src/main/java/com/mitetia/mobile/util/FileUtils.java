/*
 * Copies a bundled asset into the cache directory under the same name and returns that file, for
 * code that needs a real file path instead of an asset stream.
 */
package com.mitetia.mobile.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import cn.hutool.core.io.FileUtil;

public class FileUtils {
    /**
     * 把 assets 中的文件复制到缓存目录并返回它
     */
    public static File fileFromAsset(Context context, String name) throws IOException {
        return FileUtil.writeFromStream(context.getAssets().open(name), new File(context.getCacheDir(), name));
    }
}
