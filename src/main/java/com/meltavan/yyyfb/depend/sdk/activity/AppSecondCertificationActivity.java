/*
 * Second check of the current user by face: the base page captures the face and replies, and this
 * subclass only chooses the endpoint.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.AppSecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;

/**
 * App二次验证：采集人脸，验证当前登录用户
 */
public class AppSecondCertificationActivity extends DependFaceActivity<Object> {

    public AppSecondCertificationActivity() {
        super(Object.class);
    }

    @Override
    void request(String faceImage, RxStringListener listener) {
        // A "param" extra of another type makes this cast throw.
        ApiManage.getInstance().appSecondCertification((AppSecondCertificationParam) getIntent().getSerializableExtra("param"), faceImage, listener);
    }
}
