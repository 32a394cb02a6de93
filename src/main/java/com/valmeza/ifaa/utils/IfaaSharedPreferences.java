/*
 * Stores values in the private "ifaa_prefs" file under keys built from the user ID and auth type,
 * so each user and type pair has its own token and flag.
 */
package com.valmeza.ifaa.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmeza.ifaa.IFAABaseInfo;

/**
 * 按用户和认证类型保存注册 token 及 TEE 状态
 */
public class IfaaSharedPreferences {
    private final SharedPreferences prefs;
    private final String key;

    public IfaaSharedPreferences(IFAABaseInfo baseInfo) {
        prefs = baseInfo.getContext().getSharedPreferences("ifaa_prefs", Context.MODE_PRIVATE);
        // Example: user "u1" with face gives key "u1_4", stored as "token_u1_4". A null user ID
        // gives "null_4"; a null auth type throws here.
        key = baseInfo.getUserID() + "_" + baseInfo.getAuthType().getValue();
    }

    public String getIfaaToken() {
        return prefs.getString("token_" + key, null);
    }

    public void saveIfaaToken(String token) {
        // apply writes to disk later, but getIfaaToken on the same preferences sees the new value
        // at once.
        prefs.edit().putString("token_" + key, token).apply();
    }

    public void saveIfaa(String flag) {
        prefs.edit().putString("ifaa_" + key, flag).apply();
    }
}
