/*
 * Encrypts request payloads, mainly the device-information header. Device fields become JSON, a
 * UUID is added, and the bytes are AES-encrypted with a key hashed from a shared setting. The
 * random IV goes first, so a receiver splits off the first 16 bytes before decrypting.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltavan.yyyfb.depend.sdk.core.Setting;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求报文的加密：AES/CBC，秘钥为ENCRYPT_KEY的SHA-256，16字节随机IV在密文前，结果Base64
 */
public class RequestUtil {

    /**
     * 加密后的设备信息（请求头X-Device-Info）
     */
    public static String getEncryptXDeviceInfo() {
        // fastjson turns the public fields into a JSONObject, and the UUID is added afterwards
        // because DeviceInfoResult has no such field.
        JSONObject deviceInfo = (JSONObject) JSON.toJSON(DeviceManager.deviceInfoResult);
        deviceInfo.put("deviceUUID", DeviceManager.getDeviceUUID());
        return encrypt(deviceInfo.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    public static String encrypt(byte[] data) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV on each call makes equal payloads encrypt to different output.
            new SecureRandom().nextBytes(iv);
            // SHA-256 always yields 32 bytes, so any key string gives an AES-256 key.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(Setting.ENCRYPT_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // For example, 20 data bytes pad to 32, giving 48 bytes with the IV before Base64.
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            // NO_WRAP keeps the output on one line so it fits in a header.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
