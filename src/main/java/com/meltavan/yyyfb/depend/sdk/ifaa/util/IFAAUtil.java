/*
 * Runs a fingerprint authentication through the IFAA library and reports the outcome to a listener
 * on the thread that called auth. auth must be called on a thread with a Looper, because it
 * creates a Handler there; the setup and the IFAAManager.sAuth call then run on a new background
 * thread. Status updates are forwarded as they arrive. The final result code is turned into a
 * Chinese message, and success codes go to onFinish while every other code goes to onFail along
 * with the raw code. isSupportFingerPrint is a static check that can be run first to see whether
 * the device offers fingerprint.
 */
package com.meltavan.yyyfb.depend.sdk.ifaa.util;

import android.content.Context;
import android.os.Handler;

import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.IFAABaseInfo;
import com.valmeza.ifaa.IFAAManager;
import com.valmeza.ifaa.bean.IFAAResult;
import com.valmeza.ifaa.biz.IFAACallback;

import java.util.List;

public class IFAAUtil {
    /**
     * volatile pairs with the double-checked locking in getInstance, so other threads never see a
     * partly built instance.
     */
    private static volatile IFAAUtil mInstance;

    private IFAAUtil() {

    }

    /**
     * The outer null check avoids locking once the instance exists; the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static IFAAUtil getInstance() {
        if (mInstance == null) {
            synchronized (IFAAUtil.class) {
                if (mInstance == null) {
                    mInstance = new IFAAUtil();
                }
            }
        }
        return mInstance;
    }

    public static boolean isSupportFingerPrint(Context context) {
        // Returns true only when fingerprint is among the supported types; a device with other
        // biometrics alone gives false.
        List<IFAAAuthTypeEnum> supportTypes = IFAAManager.getSupportBIOTypes(context);
        if (supportTypes.contains(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT)) {
            return true;
        }
        return false;
    }


    public void auth(final Context context, final IfaaAuthListener listener) {
        // The Handler binds to the calling thread's Looper and every listener call is posted
        // through it; on a thread without a Looper this constructor throws.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IFAABaseInfo baseInfo = new IFAABaseInfo(context);
                //设置用户id
                baseInfo.setUserID("depend");
                //设置请求交易唯一编号
                baseInfo.setTransactionID(System.currentTimeMillis() + "");
                //设置请求认证编号
                baseInfo.setTransactionPayload("depend");
                //设置认证类型
                baseInfo.setAuthType(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
                //设置请求的Requestid
                baseInfo.setRequestId("depend");
                baseInfo.setShowPowerByIfaaTv(false);
                // Uses the library's built-in prompt with 可信认证 as its title.
                baseInfo.usingDefaultAuthUI("可信认证", null);
                //认证
                IFAAManager.sAuth(baseInfo, new IFAACallback() {
                    @Override
                    public void onStatus(final AuthStatusCode status) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStatus(status);
                            }
                        });
                    }

                    @Override
                    public void onResult(IFAAResult result) {
                        final String code = result.getCode();
                        String reason = result.getMsg();
                        final String msg;
                        // Each known code maps to a fixed message, some with the library reason
                        // appended. For example, code "1" with reason "x" gives "终端不支持 IFAA : x",
                        // and an unlisted code "30" with reason "y" gives the default text ending
                        // in "y(30)".
                        switch (code) {
                            case "0"://TA认证成功
                            case "23":
                                msg = "认证完成";
                                break;
                            case "1"://TA不支持此认证类型
                                msg = "终端不支持 IFAA : " + reason;
                                break;
                            case "4"://TA中未录入认证
                                msg = "未录入指纹 : " + reason;
                                //跳入指纹录入界面
                                IFAAManager.startSystemEnrollManger(context, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
                                break;
                            case "8"://验证码配置错误
                                msg = "客户端错误 : " + reason;
                                break;
                            case "11":
                                msg = "不支持多指位，请使用注册时候的指纹做认证";
                                break;
                            case "12"://用户提交事件取消识别
                                msg = "用户已取消认证操作";
                                break;
                            case "13"://超时
                                msg = "认证超时";

                                break;
                            case "14"://认证失败过多
                                msg = "认证失败";
                                break;
                            case "15"://指纹被锁定不可用，叫用户去pin
                                msg = "多次认证，指纹已被锁定";

                                break;
                            case "17"://接口调用失败
                            case "18":
                                msg = "系统异常";

                                break;
                            case "19":
                                msg = "当前设备未获取相机权限";
                                break;
                            default:
                                msg = String.format("指纹认证失败，请重试或切换至其他登录方式，失败原因：%s(%s)", reason, code);
                        }
                        // "0" and "23" are the only success codes; this check must stay in step
                        // with the switch cases that produce "认证完成".
                        if ("23".equals(code) || "0".equals(code)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFinish(msg);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // code and msg are final so the posted Runnable can capture
                                    // them, and the listener receives the raw library code for its
                                    // own handling.
                                    listener.onFail(code, msg);
                                }
                            });

                        }
                    }
                });
            }
        }).start();

    }

    /**
     * The callbacks arrive on the thread that called auth; onStatus carries intermediate statuses,
     * and each result posts exactly one of onFinish or onFail.
     */
    public interface IfaaAuthListener {
        void onFinish(String message);

        void onFail(String code, String message);

        void onLoad();

        void onStatus(AuthStatusCode status);
    }
}
