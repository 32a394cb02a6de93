package com.valmeza.ifaa;

/**
 * 认证类型, value 为 IFAA 协议中的 authType
 */
public enum IFAAAuthTypeEnum {
    AUTHTYPE_FINGERPRINT(1),
    AUTHTYPE_FACE(4);

    private final int value;

    IFAAAuthTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
