/*
 * Collects a snapshot of device, SIM, network, location and app details into a DeviceInfoResult,
 * and hands out a persistent random device UUID. getDeviceInfoResult replaces the shared static
 * deviceInfoResult with a new object on each call and fills it field by field through private
 * getters. The telephony, package and geocoder getters catch their own exceptions and fall back to
 * an empty string, most of them after first checking READ_PHONE_STATE. Coordinates come from
 * LocationUtil's static latitude and longitude, which have to be set before the call for the
 * location fields and the reverse-geocoded address to be filled. getDeviceUUID keeps its value in
 * SharedPreferencesUtil so that it survives across calls.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.meltavan.yyyfb.depend.sdk.entity.resultentity.DeviceInfoResult;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceManager {

    /**
     * Shared static result that each getDeviceInfoResult call overwrites; code holding an earlier
     * reference keeps the old object, not the refreshed one.
     */
    public static DeviceInfoResult deviceInfoResult = new DeviceInfoResult();

    public static DeviceInfoResult getDeviceInfoResult(Context context) {
        try {
            // A fresh object per call means no field from an earlier call lingers; if any step
            // throws, the empty catch swallows it and the partly filled object is still returned.
            deviceInfoResult = new DeviceInfoResult();
            // The coordinates are turned into text even when they are still 0, whereas
            // getReverseGeocode treats 0 as having no location.
            deviceInfoResult.longitude = String.valueOf(LocationUtil.longitude);
            deviceInfoResult.latitude = String.valueOf(LocationUtil.latitude);
            deviceInfoResult.reverseGeocode = getReverseGeocode(context);
            deviceInfoResult.deviceBrand = getDeviceBrand();
            deviceInfoResult.deviceSystem = system;
            deviceInfoResult.deviceName = getDeviceName();
            deviceInfoResult.deviceModel = getModel();
            deviceInfoResult.deviceManufacturer = getManufacturer();
            deviceInfoResult.cpuModel = getCpuAbi();
            deviceInfoResult.systemVersion = getSystemVersion();

            deviceInfoResult.physicalAddress = NetUtil.getMacAddress(context);
            deviceInfoResult.diskSerialNum = getSerial(context);
            deviceInfoResult.imei = getIMEI(context);
            // deviceIdentyNo reuses the IMEI result, so it can hold the device id, the ANDROID_ID
            // fallback, or an empty string, exactly like imei.
            deviceInfoResult.deviceIdentyNo = deviceInfoResult.imei;
            deviceInfoResult.devicePhone = getPhoneNumber(context);
            deviceInfoResult.countryCode = getCountryCode(context);
            deviceInfoResult.srcIp = NetUtil.getLocalIpAddress(context);
            deviceInfoResult.isp = getNetworkOperator(context);
            deviceInfoResult.networkCode = getMNC(context);
            // physicalAddress and deviceIdent both come from a getMacAddress call but through
            // different helpers, NetUtil and MacAddressUtil, so they are filled independently.
            deviceInfoResult.deviceIdent = MacAddressUtil.getMacAddress(context);
            deviceInfoResult.srcAppName = getAppName(context);
            deviceInfoResult.srcAppVersion = getAppVersionName(context);
        } catch (Exception e) {
        }
        return deviceInfoResult;
    }

    private static String getReverseGeocode(Context context) {
        // Zero in either coordinate is taken as no location and returns "" without creating a
        // Geocoder.
        if(LocationUtil.latitude == 0 || LocationUtil.longitude == 0){
            return "";
        }
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most one address and uses only its first address line; Geocoder I/O
            // errors or a missing backend fall to the catch and give "".
            List<Address> addresses = geocoder.getFromLocation(LocationUtil.latitude, LocationUtil.longitude, 1);
            if (ListUtil.isNullOrEmpty(addresses)) {
                return "";
            }
            Address address = addresses.get(0);
            return address.getAddressLine(0);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 手机品牌，例如华为，oppo，vivo，小米等
     */
    private static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取CPU型号
     */
    private static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    /**
     * 获取厂商
     */
    private static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取型号
     */
    private static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取系统版本
     */
    private static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备名称
     */
    private static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * 获取设备序列号
     */
    @SuppressLint("HardwareIds")
    private static String getSerial(Context context) {
        try {
            String serial;
            // From Android O on, the serial comes from Build.getSerial(), which needs
            // READ_PHONE_STATE, so the permission is checked first; older versions read the
            // Build.SERIAL field with no check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return "";
                }
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            if (StringUtil.isEmpty(serial)) {
                return "";
            }
            return serial;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取IMEI
     */
    @SuppressLint("HardwareIds")
    private static String getIMEI(Context context) {
        try {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // When getDeviceId gives nothing, the value stored under the ANDROID_ID key is used
            // instead, so the result is the device id, that fallback, or "".
            String imei = telephonyManager.getDeviceId();
            if (!StringUtil.isEmpty(imei)) {
                return imei;
            }
            String ssaid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtil.isEmpty(ssaid)) {
                return "";
            }
            return ssaid;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取sim卡的手机号(一般获取不到)
     */
    @SuppressLint("HardwareIds")
    private static String getPhoneNumber(Context context) {
        try {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String phone = telephonyManager.getLine1Number();
            if (StringUtil.isEmpty(phone)) {
                return "";
            }
            return phone;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取移动网络识别码
     */
    @SuppressLint("HardwareIds")
    private static String getMNC(Context context) {
        try {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Reads the same operator string as getNetworkOperator; this method keeps only its
            // tail, so isp and networkCode come from one source.
            String networkCode = telephonyManager.getNetworkOperator();
            if (StringUtil.isEmpty(networkCode)) {
                return "";
            }
            // Keeps only the last two characters of MCC+MNC, e.g. "46000" becomes "00". Codes shorter than two
            // characters are returned whole.
            if(networkCode.length() < 2){
                return networkCode;
            }
            return networkCode.substring(networkCode.length() - 2);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取网络运营商代码（MCC+MNC）
     */
    @SuppressLint("HardwareIds")
    private static String getNetworkOperator(Context context) {

        try {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Returned whole, e.g. "46000", whereas getMNC trims the same value to its last two
            // characters.
            String isp = telephonyManager.getNetworkOperator();
            if (StringUtil.isEmpty(isp)) {
                return "";
            }
            return isp;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取应用名称
     */
    private static String getAppName(Context context) {
        try {
            // getApplicationLabel returns a CharSequence, so it is converted to a String here.
            return String.valueOf(context.getApplicationContext().getPackageManager()
                    .getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取sim卡所注册的国家码
     */
    private static String getCountryCode(Context context) {
        try {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Unlike the other telephony getters, the result is not checked for emptiness, so
            // whatever getSimCountryIso returns is passed through.
            return telephonyManager.getSimCountryIso();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取应用版本
     */
    private static String getAppVersionName(Context context) {
        try {
            // versionName is read from this app's own package info; a NameNotFoundException or any
            // other failure gives "".
            return context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 检查权限是否已授予
     */
    private static boolean checkPermission(Context context, String permission) {
        // The check runs against the application context, so it reflects the app-wide grant
        // whichever Context was passed in.
        return ActivityCompat.checkSelfPermission(context.getApplicationContext(),
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fixed platform name copied into deviceSystem on every collection.
     */
    private final static String system = "Android";

    public static String getDeviceUUID() {
        // The first call finds no stored value, generates a random UUID and stores it; later calls
        // take the early return and get the same value for as long as the preferences entry
        // survives.
        String oldDeviceId = SharedPreferencesUtil.getInstance().get("pref_device_uuid", "");
        if(!StringUtil.isEmpty(oldDeviceId)){
            return oldDeviceId;
        }
        String newDeviceId = UUID.randomUUID().toString();
        SharedPreferencesUtil.getInstance().put("pref_device_uuid", newDeviceId);
        return newDeviceId;
    }
}
