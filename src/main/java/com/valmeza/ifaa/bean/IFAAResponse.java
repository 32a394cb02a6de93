package com.valmeza.ifaa.bean;

import com.google.gson.Gson;

/**
 * IFAA 服务器的应答: code "0000" 为成功, msg 为 Base64 的服务器 Message 或错误信息
 */
public class IFAAResponse {
    private String code;
    private String msg;

    /**
     * 不是 JSON 对象时返回 null
     */
    public static IFAAResponse fromJson(String json) {
        try {
            return new Gson().fromJson(json, IFAAResponse.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
