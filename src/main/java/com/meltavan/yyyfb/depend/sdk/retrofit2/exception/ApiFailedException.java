/*
 * Unchecked exception that carries a numeric status code beside the message, so listeners can
 * branch on the code instead of parsing text.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2.exception;

/**
 * 请求失败：code为服务端返回码或DependMessage的网络异常码
 */
public class ApiFailedException extends RuntimeException {
    private final int code;

    public ApiFailedException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
