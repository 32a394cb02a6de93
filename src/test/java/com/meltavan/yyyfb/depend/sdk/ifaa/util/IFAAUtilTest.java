/*
 * Tests IFAAUtil.auth against a local IfaaServer, with IFAAConst.SERVER_URL pointed at it. The
 * device is scripted through fields on the Authenticator that IFAABaseInfo provides: supported,
 * enrolled, result and waitForInput. setUp saves a token for user "depend" and makes the device
 * supported and enrolled with result 100. The listener writes onFinish messages and "code message"
 * failures into outcome, and status updates into statuses. Tests pump the main looper until
 * outcome is filled, then check both lists and any activity started on the application.
 */
package com.meltavan.yyyfb.depend.sdk.ifaa.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ifaa.sdk.auth.Authenticator;
import com.ifaa.server.IfaaServer;
import com.meltavan.yyyfb.depend.sdk.ifaa.IFAAConst;
import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.IFAABaseInfo;
import com.valmeza.ifaa.activity.FingerPrintAuthActivity;
import com.valmeza.ifaa.utils.IfaaSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IFAAUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IfaaServer server;
    private Authenticator device;
    private final List<String> outcome = new ArrayList<>();
    private final List<AuthStatusCode> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new IfaaServer(0, IFAAConst.SIMPLE_IFAA_CODE);
        IFAAConst.SERVER_URL = server.url();
        IFAABaseInfo info = new IFAABaseInfo(app);
        info.setUserID("depend");
        new IfaaSharedPreferences(info).saveIfaaToken("tok-depend");
        device = info.getAuthenticator();
        device.supported = device.enrolled = true;
        // With result 100, authFinishesThroughServerAndDefaultUi ends in onFinish with
        // RESULT_SUCCESS among the statuses.
        device.result = 100;
    }

    @After
    public void tearDown() {
        // waitForInput is set only by the fallback test; it is cleared here before the server
        // stops.
        device.waitForInput = false;
        server.stop();
    }

    /** Runs auth from the main Looper and runs that Looper until the listener is told the outcome. */
    private void auth() throws InterruptedException {
        startAuth();
        // Polls for up to 1000 rounds of 10 ms, idling the main looper each time so that callbacks
        // posted to it can deliver the outcome.
        for (int i = 0; i < 1000 && outcome.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void startAuth() {
        IFAAUtil.getInstance().auth(app, new IFAAUtil.IfaaAuthListener() {
            @Override
            public void onFinish(String message) {
                outcome.add(message);
            }

            @Override
            public void onFail(String code, String message) {
                // The code and message are joined by one space, so tests split on " " to read the
                // code alone.
                outcome.add(code + " " + message);
            }

            @Override
            public void onLoad() {
            }

            @Override
            public void onStatus(AuthStatusCode status) {
                statuses.add(status);
            }
        });
    }

    /** Starts auth on a device that waits for input, and opens the fingerprint screen it asks for. */
    private FingerPrintAuthActivity waitingScreen() throws InterruptedException {
        // Cleared first so that outcome.get(0) is the result of this auth only; earlier auths in
        // the same test may have left entries.
        outcome.clear();
        startAuth();
        Intent ui = null;
        // The fingerprint screen is requested asynchronously, so the loop polls the application
        // for its intent for up to about 10 s.
        for (int i = 0; i < 1000 && ui == null; i++) {
            Thread.sleep(10);
            ui = shadowOf(app).getNextStartedActivity();
        }
        return Robolectric.buildActivity(FingerPrintAuthActivity.class, ui).setup().get();
    }

    @Test
    public void fallbackAndBackOnTheFingerprintScreenCancelTheWaitingAuth() throws Exception {
        device.waitForInput = true;
        FingerPrintAuthActivity screen = waitingScreen();
        screen.findViewById(com.valmeza.ifaa.R.id.ifaa_fallback).performClick();
        // The failure reaches the listener through the main looper, so the looper is idled before
        // outcome is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("16", outcome.get(0).split(" ")[0]);
        assertTrue(screen.isFinishing());

        screen = waitingScreen();
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12 用户已取消认证操作", outcome.get(0));
    }

    @Test
    public void authFinishesThroughServerAndDefaultUi() throws Exception {
        // Reports support because setUp marked the device as supported and enrolled.
        assertTrue(IFAAUtil.isSupportFingerPrint(app));
        auth();
        assertEquals("[认证完成]", outcome.toString());
        assertTrue(statuses.contains(AuthStatusCode.RESULT_SUCCESS));
        Intent ui = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerPrintAuthActivity.class.getName(), ui.getComponent().getClassName());
        // the auth ended before the UI came up: it closes at once
        assertTrue(Robolectric.buildActivity(FingerPrintAuthActivity.class, ui).setup().get().isFinishing());
    }

    @Test
    public void authFailuresReachTheListenerWithMappedMessages() throws Exception {
        device.enrolled = false;
        auth();
        assertEquals("4 未录入指纹 : 此设备没有录入指纹/人脸，请录入指纹/人脸后继续，可引导用户跳转到指纹/人脸录入界面", outcome.get(0));
        assertEquals(Settings.ACTION_FINGERPRINT_ENROLL, shadowOf(app).getNextStartedActivity().getAction());

        device.enrolled = true;
        // enrolled is restored first so that only the device result changes between the first and
        // second case.
        device.result = 113;
        outcome.clear();
        auth();
        assertEquals("13 认证超时", outcome.get(0));

        device.result = 100;
        // result goes back to 100 so the device succeeds; the failure then comes only from the
        // server call. tearDown calls stop again.
        server.stop();
        outcome.clear();
        auth();
        assertEquals("9 指纹认证失败，请重试或切换至其他登录方式，失败原因：返回数据 serverMsg 为空(9)", outcome.get(0));
    }
}
