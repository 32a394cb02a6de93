/*
 * Holds the IFAAProcess enum naming the authentication flows; sAuth uses IFAA_SIMPLE throughout.
 */
package com.valmeza.ifaa.constants;

public class Common {

    /**
     * 认证流程: 决定 AUTH 请求的封装方式和发往服务器的表单
     */
    public enum IFAAProcess {
        IFAA_SIMPLE,
        IFAA_MNO,
        IFAA_SMS,
        IFAA_MNO_SDK
    }
}
