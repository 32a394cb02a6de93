/*
 * Tests EnterpriseLoginInfoDao on LitePal storage that CredibleAuthSDK.init creates from the
 * Application alone. Saving the same identity and creditCode again updates the existing record:
 * the recordId stays, and loginTime moves forward. query(n) returns at most n records, newest
 * loginTime first. An empty creditCode or a null entity is refused, and deleteByRecordId returns
 * the number of rows removed.
 */
package com.meltavan.yyyfb.depend.sdk.dao;

import static org.junit.Assert.*;

import com.meltavan.yyyfb.depend.sdk.core.CredibleAuthSDK;
import com.meltavan.yyyfb.depend.sdk.entity.daoentity.EnterpriseLoginInfo;
import com.meltavan.yyyfb.depend.sdk.litepal.LitePal;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseLoginInfoDaoTest {

    /**
     * Builds an entity from the two fields these tests vary; everything else is left at its
     * default.
     */
    private static EnterpriseLoginInfo info(String identity, String creditCode) {
        EnterpriseLoginInfo info = new EnterpriseLoginInfo();
        info.identity = identity;
        info.creditCode = creditCode;
        return info;
    }

    @Test
    public void saveOrUpdateQueryAndDelete() throws Exception {
        // a new process: no storage yet, and no screen opened; init sets it up
        ReflectionHelpers.setStaticField(LitePal.class, "helper", null);
        CredibleAuthSDK.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(EnterpriseLoginInfoDao.saveOrUpdate(info("a", "1")));
        // A 2 ms pause gives each save a distinct loginTime, so the newest-first order is fixed.
        Thread.sleep(2);
        assertTrue(EnterpriseLoginInfoDao.saveOrUpdate(info("b", "2")));
        // "b" was saved last, so index 1 is "a"; its recordId and first loginTime are kept to
        // compare after the re-save.
        String recordId = EnterpriseLoginInfoDao.query(10).get(1).recordId;
        long firstLogin = EnterpriseLoginInfoDao.query(10).get(1).loginTime;
        Thread.sleep(2);
        assertTrue(EnterpriseLoginInfoDao.saveOrUpdate(info("a", "1")));

        List<EnterpriseLoginInfo> newestFirst = EnterpriseLoginInfoDao.query(10);
        assertEquals(2, newestFirst.size());
        assertEquals("a", newestFirst.get(0).identity);
        assertEquals(recordId, newestFirst.get(0).recordId);
        assertTrue(newestFirst.get(0).loginTime > firstLogin);
        // The limit caps the rows returned even though two are stored.
        assertEquals(1, EnterpriseLoginInfoDao.query(1).size());

        // Identity "a" exists, but an empty creditCode makes the save fail instead of updating the
        // record.
        assertFalse(EnterpriseLoginInfoDao.saveOrUpdate(info("a", "")));
        assertFalse(EnterpriseLoginInfoDao.saveOrUpdate(null));
        // Deleting "a" by its recordId removes one row, which leaves "b" as the only and newest
        // record.
        assertEquals(1, EnterpriseLoginInfoDao.deleteByRecordId(recordId));
        assertEquals("b", EnterpriseLoginInfoDao.query(10).get(0).identity);
    }
}
