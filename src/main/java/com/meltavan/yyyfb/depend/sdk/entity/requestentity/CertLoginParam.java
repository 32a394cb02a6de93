package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 证书登录参数（服务已停止）
 */
public class CertLoginParam implements Serializable {
}
