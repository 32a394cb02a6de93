/*
 * Carries the scanned QR code id and the caller's access token as public serializable fields.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 二维码登录参数：扫码得到的二维码编号和登录用户的accessToken
 */
public class UseQrCodeLoginParam implements Serializable {
    public String qrCodeId;
    public String accessToken;
}
