package com.meltavan.yyyfb.depend.sdk.ifaa;

/**
 * IFAA 服务器设置: 地址和各认证流程的 APPCODE。
 * Not final: read from system properties when given, and any caller can set them before the
 * first HTTPClient is built (HTTPClient copies the codes once per process).
 */
public class IFAAConst {
    public static String SERVER_URL = System.getProperty("ifaa.server.url", "http://localhost:8866/ifaa");
    public static String SIMPLE_IFAA_CODE = System.getProperty("ifaa.code.simple", "");
    public static String MNO_IFAA_CODE = System.getProperty("ifaa.code.mno", "");
    public static String SMS_IFAA_CODE = System.getProperty("ifaa.code.sms", "");
}
