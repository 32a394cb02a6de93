/*
 * Holds the two inputs of a real-person check as public fields, ready for serialization.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 实人认证参数：姓名和身份证号
 */
public class RealPersonCertificationParam implements Serializable {
    public String name;
    public String idCard;
}
