package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 企业身份登录参数（服务已停止）
 */
public class EnterpriseIdentityLoginParam implements Serializable {
}
