/*
 * Tests DeviceManager after SharedPreferencesUtil has been initialised. getDeviceInfoResult
 * returns a DeviceInfoResult and also stores it in the static deviceInfoResult. It reports
 * "Android", Build.MODEL, a fixed srcAppName, and an empty imei without phone permission. Once
 * READ_PHONE_STATE is granted and a network operator is set, a second call reports networkCode,
 * and getDeviceUUID returns the same 36-character value on repeated calls.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meltavan.yyyfb.depend.sdk.entity.resultentity.DeviceInfoResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    @Test
    public void deviceInfoAndAStableDeviceUUID() {
        Application application = RuntimeEnvironment.getApplication();
        // Initialised before any DeviceManager call in this test.
        SharedPreferencesUtil.getInstance().init(application);
        DeviceInfoResult info = DeviceManager.getDeviceInfoResult(application);
        assertSame(info, DeviceManager.deviceInfoResult);
        assertEquals("Android", info.deviceSystem);
        assertEquals(Build.MODEL, info.deviceModel);
        assertEquals("Mitetia", info.srcAppName);
        // READ_PHONE_STATE has not been granted yet at this point, and imei is the empty string
        // rather than null.
        assertEquals("", info.imei);
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(application.getSystemService(TelephonyManager.class)).setNetworkOperator("46000");
        shadowOf(application.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567891");
        // The new call reflects the permission and operator set after the first call. For operator
        // "46000" it gives "00", the digits after the first three.
        assertEquals("00", DeviceManager.getDeviceInfoResult(application).networkCode);

        String uuid = DeviceManager.getDeviceUUID();
        // 36 characters is the length of a UUID in its hyphenated text form; the second call must
        // return the same string.
        assertEquals(36, uuid.length());
        assertEquals(uuid, DeviceManager.getDeviceUUID());
    }
}
