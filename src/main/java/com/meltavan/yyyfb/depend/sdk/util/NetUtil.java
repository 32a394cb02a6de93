/*
 * Two lookups through java.net rather than Android services: the wlan0 hardware address as
 * colon-separated hex, and the first non-loopback IPv4 address. Both return an empty string when
 * nothing is found or an exception occurs.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {

    /**
     * wlan0网卡的硬件地址
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            // A missing interface and one with no hardware address both lead to the empty string.
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : mac) {
                // Each byte prints as two uppercase hex digits, with a colon before all but the
                // first, so bytes 0x02 and 0xAB give 02:AB.
                stringBuilder.append(stringBuilder.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return stringBuilder.toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 第一个非回环的IPv4地址
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // Interfaces and addresses are walked in enumeration order, so with several IPv4
            // addresses the first one found is returned; IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
