/*
 * Waits one second after each start. If the named package is then a foreground process the service
 * stops quietly; otherwise it shows a toast naming the app and stops. Each start resets the timer,
 * and destruction cancels it.
 */
package com.mitetia.mobile.security;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.mitetia.mobile.R;

/**
 * 应用离开前台时由 BaseActivity 启动、回到前台时停止。
 * 启动后一段时间仍未被停止、且 packageName 的进程已不在前台时提示用户，防止界面被劫持而不自知。
 */
public class AppStatusService extends Service {
    /**
     * Delay in milliseconds between a start and the foreground check.
     */
    private static final long NOTICE_DELAY = 1000;

    /**
     * Bound to the main looper, so the check and the toast run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String packageName;

    private final Runnable notice = new Runnable() {
        @Override
        public void run() {
            for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                // Only a process whose name equals the package name counts, and only at foreground
                // importance.
                if (process.processName.equals(packageName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    stopSelf();
                    return;
                }
            }
            Toast.makeText(getApplicationContext(), getString(R.string.app_status_background, getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces the package name; a missing extra matches no process and leads to
        // the toast.
        packageName = intent.getStringExtra("packageName");
        // Removing the pending check first turns repeated starts into a single check.
        handler.removeCallbacks(notice);
        handler.postDelayed(notice, NOTICE_DELAY);
        // With START_NOT_STICKY a killed service is not recreated, so onStartCommand never
        // receives a null intent from a restart.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(notice);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
