/*
 * Decodes a Base64 string with the default flags and turns the bytes into a Bitmap; any exception
 * is printed and yields null, and BitmapFactory also returns null when the bytes are not a
 * recognizable image.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapUtil {

    /**
     * string转成bitmap
     *
     * @param st
     */
    public static Bitmap stringToBitmap(String st) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
