/*
 * Face confirmation of a QR-code second check: the base page captures the face and replies, and
 * this class posts the param extra to the second-certification endpoint.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UseQrCodeSecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;

/**
 * 二维码二次验证：采集人脸，确认扫码的二次验证
 */
public class UseQrCodeSecondCertificationActivity extends DependFaceActivity<Object> {

    public UseQrCodeSecondCertificationActivity() {
        // With no server data the result holds a new plain Object.
        super(Object.class);
    }

    @Override
    void request(String faceImage, RxStringListener listener) {
        ApiManage.getInstance().useQrCodeSecondCertification((UseQrCodeSecondCertificationParam) getIntent().getSerializableExtra("param"), faceImage, listener);
    }
}
