package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

import java.io.Serializable;

/**
 * 用户注册参数（服务已停止）
 */
public class RegisterParam implements Serializable {
}
