/*
 * Wraps a single device-information string that has already been encrypted, as a result object.
 */
package com.meltavan.yyyfb.depend.sdk.entity.resultentity;

/**
 * 加密的设备信息
 */
public class DeviceInfoEncResult {
    public String deviceInfo;
}
