/*
 * Serializable holder of the appToken used to open H5 login.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * H5登录参数
 */
public class H5LoginParam implements Serializable {
    public String appToken;
}
