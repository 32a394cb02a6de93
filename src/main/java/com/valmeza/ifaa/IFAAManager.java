package com.valmeza.ifaa;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;

import com.meltavan.yyyfb.depend.sdk.ifaa.IFAAConst;
import com.meltavan.yyyfb.depend.sdk.ifaa.util.HTTPClient;
import com.valmeza.ifaa.activity.FaceAuthActivity;
import com.valmeza.ifaa.activity.FingerPrintAuthActivity;
import com.valmeza.ifaa.auth.IfaaAuthHandler;
import com.valmeza.ifaa.bean.IFAAResponse;
import com.valmeza.ifaa.bean.IFAAResult;
import com.valmeza.ifaa.biz.IFAACallback;
import com.valmeza.ifaa.constants.Common;

import java.util.ArrayList;
import java.util.List;

public class IFAAManager {

    /**
     * 设备 TEE 支持的认证类型
     */
    public static List<IFAAAuthTypeEnum> getSupportBIOTypes(Context context) {
        List<IFAAAuthTypeEnum> types = new ArrayList<>();
        for (IFAAAuthTypeEnum type : IFAAAuthTypeEnum.values()) {
            IFAABaseInfo info = new IFAABaseInfo(context);
            info.setAuthType(type);
            if (info.getAuthenticator().isSupported()) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * 完整认证流程 (阻塞, 需在工作线程调用): initAuth → IFAA 服务器 (AUTH_INIT) → handleServerMessage
     * → 本地 TEE 认证 → AUTH 请求发回服务器 → callback.onResult, 服务器确认时 code 为 "0"。
     */
    public static void sAuth(final IFAABaseInfo baseInfo, final IFAACallback callback) {
        final IfaaAuthHandler handler = new IfaaAuthHandler(baseInfo);
        handler.setProcess(Common.IFAAProcess.IFAA_SIMPLE);
        IFAAResult initResult = handler.initAuth();
        if (!"0".equals(initResult.getCode())) {
            callback.onResult(initResult);
            return;
        }
        final HTTPClient client = new HTTPClient(baseInfo.getContext(), IFAAConst.SERVER_URL);
        handler.handleServerMessage(client.aliPost(Common.IFAAProcess.IFAA_SIMPLE, initResult.getMsg()), new IFAACallback() {
            private boolean uiStarted = false;

            @Override
            public void onStatus(AuthStatusCode status) {
                // 认证器开始等待输入时才打开默认认证界面
                if (status == AuthStatusCode.STATUS_WAITING_FOR_INPUT && baseInfo.getUsingDefaultAuthUI() && !uiStarted) {
                    uiStarted = true;
                    if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()) {
                        FingerPrintAuthActivity.start(baseInfo);
                    } else {
                        FaceAuthActivity.start(baseInfo);
                    }
                }
                callback.onStatus(status);
            }

            @Override
            public void onResult(IFAAResult result) {
                if (!"0".equals(result.getCode())) {
                    callback.onResult(result);
                    return;
                }
                IFAAResponse response = IFAAResponse.fromJson(client.aliPost(Common.IFAAProcess.IFAA_SIMPLE, result.getMsg()));
                if (response != null && "0000".equals(response.getCode())) {
                    callback.onResult(new IFAAResult("0", response.getMsg()));
                } else {
                    callback.onResult(new IFAAResult("9", response == null ? "服务器无应答" : response.getMsg()));
                }
            }
        });
    }

    /**
     * 打开系统的指纹/人脸录入界面
     */
    public static void startSystemEnrollManger(Context context, IFAAAuthTypeEnum authType) {
        String action = Settings.ACTION_SECURITY_SETTINGS;
        if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == authType && Build.VERSION.SDK_INT >= 28) {
            action = Settings.ACTION_FINGERPRINT_ENROLL;
        }
        context.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 系统已录入指纹的 id 集合 (API 23 起), 用于服务器识别指纹变更; 取不到时为 null
     */
    public static String getLocalFpSetId(Context context) {
        try {
            StringBuilder ids = new StringBuilder();
            for (Fingerprint fingerprint : context.getSystemService(FingerprintManager.class).getEnrolledFingerprints()) {
                ids.append(ids.length() == 0 ? "" : ",").append(fingerprint.getBiometricId());
            }
            return ids.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
