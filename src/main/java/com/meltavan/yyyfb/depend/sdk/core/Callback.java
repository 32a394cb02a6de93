/*
 * Receives the DependResult that each sdk call ends with, whatever its data type.
 */
package com.meltavan.yyyfb.depend.sdk.core;

/**
 * sdk接口的结果回调
 */
public interface Callback {
    void onResponse(DependResult<?> dependResult);
}
