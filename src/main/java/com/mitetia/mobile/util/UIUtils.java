/*
 * Static helpers that read the context's display metrics: the screen size in pixels, and a dp
 * value converted to pixels.
 */
package com.mitetia.mobile.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {
    /**
     * 屏幕宽高（像素）
     */
    public static int[] getScreenWH(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
