/*
 * Carried as the "param" extra of UseQrCodeElevateActivity and serialized into the request body.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 二维码提权参数
 */
public class ElevateParam implements Serializable {
    public String qrCodeId;
    public String accessToken;
}
