/*
 * Runs a three-step fingerprint or face authentication against a server through the IFAA SDK.
 * initAuth checks the device and builds an AUTH_INIT request JSON for the caller to send.
 * handleServerMessage decodes the server's reply and hands it to the authenticator with this
 * object as the SDK callback. The SDK then reports progress through onStatus and the outcome
 * through onResult, which builds the final AUTH request or an error result. The token read in
 * initAuth is reused in onResult, and the callback stored by handleServerMessage is what onStatus
 * and onResult report to, so the three steps must run in that order.
 */
package com.valmeza.ifaa.auth;

import android.os.Build;
import android.util.Base64;

import com.valmeza.core.permission.PermissionUtil;
import com.valmeza.core.utils.MyLog;
import com.valmeza.core.utils.StringUtil;
import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.IFAABaseInfo;
import com.valmeza.ifaa.IFAAManager;
import com.valmeza.ifaa.activity.FaceAuthActivity;
import com.valmeza.ifaa.activity.FingerPrintAuthActivity;
import com.valmeza.ifaa.bean.IFAARequest;
import com.valmeza.ifaa.bean.IFAAResponse;
import com.valmeza.ifaa.bean.IFAAResult;
import com.valmeza.ifaa.biz.IFAACallback;
import com.valmeza.ifaa.constants.Common;
import com.valmeza.ifaa.utils.IfaaSharedPreferences;
import com.ifaa.sdk.api.AuthenticatorManager;
import com.ifaa.sdk.auth.AuthenticatorCallback;
import com.ifaa.sdk.auth.message.AuthenticatorMessage;
import com.ifaa.sdk.auth.message.AuthenticatorResponse;

/**
 * IFAA auth handler class include 3 main methods:
 * (note : IfaaAuthHandler 不支持在多线程环境中使用)
 * 1. initial auth and get the auth request data to server:  initAuth()
 * 2. handle response from server and start local ifaa auth:  handleServerMessage()
 * 3. get auth result and generate request packet to server: onResult()
 */
public class IfaaAuthHandler implements AuthenticatorCallback{
    /**
     * Supplies the authenticator, context, user and transaction fields, auth type and UI mode used
     * by every step; stays null if the constructor received null.
     */
    private IFAABaseInfo baseInfo = null; //定义类变量
    /**
     * Selects how onResult encodes the successful AUTH request; if it matches none of the three
     * handled values, the success path builds no result and the callback's onResult is not called.
     */
    private Common.IFAAProcess process;
    private IfaaSharedPreferences sharedPrefs = null;
    private IFAACallback callback = null;
    /**
     * Stored token loaded by initAuth and echoed into the AUTH request and into the code "11"
     * result of onResult.
     */
    private String token = null;
    /**
     * Counts no-match statuses reported by onStatus; handleServerMessage resets it to 0 after
     * handing the message to the authenticator.
     */
    private int noMatchCount = 0;
    /**
     * When true, onResult signals RESULT_COMPLETED on entry, before mapping the result; both the
     * failure and success paths then send it again.
     */
    private boolean completeOnResult = false;
    /**
     * Raw data returned by the authenticator on success, Base64-encoded into the AUTH request.
     */
    private String responseData;
    /**
     * Decoded server challenge, kept so resendAuthMessage can repeat step 2 without a new server
     * round trip.
     */
    private String decodedMessage;

    /**
     * On null input it logs and returns early, leaving baseInfo and sharedPrefs null.
     */
    public IfaaAuthHandler(IFAABaseInfo ifaaBaseInfo) {
        if(StringUtil.isNull(ifaaBaseInfo)) {
            MyLog.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }
        this.baseInfo = ifaaBaseInfo;
        sharedPrefs = new IfaaSharedPreferences(ifaaBaseInfo);
    }

    /**
     * Must be set before a successful onResult, since the success branch picks its output format
     * from this value.
     */
    public void setProcess(Common.IFAAProcess process) {
        this.process = process;
    }

    public void setCompleteOnResult(boolean completeOnResult) {
        this.completeOnResult = completeOnResult;
    }

    /**
     * Code "0" carries the request JSON in the message slot; any other code carries an error text.
     * Checks run in order and the first failure wins, e.g. a supported, enrolled fingerprint
     * device with a blank stored token returns "5" without building a request.
     */
    public IFAAResult initAuth() {
        MyLog.debug("开始检查是否支持IFAA");
        IFAAResult result = null;
        //1. 检查设备是否支持IFAA
        if (!baseInfo.getAuthenticator().isSupported()) {
            MyLog.error("当前系统不支持IFAA");
            result = new IFAAResult("1", "当前系统不支持IFAA");
        } else {
            MyLog.debug("开始检查当前系统是否有录入指纹/人脸");
            //2. 判断系统是否已录入指纹/人脸
            if (!baseInfo.getAuthenticator().hasEnrolled()) {
                MyLog.error("此设备没有录入指纹/人脸，请录入指纹/人脸后继续，可引导用户跳转到指纹/人脸录入界面");
                result = new IFAAResult("4", "此设备没有录入指纹/人脸，请录入指纹/人脸后继续，可引导用户跳转到指纹/人脸录入界面");
            } else {
                //判断应用权限
                if(IFAAAuthTypeEnum.AUTHTYPE_FACE == baseInfo.getAuthType()){
                    MyLog.debug("当前认证类型为人脸，检查该应用是否有相机权限");
                    // Only the face type needs the camera permission; fingerprint skips this
                    // check.
                    if (!PermissionUtil.checkPermission(baseInfo.getContext().getApplicationContext(), "android.permission.CAMERA")) {
                        result = new IFAAResult("19", "尚未获得 android.permission.CAMERA 权限");
                        return result;
                    }
                }
                //3. 判断本地人脸/指纹是否已注册
                token = sharedPrefs.getIfaaToken();
                // A blank token means no local registration, so no auth request can be built.
                if(StringUtil.isBlank(token)){
                    MyLog.error("本地为未注册状态");
                    result = new IFAAResult("5", "本地为未注册状态");
                    return result;
                }
                // The device ID goes into the request, so a blank one stops here with code "17".
                if(StringUtil.isBlank(baseInfo.getAuthenticator().getDeviceId())) {
                    MyLog.error("TEE 错误:deviceId == null");
                    result = new IFAAResult("17", "TEE 错误:deviceId == null");
                    return result;
                }
                //***************************认证第1步*****************************/
                IFAARequest ifaaRequest = new IFAARequest();
                ifaaRequest.setVer(baseInfo.getRequestVersion());
                ifaaRequest.setAction("AUTH_INIT");
                ifaaRequest.setTransId(baseInfo.getTransactionID());
                ifaaRequest.setTransPayload(baseInfo.getTransactionPayload());
                ifaaRequest.setTransType(baseInfo.getTransactionType());
                ifaaRequest.setUserId(baseInfo.getUserID());
                ifaaRequest.setPackageId("com.valmeza.ifaa");
                ifaaRequest.setPlatform("1");
                ifaaRequest.setDeviceId(baseInfo.getAuthenticator().getDeviceId());
                ifaaRequest.setAuthType(baseInfo.getAuthType().getValue());
                ifaaRequest.setToken(token);
                ifaaRequest.setIfaaVer(baseInfo.getIfaaVersion());
                // Biometric set info is only attached on SDK level 23 or higher.
                if(Build.VERSION.SDK_INT >= 23){
                    ifaaRequest.setBioInfo(IFAAManager.getLocalFpSetId(baseInfo.getContext()));
                }
                // Authenticator data from the SDK is Base64-encoded without line wraps into
                // ifaaMsg.
                ifaaRequest.setIfaaMsg(Base64.encodeToString(AuthenticatorManager.getAuthData(baseInfo.getContext(),null).getBytes(), Base64.NO_WRAP));
                String ifaaRequestJson = ifaaRequest.toJson();
                MyLog.debug("认证请求 ifaaRequestJson is : \n" + ifaaRequestJson);
                result = new IFAAResult("0",ifaaRequestJson);
            }
        }
        return result;
    }

    /**
     * Stores the callback first so every early failure can report through it; each failure here
     * reports code "9" via callback.onResult.
     */
    public void handleServerMessage(String respJson, IFAACallback callback) {
        this.callback = callback;
        MyLog.debug(" 服务器返回数据 ： " + respJson);
        IFAAResult result = null;
        if(StringUtil.isBlank(respJson)) {
            MyLog.error("返回数据 serverMsg 为空");
            result = new IFAAResult("9", "返回数据 serverMsg 为空");
            this.callback.onResult(result);
        } else {
            IFAAResponse ifaaResponse = IFAAResponse.fromJson(respJson);
            if(StringUtil.isNull(ifaaResponse)) {
                MyLog.error("ifaaResponse == null ");
                result = new IFAAResult("9", "ifaaResponse == null ");
                this.callback.onResult(result);
                return;
            }
            MyLog.debug("ifaa.code = " + ifaaResponse.getCode());
            // Only "0000" counts as success; otherwise the same msg field holds the server's error
            // text.
            if(!"0000".equals(ifaaResponse.getCode())){
                String msg = ifaaResponse.getMsg();
                MyLog.error("服务器错误 ： " + msg);
                result = new IFAAResult("9", msg);
                this.callback.onResult(result);
                return;
            }
            // On success the msg field carries the Base64-encoded challenge instead of text.
            String ifaaMessageBase64 = ifaaResponse.getMsg();
            MyLog.debug("ifaaMessageBase64 = " + ifaaMessageBase64);
            if(ifaaMessageBase64 == null) {
                MyLog.error("ifaaMessageBase64 == null ");
                result = new IFAAResult("9", "ifaaMessageBase64 == null ");
                this.callback.onResult(result);
                return;
            }
            // Malformed Base64 makes Base64.decode throw instead of reporting code "9"; the bytes
            // are turned into text with the platform default charset.
            String ifaaMessage = new String(Base64.decode(ifaaMessageBase64, Base64.NO_WRAP));
            MyLog.debug("ifaaMessage : " + ifaaMessage);
            if ("".equals(ifaaMessage)){
                MyLog.error("ifaaMessage == null ");
                result = new IFAAResult("9", "ifaaMessage == null ");
                this.callback.onResult(result);
                return;
            }
            //保存服务器Message, 用于验证不通过时重新验证
            decodedMessage = ifaaMessage;

            //***************************认证第2步*****************************/
            AuthenticatorMessage authenticatorMessage = new AuthenticatorMessage(3, 2);
            authenticatorMessage.setData(ifaaMessage);
            authenticatorMessage.setUserId(baseInfo.getUserID());
            authenticatorMessage.setTransType(baseInfo.getTransactionType());
            // Passing this registers onStatus and onResult as the SDK callbacks for the local
            // biometric prompt.
            baseInfo.getAuthenticator().process(authenticatorMessage, this);
            noMatchCount=0;
        }
    }

    /**
     * Maps SDK codes 1, 2, 103, 100 and 113 to waiting, inputting, no match, success and timeout.
     * Any other code is logged and dropped, and neither the callback nor the UI is updated. A
     * mapped status goes to the callback and, with the default UI, to the fingerprint activity or
     * otherwise to the face activity.
     */
    @Override
    public void onStatus(int code) {
        MyLog.debug("认证 status : " + code);
        AuthStatusCode status = null;
        if(code == 1){
            status = AuthStatusCode.STATUS_WAITING_FOR_INPUT;
        } else if (code == 2){
            status = AuthStatusCode.STATUS_INPUTTING;
        } else if (code == 103) {
            //指纹识别不符
            status = AuthStatusCode.STATUS_NO_MATCH;
            // Only no-match statuses are counted; success or timeout leave the count unchanged.
            noMatchCount ++;
        } else if (code == 100) {
            status = AuthStatusCode.RESULT_SUCCESS;
        } else if (code == 113) {
            status = AuthStatusCode.RESULT_TIMEOUT;
        } else {
            MyLog.error("未知状态码 ： " + code);
            return;
        }
        callback.onStatus(status);
        if (baseInfo.getUsingDefaultAuthUI()) {
            if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()){
                FingerPrintAuthActivity.updateAuthStatus(baseInfo, status, false);
            } else {
                FaceAuthActivity.updateAuthStatus(false, null, this, baseInfo, status, callback);
            }
        }
    }

    /**
     * Maps the SDK result to an error code: 103 gives "14", 102 gives "12" (or "16" on fallback),
     * 129 gives "15", 113 gives "13", 405 gives "17". Any other non-100 result marks the TEE
     * unavailable and clears the stored token. Only 100 builds the AUTH request for the server.
     */
    @Override
    public void onResult(AuthenticatorResponse response) {
        MyLog.debug("认证 AUTH Result : " + response.getResult());
        String errorCode = "0";
        // Gives the UI an early completion signal when the caller asked for it, regardless of
        // outcome.
        if(completeOnResult){
            sendAuthComplete();
        }
        String errorMessage = null;
        IFAAResult result = null;
        if (response.getResult() == 100) {
            MyLog.info("认证成功！！！");
        } else if (response.getResult() == 103) {
            //系统验证失败
            errorCode = "14";
            AuthStatusCode status = AuthStatusCode.RESULT_FAIL;
            callback.onStatus(status);
            if (baseInfo.getUsingDefaultAuthUI()) {
                if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT){
                    FingerPrintAuthActivity.updateAuthStatus(baseInfo, status, false);
                } else {
                    FaceAuthActivity.updateAuthStatus(false, null, this, baseInfo, status, callback);
                }
            }
            errorMessage = "系统验证失败";
        } else if (response.getResult() == 102) {
            //本地认证操作已被取消
            errorCode = "12";
            AuthStatusCode status = AuthStatusCode.RESULT_CANCELED;
            errorMessage = "本地认证操作已被取消";
            if (baseInfo.getUsingDefaultAuthUI()){
                if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()){
                    // The fallback flag is consumed and cleared so a later plain cancel is
                    // reported as RESULT_CANCELED, not fallback.
                    if (FingerPrintAuthActivity.isFallbackRequested()){
                        status = AuthStatusCode.RESULT_FALLBACK;
                        FingerPrintAuthActivity.setFallbackRequested(false);
                        errorCode = "16";
                        errorMessage = "本地认证操作已被取消并跳转到其他操作";
                    }
                }
            }
            callback.onStatus(status);
        } else if (response.getResult() == 129) {
            errorCode = "15";
            AuthStatusCode status = AuthStatusCode.RESULT_SYSTEMBLOCK;
            callback.onStatus(status);

            // errorMessage is only set on the default UI path; without it a lockout is reported
            // with a null message.
            if (baseInfo.getUsingDefaultAuthUI()){
                if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()){
                    FingerPrintAuthActivity.updateAuthStatus(baseInfo, status, false);
                    errorMessage = "连续多次校验失败，指纹校验被暂时锁定";
                } else {
                    FaceAuthActivity.updateAuthStatus(false, null, this, baseInfo, status, callback);
                    errorMessage = "连续多次校验失败，人脸校验被暂时锁定";
                }
            }
        } else if (response.getResult() == 113) {
            errorCode = "13";
            errorMessage = "认证超时";
            AuthStatusCode status = AuthStatusCode.RESULT_TIMEOUT;
            callback.onStatus(status);

            // For timeout only the fingerprint UI is refreshed here; the face UI gets just the
            // later completion signal.
            if (baseInfo.getUsingDefaultAuthUI()){
                if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()){
                    FingerPrintAuthActivity.updateAuthStatus(baseInfo, status, false);
                }
            }
        } else if (response.getResult() == 405) {
            errorCode = "17";
            MyLog.error("错误 ： RESULT_TEE_INVOKE_RETURN_NULL");
            errorMessage = "TEE调用返回空";
        } else {
            // Unknown results persist a flag and clear the stored token, so the next initAuth
            // returns "5" until registration runs again.
            sharedPrefs.saveIfaa("FLAG_TEE_UNAVAILABLE");
            // The upgrade hint needs both the NOT_SUPPORT_ERROR_TYPE text and one specific device
            // brand; either alone falls through to the generic "17".
            if(response.getErrorMessage() != null && response.getErrorMessage().contains("NOT_SUPPORT_ERROR_TYPE") && "Xiaomi".equalsIgnoreCase(Build.BRAND)){
                errorCode = "18";
                errorMessage = "错误 : 手机系统问题, 请升级系统版本";
            } else if (response.getErrorMessage() != null && response.getErrorMessage().contains("IFAA_ERR_UN_INITIALIZED")){
                errorCode = "17";
                errorMessage = "错误 : 本地尚未注册";
            } else {
                errorCode = "17";
                errorMessage = "错误 : TEE 认证失败. 错误信息为 " + response.getErrorMessage();
            }
            sharedPrefs.saveIfaaToken(null);
        }

        // Failures only produce a callback result for the fingerprint type; face failures end with
        // status updates and the completion signal alone.
        if (response.getResult() != 100) {
            MyLog.error("认证失败 " + response.getResult() + " ：" + errorMessage);
            sendAuthComplete();
            if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()){
                // Result 407 first goes through the final else branch, which clears the stored
                // token, but the in-memory token field is still returned here with code "11".
                if (response.getResult() == 407) {
                    result = new IFAAResult("11", token);
                } else {
                    result = new IFAAResult(errorCode, errorMessage);
                }
            }
        } else {
            // Mirrors the AUTH_INIT request from initAuth, but with action AUTH and the
            // authenticator's response data as ifaaMsg.
            IFAARequest ifaaRequest = new IFAARequest();
            ifaaRequest.setVer(baseInfo.getRequestVersion());
            ifaaRequest.setAction("AUTH");
            ifaaRequest.setTransId(baseInfo.getTransactionID());
            ifaaRequest.setTransPayload(baseInfo.getTransactionPayload());
            ifaaRequest.setTransType(baseInfo.getTransactionType());
            ifaaRequest.setUserId(baseInfo.getUserID());
            ifaaRequest.setPackageId("com.valmeza.ifaa");
            ifaaRequest.setPlatform("1");
            ifaaRequest.setDeviceId(baseInfo.getAuthenticator().getDeviceId());
            ifaaRequest.setAuthType(baseInfo.getAuthType().getValue());
            ifaaRequest.setToken(token);
            if(Build.VERSION.SDK_INT >= 23){
                ifaaRequest.setBioInfo(IFAAManager.getLocalFpSetId(baseInfo.getContext()));
            }
            ifaaRequest.setIfaaVer(baseInfo.getIfaaVersion());
            responseData = response.getData();
            MyLog.info("responseData = " + responseData);
            ifaaRequest.setIfaaMsg(Base64.encodeToString(responseData.getBytes(), Base64.NO_WRAP));
            //***************************认证第3步*****************************/
            String ifaaAuthRespJson = null;
            // SIMPLE and SMS send AES-encoded JSON; MNO_SDK sends plain JSON Base64-encoded with
            // DEFAULT flags, which unlike NO_WRAP elsewhere may insert line breaks.
            if(process == Common.IFAAProcess.IFAA_SIMPLE || process == Common.IFAAProcess.IFAA_SMS) {
                ifaaAuthRespJson = ifaaRequest.toJsonAes();
                result = new IFAAResult("0",ifaaAuthRespJson);
            } else if(process == Common.IFAAProcess.IFAA_MNO_SDK) {
                ifaaAuthRespJson = ifaaRequest.toJson();
                String base64Json = Base64.encodeToString(ifaaAuthRespJson.getBytes(), Base64.DEFAULT);
                result = new IFAAResult("0",base64Json);
            }
            MyLog.info("认证响应 ifaaRequestJson is : \n" + ifaaAuthRespJson);
            // Completion is signalled after the request is built but before the callback receives
            // it.
            sendAuthComplete();
        }
        // Null when a face auth fails or no process branch matched, so nothing is delivered then.
        if(result != null) {
            callback.onResult(result);
        }
    }

    /**
     * The null check lets this run before handleServerMessage has stored a callback; the UI update
     * does not depend on the callback.
     */
    public void sendAuthComplete(){
        MyLog.debug("sendAuthStatusCodeComplete");
        AuthStatusCode status = AuthStatusCode.RESULT_COMPLETED;
        if (callback != null) {
            callback.onStatus(status);
        }
        if (baseInfo.getUsingDefaultAuthUI()) {
            if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()){
                FingerPrintAuthActivity.updateAuthStatus(baseInfo, status, false);
            } else {
                FaceAuthActivity.updateAuthStatus(false, null, this, baseInfo, status, callback);
            }
        }
    }

    /**
     * Repeats step 2 with the saved challenge; it needs an earlier successful handleServerMessage.
     * Unlike that method, it sets no user ID or transaction type and does not reset noMatchCount.
     */
    public void resendAuthMessage(){
        AuthenticatorMessage authenticatorMessage = new AuthenticatorMessage(3, 2);
        authenticatorMessage.setData(decodedMessage);
        baseInfo.getAuthenticator().process(authenticatorMessage, this);
    }
}
