/*
 * Static check that the sdk's registered keys and address are present before a call.
 */
package com.meltavan.yyyfb.depend.sdk.core;

import com.meltavan.yyyfb.depend.sdk.util.StringUtil;

/**
 * 接口的使用策略
 */
public class CredibleAuthStrategy {

    /**
     * 凭图片token验证需要app已注册秘钥和可用的环境，否则服务端无法验签解密
     */
    public static boolean checkVerifyWithPictureTokenPermission() {
        // All three Setting values must be non-empty; each starts as "" until it is set.
        return !StringUtil.isEmpty(Setting.SIGN_KEY) && !StringUtil.isEmpty(Setting.ENCRYPT_KEY)
                && !StringUtil.isEmpty(Setting.REQUEST_URL);
    }
}
