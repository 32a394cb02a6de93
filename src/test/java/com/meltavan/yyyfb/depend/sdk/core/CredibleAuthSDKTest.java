/*
 * Robolectric tests that drive the CredibleAuthSDK instance against a local DependServer stub and
 * collect every callback result in one shared list. setUp starts the server, sets the
 * "depend.sdk.url.test" system property to the server's url, builds a host activity with a front
 * camera, then calls init before registerApp using the same two keys the server was built with.
 * Each test calls an SDK method and then does one of three things: waits for a result by pumping
 * the main looper, opens the activity the SDK launched, or clicks or calls handlers on that
 * activity. tearDown stops the server and clears the property, so each test starts against a fresh
 * server.
 */
package com.meltavan.yyyfb.depend.sdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.ifaa.server.IfaaServer;
import com.meltavan.yyyfb.depend.sdk.R;
import com.meltavan.yyyfb.depend.sdk.activity.DependWebLoginActivity;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.*;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.DeviceInfoEncResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RealPersonCertificationResult;
import com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage;
import com.meltavan.yyyfb.depend.sdk.ifaa.IFAAConst;
import com.meltavan.yyyfb.depend.sdk.stub.DependServer;
import com.meltavan.yyyfb.depend.sdk.util.ConstUtil;
import com.meltavan.yyyfb.depend.sdk.util.DeviceManager;
import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.IFAABaseInfo;
import com.valmeza.ifaa.utils.IfaaSharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CredibleAuthSDKTest {
    /**
     * Comes from getInstance rather than a new object, so earlier calls in a test can change its
     * state (for example a later registerApp); setUp registers it again before every test.
     */
    private final CredibleAuthSDK sdk = CredibleAuthSDK.getInstance();
    /**
     * Receives every DependResult handed to the callback. await and the tests remove entries as
     * they check them, so an unexpected extra result fails the size or isEmpty assertions.
     */
    private final List<DependResult<?>> results = new ArrayList<>();
    private final Callback callback = results::add;
    private DependServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Built with the same encrypt and sign keys that setUp passes to registerApp.
        // serverAndNetworkErrorsReachTheCallback relies on this pairing when it registers a
        // different sign key.
        server = new DependServer("encrypt-key", "sign-key", 0);
        // The h5 tests check that the page url begins with server.url(), which shows the SDK takes
        // its base url from this property; it has to be set before the SDK calls in the test.
        System.setProperty("depend.sdk.url.test", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Capture depends on the front camera being reported as present.
        // faceCaptureCancelledOrEmpty turns this feature off and then gets LIVE_DETECT_RESULT_NULL
        // instead of a face.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        sdk.init(activity);
        sdk.registerApp("encrypt-key", "sign-key", "test");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("depend.sdk.url.test");
    }

    /**
     * Work done off the test thread reports back through the main looper, so the loop idles the
     * looper and sleeps 10 ms for up to 1000 rounds (about 10 s). It then requires exactly one
     * result and removes it, which leaves the list empty for the next call.
     */
    private DependResult<?> await() throws InterruptedException {
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        return results.remove(0);
    }

    /**
     * Takes the intent the SDK started from the host activity and builds that class with the same
     * intent, so its extras reach the new screen. T is inferred at the call site, and a caller
     * expecting the wrong activity type gets a ClassCastException.
     */
    private <T extends Activity> T started() throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Used after calls that open the capture screen. The click on depend_face_capture produces the
     * single result that await returns.
     */
    private DependResult<?> captureFace() throws Exception {
        started().findViewById(R.id.depend_face_capture).performClick();
        return await();
    }

    @Test
    public void realPersonCertificationGivesTokenThatVerifyWithPictureTokenAccepts() throws Exception {
        RealPersonCertificationParam person = new RealPersonCertificationParam();
        person.name = "张三";
        person.idCard = "11010519491231002X";
        sdk.realPersonCertification(activity, person, callback);
        DependResult<?> certified = captureFace();
        assertEquals(DependMessage.SUCCESS.getCode(), certified.code);
        RealPersonCertificationResult token = (RealPersonCertificationResult) certified.data;

        VerifyWithPictureTokenParam verify = new VerifyWithPictureTokenParam();
        verify.verifyToken = token.verifyToken;
        verify.effDate = token.effDate;
        verify.expDate = token.expDate;
        sdk.verifyWithPictureToken(activity, verify, callback);
        DependResult<?> verified = captureFace();
        // On failure, the result's msg becomes the assertion message, so the server's reason shows
        // up in the test report.
        assertEquals(verified.msg, DependMessage.SUCCESS.getCode(), verified.code);
        assertEquals(token.verifyToken, ((RealPersonCertificationResult) verified.data).verifyToken);
    }

    @Test
    public void qrCodeLoginSecondCertificationAndElevateUseTheirSessions() throws Exception {
        String accessToken = server.login("user");
        UseQrCodeLoginParam login = new UseQrCodeLoginParam();
        login.qrCodeId = server.newQrCode("login");
        login.accessToken = accessToken;
        sdk.useQrCodeLogin(activity, login, callback);
        assertEquals(DependMessage.SUCCESS.getCode(), await().code);
        assertEquals("DONE", server.qrState(login.qrCodeId));

        UseQrCodeSecondCertificationParam second = new UseQrCodeSecondCertificationParam();
        second.qrCodeId = server.newQrCode("secondCertification");
        second.accessToken = accessToken;
        sdk.useQrCodeSecondCertification(activity, second, callback);
        assertEquals(DependMessage.SUCCESS.getCode(), captureFace().code);
        assertEquals("DONE", server.qrState(second.qrCodeId));

        ElevateParam elevate = new ElevateParam();
        elevate.qrCodeId = server.newQrCode("elevate");
        elevate.accessToken = accessToken;
        sdk.elevate(activity, elevate, callback);
        assertEquals(DependMessage.SUCCESS.getCode(), captureFace().code);
        assertEquals("DONE", server.qrState(elevate.qrCodeId));
    }

    @Test
    public void appSecondCertificationVerifiesTheLoggedInUser() throws Exception {
        AppSecondCertificationParam param = new AppSecondCertificationParam();
        param.accessToken = server.login("user");
        sdk.appSecondCertification(activity, param, callback);
        assertEquals(DependMessage.SUCCESS.getCode(), captureFace().code);
    }

    @Test
    public void serverAndNetworkErrorsReachTheCallback() throws Exception {
        UseQrCodeLoginParam login = new UseQrCodeLoginParam();
        login.accessToken = server.login("user");
        login.qrCodeId = "unknown";
        sdk.useQrCodeLogin(activity, login, callback);
        assertEquals(4004, await().code);

        login.qrCodeId = server.newQrCode("elevate");
        sdk.useQrCodeLogin(activity, login, callback);
        assertEquals(4005, await().code);

        // Swaps in a sign key the server does not hold. The setting lasts for the rest of this
        // test, including the stopped-server step.
        sdk.registerApp("encrypt-key", "other-sign-key", "test");
        sdk.useQrCodeLogin(activity, login, callback);
        assertEquals(4001, await().code);

        // tearDown calls stop again on this already stopped server.
        server.stop();
        sdk.useQrCodeLogin(activity, login, callback);
        assertEquals(DependMessage.HTTP_REQUEST_EXCEPTION.getCode(), await().code);
    }

    @Test
    public void faceCaptureCancelledOrEmpty() throws Exception {
        sdk.appSecondCertification(activity, new AppSecondCertificationParam(), callback);
        started().onBackPressed();
        assertEquals(DependMessage.LIVE_DETECT_CANCEL.getCode(), await().code);

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        sdk.appSecondCertification(activity, new AppSecondCertificationParam(), callback);
        assertEquals(DependMessage.LIVE_DETECT_RESULT_NULL.getCode(), captureFace().code);
    }

    @Test
    public void h5LoginAndSetAnswerThePageAndReportTheLogin() throws Exception {
        H5LoginParam login = new H5LoginParam();
        login.appToken = "app-token";
        sdk.h5Login(activity, login, callback);
        DependWebLoginActivity page = started();
        Intent intent = page.getIntent();
        assertEquals(server.url() + ConstUtil.DEPEND_H5_LOGIN_PATH, intent.getStringExtra("url"));
        assertEquals("app-token", intent.getStringExtra("appToken"));
        WebView webView = page.findViewById(R.id.depend_web_view);

        page.callHandler(ConstUtil.APP_HANDLER_SAVE_ENTERPRISE_LOGIN, "{\"identity\":\"i\",\"creditCode\":\"c\"}", "1");
        page.callHandler(ConstUtil.APP_HANDLER_QUERY_ENTERPRISE_LOGIN, "", "2");
        // Only the query answer (ID "2") is checked; it must hold code 0 and the creditCode saved
        // under ID "1".
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().matches("dependCallback\\(\"2\",.*\"code\":0.*\"creditCode\":\"c\".*"));
        page.callHandler(ConstUtil.APP_HANDLER_SAVE_ENTERPRISE_LOGIN, "{\"identity\":\"\"}", "3");
        // A save whose identity is empty is answered with -5001 instead of being stored.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"code\":-5001"));
        page.callHandler(ConstUtil.APP_HANDLER_ENABLE_BIO_LOGIN, "", "4");
        page.callHandler(ConstUtil.APP_HANDLER_QUERY_BIO_LOGIN, "", "5");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"data\":true"));
        page.callHandler(ConstUtil.APP_HANDLER_SEND_REQUEST, "", "6");
        // SEND_REQUEST with empty data is answered with -5000.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"code\":-5000"));
        // Closing the page with an accessToken ends the h5Login call with SUCCESS and a
        // LoginResult that carries that token, and the page finishes.
        page.callHandler(ConstUtil.APP_HANDLER_CLOSE_PAGE, "{\"accessToken\":\"user-token\"}", "7");
        DependResult<?> loggedIn = await();
        assertEquals(DependMessage.SUCCESS.getCode(), loggedIn.code);
        assertEquals("user-token", ((LoginResult) loggedIn.data).accessToken);
        assertTrue(page.isFinishing());

        sdk.h5Login(activity, login, callback);
        DependWebLoginActivity cancelled = started();
        // Closing the login page without a token gives JS_H5_CANCEL, but closing the settings page
        // the same way below gives SUCCESS.
        cancelled.callHandler(ConstUtil.APP_HANDLER_CLOSE_PAGE, "", "1");
        assertEquals(DependMessage.JS_H5_CANCEL.getCode(), await().code);

        H5SetParam set = new H5SetParam();
        set.accessToken = "user-token";
        sdk.h5Set(activity, set, callback);
        DependWebLoginActivity settings = started();
        assertEquals(server.url() + ConstUtil.DEPEND_H5_SETTING_PATH, settings.getIntent().getStringExtra("url"));
        assertEquals("user-token", settings.getIntent().getStringExtra("accessToken"));
        settings.callHandler(ConstUtil.APP_HANDLER_CLOSE_PAGE, "", "1");
        assertEquals(DependMessage.SUCCESS.getCode(), await().code);
    }

    @Test
    public void biometricsAuthAnswersThePageThroughIFAA() throws Exception {
        IfaaServer ifaaServer = new IfaaServer(0, IFAAConst.SIMPLE_IFAA_CODE);
        String serverUrl = IFAAConst.SERVER_URL;
        IFAAConst.SERVER_URL = ifaaServer.url();
        IFAABaseInfo registered = new IFAABaseInfo(activity);
        registered.setUserID("depend");
        registered.setAuthType(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
        // Registers a token for user "depend" with the fingerprint auth type before the page asks
        // for biometric auth.
        new IfaaSharedPreferences(registered).saveIfaaToken("ifaa-token");
        sdk.h5Login(activity, new H5LoginParam(), callback);
        DependWebLoginActivity page = started();
        WebView webView = page.findViewById(R.id.depend_web_view);
        page.callHandler(ConstUtil.APP_HANDLER_BIO_AUTH, "", "9");
        // String.valueOf turns a null script (before any answer) into "null", so startsWith never
        // throws. The loop waits up to about 10 s for the answer to ID "9".
        for (int i = 0; i < 1000 && !String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("dependCallback(\"9\""); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ifaaServer.stop();
        IFAAConst.SERVER_URL = serverUrl;
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("dependCallback(\"9\",{\"code\":0,"));
    }

    @Test
    public void deviceInfoEncIsTheDeviceInfoEncryptedForTheServer() throws Exception {
        // The result's deviceInfo can only be read through server.decrypt. The decrypted JSON must
        // report Build.BRAND as deviceBrand and the value from DeviceManager.getDeviceUUID as
        // deviceUUID.
        sdk.deviceInfoEnc(activity, new DeviceParam(), callback);
        DependResult<?> result = await();
        assertEquals(DependMessage.SUCCESS.getCode(), result.code);
        String deviceInfo = new String(server.decrypt(((DeviceInfoEncResult) result.data).deviceInfo), StandardCharsets.UTF_8);
        assertEquals(Build.BRAND, JSON.parseObject(deviceInfo).getString("deviceBrand"));
        assertEquals(DeviceManager.getDeviceUUID(), JSON.parseObject(deviceInfo).getString("deviceUUID"));
    }

    /**
     * Lets one loop drive SDK methods whose parameter types differ; nullParam passes null instead
     * of a fresh parameter object.
     */
    interface Call {
        void run(Activity context, Callback callback, boolean nullParam);
    }

    @Test
    public void stoppedServicesParamErrorsAndPermission() throws Exception {
        Call[] stopped = {
                (c, cb, n) -> sdk.enterpriseLogin(c, n ? null : new EnterpriseLoginParam(), cb),
                (c, cb, n) -> sdk.naturalLogin(c, n ? null : new NaturalLoginParam(), cb),
                (c, cb, n) -> sdk.agencyLogin(c, n ? null : new AgencyLoginParam(), cb),
                (c, cb, n) -> sdk.register(c, n ? null : new RegisterParam(), cb),
                (c, cb, n) -> sdk.deviceInfo(c, n ? null : new DeviceParam(), cb),
                (c, cb, n) -> sdk.certLogin(c, n ? null : new CertLoginParam(), cb),
                (c, cb, n) -> sdk.enterpriseIdentityLogin(c, n ? null : new EnterpriseIdentityLoginParam(), cb),
                (c, cb, n) -> sdk.naturalIdentityLogin(c, n ? null : new NaturalIdentityLoginParam(), cb),
                (c, cb, n) -> sdk.secondCertification(c, n ? null : new SecondCertificationParam(), cb),
        };
        for (Call call : stopped) {
            // A valid but empty parameter gives SERVICE_STOP for each of these nine methods.
            call.run(activity, callback, false);
            assertEquals(DependMessage.SERVICE_STOP.getCode(), results.remove(0).code);
            // A null parameter gives PARAM_EXCEPTION.
            call.run(activity, callback, true);
            assertEquals(DependMessage.PARAM_EXCEPTION.getCode(), results.remove(0).code);
            // A null callback must not throw; the closing isEmpty check shows it also left no
            // result.
            call.run(activity, null, false);
        }
        sdk.realPersonCertification(null, new RealPersonCertificationParam(), callback);
        sdk.h5Set(activity, null, callback);
        sdk.deviceInfoEnc(activity, null, callback);
        sdk.verifyWithPictureToken(activity, null, callback);
        // Four PARAM_EXCEPTION results: one for the null activity passed to
        // realPersonCertification, and one for each of the three null parameters.
        for (int i = 0; i < 4; i++) {
            assertEquals(DependMessage.PARAM_EXCEPTION.getCode(), results.remove(0).code);
        }

        // After registering with an environment name the SDK does not know, verifyWithPictureToken
        // reports SERVICE_STOP and starts no activity.
        sdk.registerApp("encrypt-key", "sign-key", "unknown-environment");
        sdk.verifyWithPictureToken(activity, new VerifyWithPictureTokenParam(), callback);
        assertEquals(DependMessage.SERVICE_STOP.getCode(), results.remove(0).code);
        assertTrue(results.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
