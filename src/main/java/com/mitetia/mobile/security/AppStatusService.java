package com.mitetia.mobile.security;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.mitetia.mobile.R;

/**
 * 应用离开前台时由 BaseActivity 启动、回到前台时停止。
 * 启动后一段时间仍未被停止（应用确已在后台）时提示用户，防止界面被劫持而不自知。
 */
public class AppStatusService extends Service {
    private static final long NOTICE_DELAY = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable notice = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), getString(R.string.app_status_background, getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(notice);
        handler.postDelayed(notice, NOTICE_DELAY);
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
