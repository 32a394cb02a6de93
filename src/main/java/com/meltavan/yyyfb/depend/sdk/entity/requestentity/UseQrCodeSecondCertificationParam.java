/*
 * Carries the same two public fields as the QR login parameter, here for the second verification
 * step.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 二维码二次验证参数
 */
public class UseQrCodeSecondCertificationParam implements Serializable {
    public String qrCodeId;
    public String accessToken;
}
