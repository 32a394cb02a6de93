package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 经办人登录参数（服务已停止）
 */
public class AgencyLoginParam implements Serializable {
}
