/*
 * An immutable code and message. IFAAManager compares the code with "0".equals, so a null code
 * counts as failure.
 */
package com.valmeza.ifaa.bean;

/**
 * 返回给调用方的结果: code "0" 为成功, 其余为错误码, msg 为数据或错误信息
 */
public class IFAAResult {
    private final String code;
    private final String msg;

    public IFAAResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
