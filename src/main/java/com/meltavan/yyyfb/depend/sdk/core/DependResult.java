/*
 * Plain result holder, filled field by field and handed to callers as is.
 */
package com.meltavan.yyyfb.depend.sdk.core;

/**
 * sdk接口的返回结果：code和msg取自DependMessage或服务端，data为业务数据
 */
public class DependResult<T> {
    public int code;
    public String msg;
    public T data;
}
