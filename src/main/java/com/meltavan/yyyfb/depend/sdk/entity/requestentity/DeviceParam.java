package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 采集设备信息参数
 */
public class DeviceParam implements Serializable {
}
