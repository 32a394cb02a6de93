/*
 * Serves as the single entry point through which an app starts identity operations. Each operation
 * first checks its callback, context and parameter. It then does one of three things: reports a
 * fixed result at once, starts a screen that receives the parameter as an intent extra, or sends a
 * request through ApiManage. Results reach the app through one shared callback field, which each
 * operation with a non-null callback overwrites and which response() reads later. init prepares
 * preferences and the local database, and registerApp fills the static Setting values that its own
 * doc asks for before requests are made.
 */
package com.meltavan.yyyfb.depend.sdk.core;

import android.content.Context;
import android.content.Intent;

import com.meltavan.yyyfb.depend.sdk.activity.AppSecondCertificationActivity;
import com.meltavan.yyyfb.depend.sdk.activity.DependWebLoginActivity;
import com.meltavan.yyyfb.depend.sdk.activity.RealPersonCertificationActivity;
import com.meltavan.yyyfb.depend.sdk.activity.UseQrCodeElevateActivity;
import com.meltavan.yyyfb.depend.sdk.activity.UseQrCodeSecondCertificationActivity;
import com.meltavan.yyyfb.depend.sdk.activity.VerifyWithPictureTokenActivity;
import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.AgencyLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.AppSecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.CertLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.DeviceParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ElevateParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.EnterpriseIdentityLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.EnterpriseLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.H5LoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.H5SetParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.NaturalIdentityLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.NaturalLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RealPersonCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RegisterParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.SecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UseQrCodeLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UseQrCodeSecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.VerifyWithPictureTokenParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.DeviceInfoEncResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.DeviceInfoResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RealPersonCertificationResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RegisterResult;
import com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage;
import com.meltavan.yyyfb.depend.sdk.enumeration.RequestUrl;
import com.meltavan.yyyfb.depend.sdk.litepal.LitePal;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;
import com.meltavan.yyyfb.depend.sdk.retrofit2.exception.ApiFailedException;
import com.meltavan.yyyfb.depend.sdk.util.ConstUtil;
import com.meltavan.yyyfb.depend.sdk.util.DeviceManager;
import com.meltavan.yyyfb.depend.sdk.util.LocationUtil;
import com.meltavan.yyyfb.depend.sdk.util.RequestUtil;
import com.meltavan.yyyfb.depend.sdk.util.SharedPreferencesUtil;
import com.meltavan.yyyfb.depend.sdk.util.StringUtil;

/**
 * 可信身份验证sdk总入口类。
 */
public class CredibleAuthSDK {

    /**
     * Volatile makes the double-checked locking in getInstance correct: a thread that sees a
     * non-null value also sees a fully constructed object.
     */
    private volatile static CredibleAuthSDK instance = null;
    /**
     * Only one callback is kept for the whole SDK. Each call that gets past its null-callback
     * check replaces it, so a result that a screen reports later goes to whichever callback was
     * registered most recently.
     */
    private Callback callback;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private CredibleAuthSDK() {
    }

    /**
     * 获取SDK单例
     */
    public static CredibleAuthSDK getInstance() {
        // This first check runs without the lock, so once the instance exists, later calls skip
        // synchronization entirely.
        if (instance == null) {
            synchronized (CredibleAuthSDK.class) {
                // Checked again under the lock because two threads can both pass the first check.
                // Only the first one to enter creates the object, and the second finds it already
                // set.
                if (instance == null) {
                    instance = new CredibleAuthSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Sends a result to whichever callback is stored at the moment of the call. If no operation
     * has stored one yet, the result is dropped without any error. The type parameter only lets
     * each caller pass its own result type.
     */
    public <T> void response(DependResult<T> dependResult) {
        if (null != callback) {
            callback.onResponse(dependResult);
        }
    }

    /**
     * 初始化SDK
     */
    public void init(Context context) {
        // Both stores are initialized from the same context, the preferences helper first and then
        // LitePal.
        SharedPreferencesUtil.getInstance().init(context);
        LitePal.initialize(context);
    }

    /**
     * 请求前注册app的加密秘钥、签名秘钥和环境
     */
    public void registerApp(String encryptKey, String signKey, String envType) {
        // These are static fields shared by the whole process, so calling this again overwrites
        // the keys and environment for every later operation.
        Setting.SIGN_KEY = signKey;
        Setting.ENCRYPT_KEY = encryptKey;
        Setting.ENVIRONMENT = envType;
        // The request URL is looked up from the environment name, so envType alone selects which
        // base address is used.
        Setting.REQUEST_URL = RequestUrl.getUrlByName(envType);
    }

    /**
     * 实人认证
     */
    public void realPersonCertification(Context context, RealPersonCertificationParam param, Callback c) {
        // With a null callback, nothing is reported anywhere and the previously stored callback
        // stays in place.
        if (c == null) {
            return;
        }
        // The callback is stored before the input check so that the PARAM_EXCEPTION result below
        // reaches this caller and not an older callback.
        callback = c;

        // Error results carry an empty result object instead of null, so data is always set when
        // this path reports.
        if (context == null || null == param) {
            DependResult<RealPersonCertificationResult> errorResult = new DependResult<>();
            errorResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            errorResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            errorResult.data = new RealPersonCertificationResult();
            response(errorResult);
            return;
        }
        // Location and device data are gathered before the screen starts.
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, RealPersonCertificationActivity.class);
        intent.putExtra("param", param);
        // Nothing is reported here. Any result for this request has to arrive later through
        // response(), which uses the callback stored above.
        context.startActivity(intent);
    }

    /**
     * 验证token
     */
    public void verifyWithPictureToken(Context context, VerifyWithPictureTokenParam param, Callback c) {
        if (c == null) {
            return;
        }
        callback = c;
        if (context == null || null == param) {
            DependResult<RealPersonCertificationResult> errorResult = new DependResult<>();
            errorResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            errorResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            errorResult.data = new RealPersonCertificationResult();
            response(errorResult);
            return;
        }
        // The input check runs first, so null input reports PARAM_EXCEPTION even when
        // CredibleAuthStrategy denies the feature. A denial reports SERVICE_STOP with an empty
        // result.
        if (!CredibleAuthStrategy.checkVerifyWithPictureTokenPermission()) {
            DependResult<RealPersonCertificationResult> errorResult = new DependResult<>();
            errorResult.code = DependMessage.SERVICE_STOP.getCode();
            errorResult.msg = DependMessage.SERVICE_STOP.getMsg();
            errorResult.data = new RealPersonCertificationResult();
            response(errorResult);
            return;
        }
        // The caller's object is modified in place before it goes into the intent: token,
        // startDate and endDate receive the values of verifyToken, effDate and expDate.
        param.token = param.verifyToken;
        param.startDate = param.effDate;
        param.endDate = param.expDate;
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, VerifyWithPictureTokenActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 二次验证（服务已停止）
     */
    public void secondCertification(Context context, SecondCertificationParam param, Callback c) {
        // A false return means checkParam has already stored the callback and, where needed,
        // reported PARAM_EXCEPTION, so this method must not report again.
        if (!checkParam(context, param, c)) {
            return;
        }
        // Environment data is still gathered here, although the outcome is always SERVICE_STOP.
        getEnvironmentInfo(context);
        // The result is reported synchronously, so the callback runs before this method returns.
        DependResult<Object> errorResult = new DependResult<>();
        errorResult.code = DependMessage.SERVICE_STOP.getCode();
        errorResult.msg = DependMessage.SERVICE_STOP.getMsg();
        errorResult.data = new Object();
        response(errorResult);
    }

    /**
     * 使用二维码登录
     */
    public void useQrCodeLogin(Context context, UseQrCodeLoginParam param, Callback c) {
        if (!checkParam(context, param, c)) {
            return;
        }
        getEnvironmentInfo(context);

        // The result comes back asynchronously to this call's callback, after this method has
        // returned.
        ApiManage.getInstance().useQrCodeLogin(param, new RxStringListener() {
            @Override
            public void onNext(String s) {
                // The response string s is not read. Any successful reply produces SUCCESS with an
                // empty Object as data.
                DependResult<Object> dependResult = new DependResult<>();
                dependResult.code = DependMessage.SUCCESS.getCode();
                dependResult.msg = DependMessage.SUCCESS.getMsg();
                dependResult.data = new Object();
                // This calls c directly instead of response(), so the result reaches this call's
                // callback even if a later operation has replaced the shared field in the
                // meantime.
                c.onResponse(dependResult);
            }

            @Override
            public void onError(Throwable e) {
                DependResult<Object> dependResult = new DependResult<>();
                // The error code is read after casting the throwable to ApiFailedException, and
                // the message is taken from the throwable itself.
                dependResult.code = ((ApiFailedException) e).getCode();
                dependResult.msg = e.getMessage();
                dependResult.data = new Object();
                c.onResponse(dependResult);
            }
        });
    }

    /**
     * 企业登录（服务已停止）
     */
    public void enterpriseLogin(Context context, EnterpriseLoginParam param, Callback c) {
        // Unlike the operations that start screens, this one gathers no environment data before
        // reporting.
        if (c == null) {
            return;
        }
        callback = c;
        if (context == null || null == param) {
            DependResult<LoginResult> dependResult = new DependResult<>();
            dependResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            dependResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            dependResult.data = new LoginResult();
            response(dependResult);
            return;
        }
        // Once the input is valid, the only outcome is SERVICE_STOP with an empty LoginResult,
        // reported before the method returns.
        DependResult<LoginResult> dependResult = new DependResult<>();
        dependResult.code = DependMessage.SERVICE_STOP.getCode();
        dependResult.msg = DependMessage.SERVICE_STOP.getMsg();
        dependResult.data = new LoginResult();
        response(dependResult);
    }

    /**
     * 自然人登录（服务已停止）
     */
    public void naturalLogin(Context context, NaturalLoginParam param, Callback c) {
        // Same flow as enterpriseLogin: null input gives PARAM_EXCEPTION, and valid input always
        // gives SERVICE_STOP.
        if (c == null) {
            return;
        }
        callback = c;
        if (context == null || null == param) {
            DependResult<LoginResult> dependResult = new DependResult<>();
            dependResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            dependResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            dependResult.data = new LoginResult();
            response(dependResult);
            return;
        }
        DependResult<LoginResult> dependResult = new DependResult<>();
        dependResult.code = DependMessage.SERVICE_STOP.getCode();
        dependResult.msg = DependMessage.SERVICE_STOP.getMsg();
        dependResult.data = new LoginResult();
        response(dependResult);
    }

    /**
     * 经办人登录（服务已停止）
     */
    public void agencyLogin(Context context, AgencyLoginParam param, Callback c) {
        // Same fixed flow as the other login entries that report SERVICE_STOP. No request is sent
        // and no screen is started.
        if (c == null) {
            return;
        }
        callback = c;
        if (context == null || null == param) {
            DependResult<LoginResult> dependResult = new DependResult<>();
            dependResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            dependResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            dependResult.data = new LoginResult();
            response(dependResult);
            return;
        }
        DependResult<LoginResult> dependResult = new DependResult<>();
        dependResult.code = DependMessage.SERVICE_STOP.getCode();
        dependResult.msg = DependMessage.SERVICE_STOP.getMsg();
        dependResult.data = new LoginResult();
        response(dependResult);
    }

    /**
     * 用户注册（服务已停止）
     */
    public void register(Context context, RegisterParam param, Callback c) {
        // Same fixed flow, except that data is an empty RegisterResult.
        if (c == null) {
            return;
        }
        callback = c;
        if (context == null || null == param) {
            DependResult<RegisterResult> dependResult = new DependResult<>();
            dependResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            dependResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            dependResult.data = new RegisterResult();
            response(dependResult);
            return;
        }
        DependResult<RegisterResult> dependResult = new DependResult<>();
        dependResult.code = DependMessage.SERVICE_STOP.getCode();
        dependResult.msg = DependMessage.SERVICE_STOP.getMsg();
        dependResult.data = new RegisterResult();
        response(dependResult);
    }

    /**
     * 二维码二次验证
     */
    public void useQrCodeSecondCertification(Context context, UseQrCodeSecondCertificationParam param, Callback c) {
        // The result is not reported here. It can only come later through response(), using the
        // callback that checkParam stored.
        if (!checkParam(context, param, c)) {
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, UseQrCodeSecondCertificationActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 二维码提权
     */
    public void elevate(Context context, ElevateParam param, Callback c) {
        // Follows the same launch pattern as useQrCodeSecondCertification, but starts the elevate
        // screen.
        if (!checkParam(context, param, c)) {
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, UseQrCodeElevateActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 采集设备信息接口-未加密（服务已停止）
     */
    public void deviceInfo(Context context, DeviceParam param, Callback c) {
        // Reports SERVICE_STOP for valid input and gathers no environment data, unlike
        // deviceInfoEnc, which takes the same parameter type.
        if (c == null) {
            return;
        }
        callback = c;
        if (context == null || null == param) {
            DependResult<DeviceInfoResult> dependResult = new DependResult<>();
            dependResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            dependResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            dependResult.data = new DeviceInfoResult();
            response(dependResult);
            return;
        }
        DependResult<DeviceInfoResult> dependResult = new DependResult<>();
        dependResult.code = DependMessage.SERVICE_STOP.getCode();
        dependResult.msg = DependMessage.SERVICE_STOP.getMsg();
        dependResult.data = new DeviceInfoResult();
        response(dependResult);
    }

    /**
     * 采集设备信息接口-加密
     */
    public void deviceInfoEnc(Context context, DeviceParam param, Callback c) {
        if (c == null) {
            return;
        }
        callback = c;
        if (context == null || null == param) {
            DependResult<DeviceInfoEncResult> dependResult = new DependResult<>();
            dependResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            dependResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            dependResult.data = new DeviceInfoEncResult();
            response(dependResult);
            return;
        }
        // Environment data is collected first, and then the encrypted device string is read from
        // RequestUtil.
        getEnvironmentInfo(context);
        DeviceInfoEncResult deviceInfoEncResult = new DeviceInfoEncResult();
        deviceInfoEncResult.deviceInfo = RequestUtil.getEncryptXDeviceInfo();
        DependResult<DeviceInfoEncResult> dependResult = new DependResult<>();
        dependResult.code = DependMessage.SUCCESS.getCode();
        dependResult.msg = DependMessage.SUCCESS.getMsg();
        // DeviceInfoEnc is the only result in this class that carries real data; the others carry
        // empty objects.
        dependResult.data = deviceInfoEncResult;
        // The result is delivered synchronously, on the caller's thread, before this method
        // returns.
        response(dependResult);
    }

    /**
     * H5登录
     */
    public void h5Login(Context context, H5LoginParam param, Callback c) {
        if (c == null) {
            return;
        }
        callback = c;
        if (context == null || null == param) {
            DependResult<LoginResult> dependResult = new DependResult<>();
            dependResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            dependResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            dependResult.data = new LoginResult();
            response(dependResult);
            return;
        }
        // This flow does not use checkParam because its error result carries an empty LoginResult
        // instead of a plain Object.
        getEnvironmentInfo(context);
        //配置了开发环境的h5登录页面时优先使用
        String url = StringUtil.isEmpty(ConstUtil.DEV_H5_LOGIN_URL) ? Setting.getH5LoginUrl() : ConstUtil.DEV_H5_LOGIN_URL;
        // Only appToken and the chosen URL are passed to the screen, not the whole parameter
        // object.
        Intent intent = new Intent(context, DependWebLoginActivity.class);
        intent.putExtra("appToken", param.appToken);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * H5设置
     */
    public void h5Set(Context context, H5SetParam param, Callback c) {
        if (!checkParam(context, param, c)) {
            return;
        }
        getEnvironmentInfo(context);
        //配置了开发环境的h5设置页面时优先使用
        String url = StringUtil.isEmpty(ConstUtil.DEV_H5_SETTING_URL) ? Setting.getH5SettingUrl() : ConstUtil.DEV_H5_SETTING_URL;
        // Uses the same web screen as h5Login. The url extra decides which page opens, and h5Set
        // also passes accessToken.
        Intent intent = new Intent(context, DependWebLoginActivity.class);
        intent.putExtra("appToken", param.appToken);
        intent.putExtra("accessToken", param.accessToken);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * App二次验证
     */
    public void appSecondCertification(Context context, AppSecondCertificationParam param, Callback c) {
        if (!checkParam(context, param, c)) {
            return;
        }
        getEnvironmentInfo(context);
        // The whole parameter object goes into the intent under the key "param", the same key the
        // other screen-based operations use.
        Intent intent = new Intent(context, AppSecondCertificationActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 检查入参
     */
    private <T> boolean checkParam(Context context, T param, Callback c) {
        // Returns false without reporting anything when the callback is null, because there would
        // be nowhere to report.
        if (c == null) {
            return false;
        }
        // The callback is stored before validation, so the PARAM_EXCEPTION result below goes to
        // this caller.
        callback = c;
        if (context == null || null == param) {
            // Because the method is generic, the error result carries a plain Object instead of
            // the operation's own result type.
            DependResult<Object> dependResult = new DependResult<>();
            dependResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            dependResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            dependResult.data = new Object();
            response(dependResult);
            return false;
        }
        // Returns true only when the callback, context and param are all non-null. In that case
        // the callback is already stored.
        return true;
    }

    /**
     * 获取当前位置和设备信息
     */
    private void getEnvironmentInfo(Context context) {
        // Location is requested first, then device information. Both calls receive the caller's
        // context.
        LocationUtil.getLocation(context);
        DeviceManager.getDeviceInfoResult(context);
    }

    /**
     * 证书登录（服务已停止）
     */
    public void certLogin(Context context, CertLoginParam param, Callback c) {
        // Certificate login reports a fixed result. Null input gives PARAM_EXCEPTION, and anything
        // else gives SERVICE_STOP.
        if (c == null) {
            return;
        }
        callback = c;
        if (context == null || null == param) {
            DependResult<LoginResult> dependResult = new DependResult<>();
            dependResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            dependResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            dependResult.data = new LoginResult();
            response(dependResult);
            return;
        }
        DependResult<LoginResult> dependResult = new DependResult<>();
        dependResult.code = DependMessage.SERVICE_STOP.getCode();
        dependResult.msg = DependMessage.SERVICE_STOP.getMsg();
        dependResult.data = new LoginResult();
        response(dependResult);
    }

    /**
     * 企业身份登录（服务已停止）
     */
    public void enterpriseIdentityLogin(Context context, EnterpriseIdentityLoginParam param, Callback c) {
        // Follows the same fixed pattern as certLogin, with an empty LoginResult in both outcomes.
        if (c == null) {
            return;
        }
        callback = c;
        if (context == null || null == param) {
            DependResult<LoginResult> dependResult = new DependResult<>();
            dependResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            dependResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            dependResult.data = new LoginResult();
            response(dependResult);
            return;
        }
        DependResult<LoginResult> dependResult = new DependResult<>();
        dependResult.code = DependMessage.SERVICE_STOP.getCode();
        dependResult.msg = DependMessage.SERVICE_STOP.getMsg();
        dependResult.data = new LoginResult();
        response(dependResult);
    }

    /**
     * 自然人身份登录（服务已停止）
     */
    public void naturalIdentityLogin(Context context, NaturalIdentityLoginParam param, Callback c) {
        // The last of the fixed-result login entries. It stores the callback and then reports
        // synchronously in both branches.
        if (c == null) {
            return;
        }
        callback = c;
        if (context == null || null == param) {
            DependResult<LoginResult> dependResult = new DependResult<>();
            dependResult.code = DependMessage.PARAM_EXCEPTION.getCode();
            dependResult.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            dependResult.data = new LoginResult();
            response(dependResult);
            return;
        }
        DependResult<LoginResult> dependResult = new DependResult<>();
        dependResult.code = DependMessage.SERVICE_STOP.getCode();
        dependResult.msg = DependMessage.SERVICE_STOP.getMsg();
        dependResult.data = new LoginResult();
        response(dependResult);
    }

}
