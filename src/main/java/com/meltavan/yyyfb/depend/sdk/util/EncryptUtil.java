/*
 * Computes an HMAC-SHA256 of a text under a string key and renders the 32-byte result as 64
 * uppercase hex characters. Both strings are turned into bytes with the platform default charset,
 * and an algorithm or key error yields an empty string.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    /*
     * hmac-sha256加密
     */
    public static String HMacSHA256Encrypt(String encryptText, String encryptKey) {
        String encryptResult = "";
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(encryptKey.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);
            byte[] b = mac.doFinal(encryptText.getBytes());
            encryptResult = byte2hex(b);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
        }
        return encryptResult;
    }

    /*
     * 将byte[]转成16进制的字符串
     */
    private static String byte2hex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        String temp;
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            // & 0xFF makes the byte unsigned, so -1 gives "ff" rather than "ffffffff"; values
            // below 16 give a single digit that is padded, e.g. 10 gives "a", which becomes "0a".
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                //得到一位的进行补0操作
                stringBuilder.append('0');
            }
            stringBuilder.append(temp);
        }
        return stringBuilder.toString().toUpperCase();
    }

}
