/*
 * Pairs each SDK message with a numeric code and user-facing text, with codes grouped in blocks of
 * a thousand. Zero means success, and the negative blocks cover network, parameter, liveness,
 * co-signing and JS failures. Callers read the values through getCode and getMsg.
 */
package com.meltavan.yyyfb.depend.sdk.enumeration;

/**
 * sdk内部使用的常见提示消息
 *
 */
public enum DependMessage {
    // 正常
    SUCCESS(0, "成功"),

    // -1000 xxx http请求异常
    HTTP_REQUEST_EXCEPTION(-1000, "网络异常"),

    HTTP_RESPONSE_EXCEPTION(-1001, "网络请求结果异常"),

    SERVICE_STOP(-1002, "该接口已停用，请访问新接口实现业务功能"),

    // -2000 xxx 其他异常
    PARAM_EXCEPTION(-2000, "参数错误"),

    // -3000 活体检测异常
    LIVE_DETECT_CANCEL(-3000, "检测被中断"),
    LIVE_DETECT_RESULT_NULL(-3001, "活体检测结果为空"),

    // -4000 协签异常
    XT_SIGN_ERROR(-4000, "协签失败"),
    XT_SIGN_NO_CERT(-4001, "无证书"),

    // -5000 JS异常
    JS_CALL_HANDLER_EXCEPTION(-5000, "JS调用Handler异常"),
    JS_SAVE_EXCEPTION(-5001, "JS存储数据异常"),
    JS_H5_CANCEL(-5002, "H5取消操作");

    private int code;
    private String msg;

    DependMessage(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
