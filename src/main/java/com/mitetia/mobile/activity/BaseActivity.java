/*
 * Base activity for the app's screens. On create it fetches the shared preferences helper, and it
 * ties AppStatusService to the activity lifecycle: a pause starts the service, and a resume or
 * destroy stops it. If the exit flag is true before a pause, the pause stops the service instead
 * of starting it. Background work goes to BackgroundExecutor with an optional delay in
 * milliseconds.
 */
package com.mitetia.mobile.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;

import com.mitetia.mobile.security.AppStatusService;
import com.mitetia.mobile.util.BackgroundExecutor;
import com.mitetia.mobile.util.PreferencesUtils;

public class BaseActivity extends AppCompatActivity {
    protected PreferencesUtils preference;
    protected boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses use preference after calling super.onCreate, so it is set before their own
        // setup runs.
        preference = PreferencesUtils.getInstance();
    }

    @Override
    protected void onPause() {
        if (!exit) {
            startAppStatusService();
        } else {
            stopAppStatusService();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        stopAppStatusService();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        stopAppStatusService();
        super.onDestroy();
    }

    protected void hideActionBar() {
        // getSupportActionBar returns null when the theme has no action bar, so this needs a theme
        // that supplies one.
        getSupportActionBar().hide();
    }

    public void runOnWorkThread(Runnable runnable) {
        runOnWorkThreadDelayed(runnable, 0);
    }

    public void runOnWorkThreadDelayed(Runnable runnable, int delayMills) {
        BackgroundExecutor.execute(runnable, delayMills);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startAppStatusService() {
        // The service receives the app's package name under the extra key packageName.
        Intent intent = new Intent();
        String packageName = getComponentName().getPackageName();
        intent.putExtra("packageName", packageName);
        intent.setClass(this, AppStatusService.class);
        try {
            startService(intent);
        } catch (Exception e) {
            startForegroundService(intent);
        }
    }

    private void stopAppStatusService() {
        Intent intent = new Intent();
        intent.setClass(this, AppStatusService.class);
        stopService(intent);
    }
}
