/*
 * Sends the launch to the guide screen or to the web view depending on one stored flag, then
 * closes itself.
 */
package com.mitetia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mitetia.mobile.util.PreferencesUtils;

/**
 * 启动页：首次启动进入引导页，之后直接进入 WebViewActivity
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag defaults to false, so a fresh install or cleared data shows the guide.
        boolean guideShown = PreferencesUtils.getInstance().getBoolean("is_show_welcome_guide");
        startActivity(new Intent(this, guideShown ? WebViewActivity.class : GuideActivity.class));
        // Finishing removes this screen, so back does not return to it.
        finish();
    }
}
