/*
 * Global static keys and address, which ApiManage and CredibleAuthStrategy read on each use.
 */
package com.meltavan.yyyfb.depend.sdk.core;

import com.meltavan.yyyfb.depend.sdk.util.ConstUtil;

/**
 * registerApp注册的秘钥和环境
 */
public class Setting {
    public static String SIGN_KEY = "";
    public static String ENCRYPT_KEY = "";
    public static String ENVIRONMENT = "";
    public static String REQUEST_URL = "";

    public static String getH5LoginUrl() {
        // The path is appended with no separator, so any slash must come from the path constant.
        return REQUEST_URL + ConstUtil.DEPEND_H5_LOGIN_PATH;
    }

    public static String getH5SettingUrl() {
        return REQUEST_URL + ConstUtil.DEPEND_H5_SETTING_PATH;
    }
}
