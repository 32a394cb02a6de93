/*
 * Face check against an earlier picture token: the base page captures the face and replies, and
 * the data is parsed into RealPersonCertificationResult, the type the real-person check also
 * returns.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.VerifyWithPictureTokenParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RealPersonCertificationResult;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;

/**
 * 凭图片token验证：采集人脸，提交token及其有效期
 */
public class VerifyWithPictureTokenActivity extends DependFaceActivity<RealPersonCertificationResult> {

    public VerifyWithPictureTokenActivity() {
        super(RealPersonCertificationResult.class);
    }

    @Override
    void request(String faceImage, RxStringListener listener) {
        // The "param" extra must be a VerifyWithPictureTokenParam.
        ApiManage.getInstance().verifyWithPictureToken((VerifyWithPictureTokenParam) getIntent().getSerializableExtra("param"), faceImage, listener);
    }
}
