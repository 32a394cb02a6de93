package com.meltavan.yyyfb.depend.sdk.entity.resultentity;

/**
 * 注册结果（服务已停止）
 */
public class RegisterResult {
}
