/*
 * Face confirmation of a QR-code elevation: the base page captures the face and replies, and this
 * class sends the ElevateParam with it.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ElevateParam;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;

/**
 * 二维码提权：采集人脸，确认扫码的提权
 */
public class UseQrCodeElevateActivity extends DependFaceActivity<Object> {

    public UseQrCodeElevateActivity() {
        // With no server data the result holds a new plain Object.
        super(Object.class);
    }

    @Override
    void request(String faceImage, RxStringListener listener) {
        ApiManage.getInstance().elevate((ElevateParam) getIntent().getSerializableExtra("param"), faceImage, listener);
    }
}
