/*
 * Real-person check by face: the base page captures the face and replies, and any server data is
 * parsed into a RealPersonCertificationResult, or an empty one is returned when there is none.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RealPersonCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RealPersonCertificationResult;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;

/**
 * 实人认证：采集人脸，提交姓名、身份证号，返回图片token
 */
public class RealPersonCertificationActivity extends DependFaceActivity<RealPersonCertificationResult> {

    public RealPersonCertificationActivity() {
        super(RealPersonCertificationResult.class);
    }

    @Override
    void request(String faceImage, RxStringListener listener) {
        // The page must be started with a RealPersonCertificationParam under the extra "param".
        ApiManage.getInstance().realPersonCertification((RealPersonCertificationParam) getIntent().getSerializableExtra("param"), faceImage, listener);
    }
}
