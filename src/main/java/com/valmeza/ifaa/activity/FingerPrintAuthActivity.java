/*
 * Default fingerprint screen, driven through static state because updateAuthStatus can run on any
 * thread before or after the screen exists. start records the base info and clears the last status
 * and the fallback flag. updateAuthStatus stores the status and, when a screen is live, shows it
 * on the UI thread. The fallback button sets fallbackRequested, which stays readable through
 * isFallbackRequested until the next start or setFallbackRequested.
 */
package com.valmeza.ifaa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.IFAABaseInfo;
import com.valmeza.ifaa.R;

/**
 * 默认指纹认证界面: 显示认证状态, 认证结束 (RESULT_COMPLETED) 时关闭; "其他方式" 按钮请求回退,
 * 它和返回键都取消等待中的认证。
 */
public class FingerPrintAuthActivity extends Activity {
    /**
     * Set at the end of onCreate and cleared in onDestroy; while it is null, updates are only
     * stored in lastStatus.
     */
    private static FingerPrintAuthActivity current;
    private static IFAABaseInfo info;
    private static AuthStatusCode lastStatus;
    private static boolean fallbackRequested = false;
    private TextView statusView;

    public static void start(IFAABaseInfo baseInfo) {
        info = baseInfo;
        lastStatus = null;
        // Reset so that a fallback from an earlier authentication is not reported for this one.
        fallbackRequested = false;
        Context context = baseInfo.getContext();
        context.startActivity(new Intent(context, FingerPrintAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 可在任意线程调用; 界面尚未打开时, 打开后显示最后的状态
     */
    public static void updateAuthStatus(IFAABaseInfo baseInfo, final AuthStatusCode status, final boolean finish) {
        info = baseInfo;
        lastStatus = status;
        // Read once into a local, so the Runnable uses this instance even if current changes
        // first.
        final FingerPrintAuthActivity activity = current;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.show(status, finish);
                }
            });
        }
    }

    public static boolean isFallbackRequested() {
        return fallbackRequested;
    }

    public static void setFallbackRequested(boolean requested) {
        fallbackRequested = requested;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifaa_activity_fingerprint);
        statusView = findViewById(R.id.ifaa_status);
        if (info != null && info.getDefaultAuthTitle() != null) {
            ((TextView) findViewById(R.id.ifaa_title)).setText(info.getDefaultAuthTitle());
        }
        // Without base info, the powered-by line stays visible.
        findViewById(R.id.ifaa_power_by).setVisibility(info == null || info.isShowPowerByIfaaTv() ? View.VISIBLE : View.GONE);
        Button fallback = findViewById(R.id.ifaa_fallback);
        if (info != null && info.getFallbackTitle() != null) {
            fallback.setText(info.getFallbackTitle());
        }
        fallback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fallbackRequested = true;
                // The flag is set before the cancel, so any code reacting to the cancellation
                // already sees it true.
                cancelAuth();
                finish();
            }
        });
        current = this;
        // Replays a status stored before the screen opened. If that status was RESULT_COMPLETED,
        // the screen closes at once.
        show(lastStatus, false);
    }

    @Override
    public void onBackPressed() {
        // Back cancels too, but leaves fallbackRequested false, which tells it apart from the
        // fallback button.
        cancelAuth();
        super.onBackPressed();
    }

    private void cancelAuth() {
        if (info != null) {
            // getAuthenticator builds an authenticator for info's current auth type. With no
            // recorded base info nothing is cancelled.
            info.getAuthenticator().cancel();
        }
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private void show(AuthStatusCode status, boolean finish) {
        if (status == null) {
            return;
        }
        // The text is the ifaa_status_texts entry at the status's ordinal, so the array must cover
        // every constant.
        statusView.setText(getResources().getStringArray(R.array.ifaa_status_texts)[status.ordinal()]);
        // Completion closes the screen even when finish is false.
        if (finish || status == AuthStatusCode.RESULT_COMPLETED) {
            finish();
        }
    }
}
