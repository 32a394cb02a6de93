/*
 * Lets content draw under a tinted status bar and moves a toolbar down by the status bar height,
 * so the toolbar content stays visible below the bar.
 */
package com.mitetia.mobile.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    /**
     * 内容延伸到状态栏下，状态栏为 alpha 透明度的黑色，toolbar 顶部让出状态栏的高度
     */
    public static void immersiveStatusBar(Activity activity, View toolbar, float alpha) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // An alpha from 0 to 1 scales to 0–255, so 0.5 gives 127, a half-transparent black.
        window.setStatusBarColor(Color.argb((int) (alpha * 255), 0, 0, 0));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the system dimension is not found the height is 0 and the padding stays unchanged.
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // The height is added to the existing top padding rather than replacing it, so each call
        // adds it again.
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + height, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }
}
