/*
 * One row of enterprise login history, saved and queried through EnterpriseLoginInfoDao from the
 * H5 page's JSON.
 */
package com.meltavan.yyyfb.depend.sdk.entity.daoentity;

import com.meltavan.yyyfb.depend.sdk.litepal.LitePalSupport;

/**
 * 企业登录历史
 */
public class EnterpriseLoginInfo extends LitePalSupport {
    public String identity;
    public String creditCode;
    public long loginTime;
    public String recordId;
}
