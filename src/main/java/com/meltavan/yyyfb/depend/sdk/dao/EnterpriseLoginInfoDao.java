/*
 * Keeps a history of enterprise logins in a LitePal table keyed by the identity and creditCode
 * pair. saveOrUpdate either inserts a new row stamped with the current time and a random recordId,
 * or refreshes loginTime on the rows already stored for that pair. query reads the newest logins
 * first, and deleteByRecordId removes rows by the recordId assigned at insert.
 */
package com.meltavan.yyyfb.depend.sdk.dao;

import com.meltavan.yyyfb.depend.sdk.entity.daoentity.EnterpriseLoginInfo;
import com.meltavan.yyyfb.depend.sdk.litepal.LitePal;
import com.meltavan.yyyfb.depend.sdk.util.ListUtil;
import com.meltavan.yyyfb.depend.sdk.util.StringUtil;

import java.util.List;
import java.util.UUID;

/**
 * 企业登录历史信息
 */
public class EnterpriseLoginInfoDao {

    /**
     * 如果identity和creditCode对应的记录存在，则更新登录时间；如果不存在，则为添加
     */
    public static boolean saveOrUpdate(EnterpriseLoginInfo enterpriseLoginInfo) {
        if (enterpriseLoginInfo == null) return false;
        if (StringUtil.isEmpty(enterpriseLoginInfo.identity) || StringUtil.isEmpty(enterpriseLoginInfo.creditCode)) {
            return false;
        }

        // Both fields are known non-empty here, so the lookup matches only exact pairs.
        List<EnterpriseLoginInfo> enterpriseLoginInfoList = LitePal.where("identity = ? and creditCode = ?", enterpriseLoginInfo.identity, enterpriseLoginInfo.creditCode).find(EnterpriseLoginInfo.class);
        if (ListUtil.isNullOrEmpty(enterpriseLoginInfoList)) {//新增
            enterpriseLoginInfo.loginTime = System.currentTimeMillis();
            enterpriseLoginInfo.recordId = UUID.randomUUID().toString();
            return enterpriseLoginInfo.save();
        } else {//更新
            // The fresh object sets only loginTime, so updateAll changes just that column on every
            // matching row and leaves recordId and the other stored fields as they were.
            EnterpriseLoginInfo loginTimeUpdate = new EnterpriseLoginInfo();
            loginTimeUpdate.loginTime = System.currentTimeMillis();
            int count = loginTimeUpdate.updateAll("identity = ? and creditCode = ?", enterpriseLoginInfo.identity, enterpriseLoginInfo.creditCode);
            // A zero count is reported as failure even though a matching row was found just above.
            if (count == 0) return false;
        }
        return true;
    }

    /**
     * maxRecord caps the number of rows returned, newest login first; for example maxRecord 5 over
     * 8 stored rows returns the 5 most recent.
     */
    public static List<EnterpriseLoginInfo> query(int maxRecord) {
        return LitePal.limit(maxRecord)
                .order("loginTime desc")
                .find(EnterpriseLoginInfo.class);
    }

    /**
     * 根据recordId删除数据
     */
    public static int deleteByRecordId(String enterpriseLoginRecordId) {
        return LitePal.deleteAll(EnterpriseLoginInfo.class, "recordId = ?", enterpriseLoginRecordId);
    }
}
