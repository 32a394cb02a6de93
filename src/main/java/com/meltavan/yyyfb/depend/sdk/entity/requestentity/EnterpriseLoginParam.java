package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 企业登录参数（服务已停止）
 */
public class EnterpriseLoginParam implements Serializable {
}
