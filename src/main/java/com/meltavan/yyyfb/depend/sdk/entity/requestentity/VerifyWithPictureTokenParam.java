/*
 * Holds a picture token and its validity window twice over: once under the names the caller fills
 * in, and once under the names the request submits.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 验证token参数：verifyToken、effDate、expDate由调用方传入，sdk复制为token、startDate、endDate后提交
 */
public class VerifyWithPictureTokenParam implements Serializable {
    public String verifyToken;
    public String effDate;
    public String expDate;
    public String token;
    public String startDate;
    public String endDate;
}
