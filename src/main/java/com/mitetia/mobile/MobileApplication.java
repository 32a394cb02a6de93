/*
 * Stores the Application instance in a static field during onCreate, so code without its own
 * Context can reach one; before that, getContext returns null.
 */
package com.mitetia.mobile;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：保存应用 Context，供无参的 PreferencesUtils.getInstance、ConfigUtil 使用
 */
public class MobileApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
