package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 自然人身份登录参数（服务已停止）
 */
public class NaturalIdentityLoginParam implements Serializable {
}
