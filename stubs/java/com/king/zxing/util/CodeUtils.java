// Stand-in for com.king.zxing.util.CodeUtils (zxing-lite, not served): parseCode only; the served
// com.google.zxing:core does the decoding.
package com.king.zxing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.RGBLuminanceSource;
import com.king.zxing.CaptureHelper;

public final class CodeUtils {
    /** The text of the code in the picture file, or null when none is found. */
    public static String parseCode(String bitmapPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return CaptureHelper.decode(new RGBLuminanceSource(width, height, pixels), null, true);
    }
}
