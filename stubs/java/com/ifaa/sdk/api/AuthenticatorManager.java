// Stand-in for the IFAA TEE SDK's entry point (outside SDK, not available here): one stand-in
// authenticator per auth type, and the TEE's auth data for AUTH_INIT.
package com.ifaa.sdk.api;

import android.content.Context;

import com.ifaa.sdk.auth.Authenticator;

import java.util.HashMap;
import java.util.Map;

public class AuthenticatorManager {
    private static final Map<Integer, Authenticator> AUTHENTICATORS = new HashMap<>();

    public static synchronized Authenticator create(Context context, int authType) {
        Authenticator authenticator = AUTHENTICATORS.get(authType);
        if (authenticator == null) {
            authenticator = new Authenticator();
            AUTHENTICATORS.put(authType, authenticator);
        }
        return authenticator;
    }

    /** The device's auth data: its fingerprint authenticator's id and the auth types it supports. */
    public static String getAuthData(Context context, String extra) {
        StringBuilder types = new StringBuilder();
        for (int type : new int[]{1, 4}) {
            if (create(context, type).isSupported()) {
                types.append(types.length() == 0 ? "" : ",").append(type);
            }
        }
        return "{\"deviceId\":\"" + create(context, 1).getDeviceId() + "\",\"authTypes\":[" + types + "]}";
    }
}
