/*
 * Returns the access token produced by a successful login as one public field.
 */
package com.meltavan.yyyfb.depend.sdk.entity.resultentity;

/**
 * 登录结果
 */
public class LoginResult {
    public String accessToken;
}
