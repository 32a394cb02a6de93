package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 自然人登录参数（服务已停止）
 */
public class NaturalLoginParam implements Serializable {
}
