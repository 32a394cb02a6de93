/*
 * Maps a known environment name to its server address, which is read from a system property at
 * call time rather than stored in the constant.
 */
package com.meltavan.yyyfb.depend.sdk.enumeration;

/**
 * 请求环境。各环境的服务地址由系统属性 depend.sdk.url.环境名 配置，例如 depend.sdk.url.test=http://localhost:8090
 */
public enum RequestUrl {
    DEV("dev"),
    TEST("test"),
    PRODUCT("product");

    private final String name;

    RequestUrl(String name) {
        this.name = name;
    }

    /**
     * 未知环境或未配置地址时返回空串
     */
    public static String getUrlByName(String envType) {
        for (RequestUrl requestUrl : values()) {
            // The match is exact and case-sensitive, and a null envType matches nothing and yields
            // the empty string.
            if (requestUrl.name.equals(envType)) {
                // The property is looked up on every call, so setting it later takes effect.
                return System.getProperty("depend.sdk.url." + envType, "");
            }
        }
        return "";
    }
}
