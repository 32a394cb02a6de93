/*
 * Returns the picture token and its validity dates from a real-person check, with field names
 * matching the caller-side fields of VerifyWithPictureTokenParam.
 */
package com.meltavan.yyyfb.depend.sdk.entity.resultentity;

/**
 * 实人认证结果：图片token及其有效期（yyyyMMdd）
 */
public class RealPersonCertificationResult {
    public String verifyToken;
    public String effDate;
    public String expDate;
}
