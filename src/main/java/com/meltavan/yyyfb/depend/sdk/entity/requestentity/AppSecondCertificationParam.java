/*
 * Serializable, so it can travel as the page's "param" Intent extra.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * App二次验证参数
 */
public class AppSecondCertificationParam implements Serializable {
    public String accessToken;
}
