/*
 * Reads the MAC address of the current Wi-Fi connection and returns an empty string instead of
 * null when it is unavailable or a call fails.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MacAddressUtil {

    /**
     * WifiManager当前连接的MAC地址
     */
    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi service is taken from the application context rather than from the context
            // passed in.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo == null || wifiInfo.getMacAddress() == null ? "" : wifiInfo.getMacAddress();
        } catch (Exception e) {
        }
        return "";
    }
}
