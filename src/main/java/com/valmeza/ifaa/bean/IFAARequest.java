/*
 * Request body for the IFAA server. It is filled through setters and serialized by Gson from its
 * fields, either as plain JSON or AES-encrypted with a key derived from the registration token.
 * Gson leaves unset String fields out of the JSON, but authType, an int, is always written, as 0
 * if never set.
 */
package com.valmeza.ifaa.bean;

import android.util.Base64;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 发往 IFAA 服务器的请求 (AUTH_INIT / AUTH)
 */
public class IFAARequest {
    private String ver;
    private String action;
    private String transId;
    private String transPayload;
    private String transType;
    private String userId;
    private String packageId;
    private String platform;
    private String deviceId;
    private int authType;
    private String token;
    private String ifaaVer;
    private String bioInfo;
    private String ifaaMsg;

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setTransPayload(String transPayload) {
        this.transPayload = transPayload;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIfaaVer(String ifaaVer) {
        this.ifaaVer = ifaaVer;
    }

    public void setBioInfo(String bioInfo) {
        this.bioInfo = bioInfo;
    }

    public void setIfaaMsg(String ifaaMsg) {
        this.ifaaMsg = ifaaMsg;
    }

    public String toJson() {
        // The field names are the JSON keys, so renaming a field changes what the server receives.
        return new Gson().toJson(this);
    }

    /**
     * AES/CBC 加密的 JSON, 密钥取注册时下发 token 的 SHA-256 前 16 字节;
     * 结果为 Base64(NO_WRAP) 的 IV + 密文
     */
    public String toJsonAes() {
        try {
            // token must be non-null; otherwise the NullPointerException is wrapped below. SHA-256
            // gives 32 bytes, of which only the first 16 are used, giving an AES-128 key.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(token.getBytes("UTF-8"));
            byte[] iv = new byte[16];
            // A fresh random IV each call means the same request encrypts differently every time;
            // the receiver takes the IV from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(toJson().getBytes("UTF-8"));
            // Example: 40 bytes of JSON pad to 48 bytes of ciphertext, so out is 16 + 48 = 64
            // bytes, which encode to 88 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, including a null token, becomes an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
