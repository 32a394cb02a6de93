/*
 * Flat holder of device, location, network and source-app attributes, all kept as strings.
 * RequestUtil converts it to JSON, adds a device UUID and encrypts the result for a request
 * header, so every public field here ends up in that header.
 */
package com.meltavan.yyyfb.depend.sdk.entity.resultentity;

/**
 * 设备信息，由DeviceManager采集
 */
public class DeviceInfoResult {
    public String longitude;
    public String latitude;
    public String reverseGeocode;
    public String deviceBrand;
    public String deviceSystem;
    public String deviceName;
    public String deviceModel;
    public String deviceManufacturer;
    public String cpuModel;
    public String systemVersion;
    public String physicalAddress;
    public String diskSerialNum;
    public String imei;
    public String deviceIdentyNo;
    public String devicePhone;
    public String countryCode;
    public String srcIp;
    public String isp;
    public String networkCode;
    public String deviceIdent;
    public String srcAppName;
    public String srcAppVersion;
}
