package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 二次验证参数（服务已停止）
 */
public class SecondCertificationParam implements Serializable {
}
