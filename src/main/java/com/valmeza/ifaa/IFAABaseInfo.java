package com.valmeza.ifaa;

import android.content.Context;

import com.ifaa.sdk.api.AuthenticatorManager;
import com.ifaa.sdk.auth.Authenticator;

/**
 * 一次认证的参数: 用户、交易、认证类型和默认认证界面的设置
 */
public class IFAABaseInfo {
    private final Context context;
    private String userID;
    private String transactionID;
    private String transactionPayload;
    private String transactionType = "Login";
    private String requestId;
    private IFAAAuthTypeEnum authType = IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
    private String requestVersion = "1.0";
    private String ifaaVersion = "1.0";
    private boolean usingDefaultAuthUI = false;
    private String defaultAuthTitle;
    private String fallbackTitle;
    private boolean showPowerByIfaaTv = true;

    public IFAABaseInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 当前认证类型对应的 TEE 认证器
     */
    public Authenticator getAuthenticator() {
        return AuthenticatorManager.create(context, authType.getValue());
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getTransactionPayload() {
        return transactionPayload;
    }

    public void setTransactionPayload(String transactionPayload) {
        this.transactionPayload = transactionPayload;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public IFAAAuthTypeEnum getAuthType() {
        return authType;
    }

    public void setAuthType(IFAAAuthTypeEnum authType) {
        this.authType = authType;
    }

    public String getRequestVersion() {
        return requestVersion;
    }

    public String getIfaaVersion() {
        return ifaaVersion;
    }

    /**
     * 使用库自带的认证界面; fallbackTitle 为切换其他方式按钮的文字, null 时用默认文字
     */
    public void usingDefaultAuthUI(String title, String fallbackTitle) {
        this.usingDefaultAuthUI = true;
        this.defaultAuthTitle = title;
        this.fallbackTitle = fallbackTitle;
    }

    public boolean getUsingDefaultAuthUI() {
        return usingDefaultAuthUI;
    }

    public String getDefaultAuthTitle() {
        return defaultAuthTitle;
    }

    public String getFallbackTitle() {
        return fallbackTitle;
    }

    public boolean isShowPowerByIfaaTv() {
        return showPowerByIfaaTv;
    }

    public void setShowPowerByIfaaTv(boolean showPowerByIfaaTv) {
        this.showPowerByIfaaTv = showPowerByIfaaTv;
    }
}
