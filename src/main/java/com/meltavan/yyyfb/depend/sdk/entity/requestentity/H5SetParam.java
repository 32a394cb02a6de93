/*
 * Both tokens for the H5 settings page, which is opened with an accessToken.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * H5设置参数
 */
public class H5SetParam implements Serializable {
    public String appToken;
    public String accessToken;
}
