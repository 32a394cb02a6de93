/*
 * Default face authentication screen, driven from any thread through static state. start records
 * the base info and clears earlier results before launching. updateAuthStatus stores the handler,
 * callback, status and tip in static fields and, when a screen is live, passes them to show on the
 * UI thread. Because the statics persist, a status that arrives before onCreate is replayed when
 * the screen opens, and a success already seen wins over later statuses. show plays the success
 * animation, reveals retry and close after an unsuccessful completion, and updates the status
 * text.
 */
package com.valmeza.ifaa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.IFAABaseInfo;
import com.valmeza.ifaa.R;
import com.valmeza.ifaa.auth.IfaaAuthHandler;
import com.valmeza.ifaa.bean.IFAAResult;
import com.valmeza.ifaa.biz.IFAACallback;
import com.valmeza.ifaa.views.FaceAuthSuccessView;

/**
 * 默认人脸认证界面: 成功时播放 FaceAuthSuccessView 后关闭; 失败时可重试 (重发服务器 Message) 或关闭 (回调 "12")。
 */
public class FaceAuthActivity extends Activity {
    /**
     * Set at the end of onCreate and cleared in onDestroy. While it is null, updates are only
     * stored.
     */
    private static FaceAuthActivity current;
    private static IFAABaseInfo info;
    private static IfaaAuthHandler authHandler;
    private static IFAACallback authCallback;
    private static AuthStatusCode lastStatus;
    private static String lastTip;
    /**
     * Once true, it stays true until the next start: onCreate replays success, and a later
     * RESULT_COMPLETED does not offer retry.
     */
    private static boolean succeeded;
    private TextView statusView;
    private FaceAuthSuccessView successView;
    private View retryView;
    private View closeView;

    public static void start(IFAABaseInfo baseInfo) {
        info = baseInfo;
        lastStatus = null;
        lastTip = null;
        // Clearing these keeps a previous authentication's outcome from being replayed on the new
        // screen.
        succeeded = false;
        Context context = baseInfo.getContext();
        context.startActivity(new Intent(context, FaceAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 可在任意线程调用; tip 为显示的提示, null 时显示状态的文字
     */
    public static void updateAuthStatus(final boolean finish, final String tip, IfaaAuthHandler handler, IFAABaseInfo baseInfo,
                                        final AuthStatusCode status, IFAACallback callback) {
        authHandler = handler;
        info = baseInfo;
        authCallback = callback;
        lastStatus = status;
        lastTip = tip;
        // Only success is remembered this way; a later status does not clear it.
        if (status == AuthStatusCode.RESULT_SUCCESS) {
            succeeded = true;
        }
        // Read once into a local, so the Runnable uses this instance even if current changes
        // before it runs.
        final FaceAuthActivity activity = current;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.show(status, tip, finish);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifaa_activity_face);
        statusView = findViewById(R.id.ifaa_status);
        successView = findViewById(R.id.ifaa_success);
        retryView = findViewById(R.id.ifaa_retry);
        closeView = findViewById(R.id.ifaa_close);
        if (info != null && info.getDefaultAuthTitle() != null) {
            ((TextView) findViewById(R.id.ifaa_title)).setText(info.getDefaultAuthTitle());
        }
        // Without base info, the powered-by line stays visible.
        findViewById(R.id.ifaa_power_by).setVisibility(info == null || info.isShowPowerByIfaaTv() ? View.VISIBLE : View.GONE);
        successView.setSuccessListener(new FaceAuthSuccessView.SuccessListener() {
            @Override
            public void onSuccess() {
                // The screen closes when the animation reports completion, not when RESULT_SUCCESS
                // arrives.
                finish();
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryView.setVisibility(View.GONE);
                closeView.setVisibility(View.GONE);
                // 重发会触发向服务器的请求, 不能在主线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler is the one from the updateAuthStatus call that delivered the
                        // completion which revealed this button.
                        authHandler.resendAuthMessage();
                    }
                }).start();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code "12" tells the caller that the user cancelled. The callback is the last one
                // passed to updateAuthStatus and is skipped if none arrived.
                if (authCallback != null) {
                    authCallback.onResult(new IFAAResult("12", "用户已取消认证操作"));
                }
                finish();
            }
        });
        // From here on updateAuthStatus forwards directly to this screen, and the replay below
        // covers anything stored before it opened.
        current = this;
        // Success wins: if success and then RESULT_COMPLETED both arrived before the screen
        // opened, the animation plays instead of retry.
        if (succeeded) {
            show(AuthStatusCode.RESULT_SUCCESS, null, false);
        } else {
            show(lastStatus, lastTip, false);
        }
    }

    @Override
    protected void onDestroy() {
        // A newer screen may already have replaced current, so current is cleared only while it
        // still points here.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private void show(AuthStatusCode status, String tip, boolean finish) {
        // Null when nothing has arrived yet; the layout's defaults then stay.
        if (status == null) {
            return;
        }
        if (status == AuthStatusCode.RESULT_SUCCESS) {
            successView.setVisibility(View.VISIBLE);
            // 界面布局后才有尺寸: 成功先于界面打开时在 onCreate 中到达
            successView.post(new Runnable() {
                @Override
                public void run() {
                    successView.startSuccessAnimation(successView.getHeight() / 2);
                }
            });
        } else if (status == AuthStatusCode.RESULT_COMPLETED && !succeeded) {
            // 认证失败后结束: 留在界面上由用户重试或关闭
            retryView.setVisibility(View.VISIBLE);
            // Tapping retry hides both buttons again.
            closeView.setVisibility(View.VISIBLE);
        }
        // RESULT_COMPLETED keeps the previous text. Other statuses show the tip, or the
        // ifaa_status_texts entry at the status's ordinal; for example, STATUS_NO_MATCH uses index
        // 2. The array needs one entry per enum constant.
        if (status != AuthStatusCode.RESULT_COMPLETED) {
            statusView.setText(tip != null ? tip : getResources().getStringArray(R.array.ifaa_status_texts)[status.ordinal()]);
        }
        // Closes the screen right after this update, whatever the status.
        if (finish) {
            finish();
        }
    }
}
