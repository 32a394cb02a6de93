/*
 * Tests IfaaAuthHandler. The handler builds an init request, then handles a server reply by
 * running the device authenticator and reporting through an IFAACallback. The authenticator
 * exposes public fields (supported, enrolled, deviceId, result, errorMessage) that each test sets
 * to pick an outcome. info gives a configuration that passes every check and has a saved token.
 * Tests that reach the authenticator call initAuth before handleServerMessage.
 */
package com.valmeza.ifaa.auth;

import static com.valmeza.ifaa.AuthStatusCode.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ifaa.sdk.auth.Authenticator;
import com.ifaa.server.IfaaServer;
import com.meltavan.yyyfb.depend.sdk.ifaa.util.HTTPClient;
import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.IFAABaseInfo;
import com.valmeza.ifaa.R;
import com.valmeza.ifaa.activity.FaceAuthActivity;
import com.valmeza.ifaa.bean.IFAAResponse;
import com.valmeza.ifaa.bean.IFAAResult;
import com.valmeza.ifaa.biz.IFAACallback;
import com.valmeza.ifaa.constants.Common;
import com.valmeza.ifaa.utils.IfaaSharedPreferences;
import com.valmeza.ifaa.views.FaceAuthSuccessView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IfaaAuthHandlerTest {
    /**
     * A well-formed reply: code 0000 and a msg holding "challenge" in Base64. The face test checks
     * the signature over that challenge.
     */
    private static final String SERVER_MESSAGE = "{\"code\":\"0000\",\"msg\":\"" + Base64.encodeToString("challenge".getBytes(), Base64.NO_WRAP) + "\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps every status and result in arrival order, so tests can compare whole sequences.
     */
    static class Recorder implements IFAACallback {
        final List<AuthStatusCode> statuses = new ArrayList<>();
        final List<IFAAResult> results = new ArrayList<>();

        @Override
        public void onStatus(AuthStatusCode status) {
            statuses.add(status);
        }

        @Override
        public void onResult(IFAAResult result) {
            results.add(result);
        }
    }

    /**
     * Builds info for user u1 and transaction t1 with an authenticator that passes every check and
     * result 100. The given token is saved, and passing null leaves no usable token, which
     * initAuth reports as code 5.
     */
    private IFAABaseInfo info(IFAAAuthTypeEnum type, String token) {
        IFAABaseInfo info = new IFAABaseInfo(app);
        info.setUserID("u1");
        info.setTransactionID("t1");
        info.setAuthType(type);
        Authenticator device = info.getAuthenticator();
        device.supported = device.enrolled = true;
        // The device id comes from the type value; the face type gives "dev-4", as the init
        // request check expects.
        device.deviceId = "dev-" + type.getValue();
        device.result = 100;
        device.errorMessage = null;
        new IfaaSharedPreferences(info).saveIfaaToken(token);
        return info;
    }

    @Test
    public void authInitThroughServerAndAuthenticatorGivesAnAcceptedAuthAnswer() throws Exception {
        IfaaServer server = new IfaaServer(0, "", null, null);
        try {
            IfaaAuthHandler handler = new IfaaAuthHandler(info(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, "tok-1"));
            handler.setProcess(Common.IFAAProcess.IFAA_SIMPLE);
            IFAAResult init = handler.initAuth();
            assertEquals("0", init.getCode());
            HTTPClient client = new HTTPClient(app, server.url());
            Recorder recorder = new Recorder();
            // A full round trip. The init message goes to the server, its reply is handled, and
            // the auth result is posted back. The server must accept it with 0000.
            handler.handleServerMessage(client.aliPost(Common.IFAAProcess.IFAA_SIMPLE, init.getMsg()), recorder);
            // Success reports waiting for input, then success, then completed, in that order.
            assertEquals(Arrays.asList(STATUS_WAITING_FOR_INPUT, RESULT_SUCCESS, RESULT_COMPLETED), recorder.statuses);
            assertEquals("0000", IFAAResponse.fromJson(client.aliPost(Common.IFAAProcess.IFAA_SIMPLE, recorder.results.get(0).getMsg())).getCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void initAuthStopsAtTheFirstFailedCheck() {
        IFAABaseInfo info = info(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, "tok-2");
        Authenticator device = info.getAuthenticator();
        // Each check is broken in turn and the earlier ones restored. Codes: not supported 1, not
        // enrolled 4, empty device id 17, no token 5.
        device.supported = false;
        assertEquals("1", new IfaaAuthHandler(info).initAuth().getCode());
        device.supported = true;
        device.enrolled = false;
        assertEquals("4", new IfaaAuthHandler(info).initAuth().getCode());
        device.enrolled = true;
        device.deviceId = "";
        assertEquals("17", new IfaaAuthHandler(info).initAuth().getCode());
        assertEquals("5", new IfaaAuthHandler(info(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, null)).initAuth().getCode());

        IFAABaseInfo face = info(IFAAAuthTypeEnum.AUTHTYPE_FACE, null);
        // For the face type the camera permission is checked before the token: 19 without it, then
        // 5 with it but no token.
        assertEquals("19", new IfaaAuthHandler(face).initAuth().getCode());
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        assertEquals("5", new IfaaAuthHandler(face).initAuth().getCode());
        new IfaaSharedPreferences(face).saveIfaaToken("tok-3");
        // Once every check passes, the init message is the JSON request carrying the AUTH_INIT
        // action, the token and the device id.
        JsonObject request = JsonParser.parseString(new IfaaAuthHandler(face).initAuth().getMsg()).getAsJsonObject();
        assertEquals("AUTH_INIT", request.get("action").getAsString());
        assertEquals("tok-3", request.get("token").getAsString());
        assertEquals("dev-4", request.get("deviceId").getAsString());
    }

    @Test
    public void badServerAnswersGiveCode9AndStartNoAuthentication() {
        IfaaAuthHandler handler = new IfaaAuthHandler(info(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, "tok-4"));
        Recorder recorder = new Recorder();
        // Empty text, non-JSON, a non-0000 code, a missing msg and an empty msg each give one
        // code-9 result and no status. For a server error code the server's own msg is passed on.
        for (String answer : new String[]{"", "not json", "{\"code\":\"1001\",\"msg\":\"token 无效\"}", "{\"code\":\"0000\"}", "{\"code\":\"0000\",\"msg\":\"\"}"}) {
            handler.handleServerMessage(answer, recorder);
        }
        assertTrue(recorder.statuses.isEmpty());
        List<String> messages = new ArrayList<>();
        for (IFAAResult result : recorder.results) {
            assertEquals("9", result.getCode());
            messages.add(result.getMsg());
        }
        assertEquals(Arrays.asList("返回数据 serverMsg 为空", "ifaaResponse == null ", "token 无效",
                "ifaaMessageBase64 == null ", "ifaaMessage == null "), messages);
    }

    @Test
    public void teeFailuresMapToResultCodes() {
        IFAABaseInfo info = info(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, "tok-5");
        IfaaAuthHandler handler = new IfaaAuthHandler(info);
        handler.initAuth();
        Recorder recorder = new Recorder();
        Authenticator device = info.getAuthenticator();
        // Each result maps to a code in order: 103 to 14, 102 to 12, 113 to 13, 129 to 15, 405 to
        // 17, 407 to 11. For 407 the message is the stored token.
        for (int teeResult : new int[]{103, 102, 113, 129, 405, 407}) {
            device.result = teeResult;
            handler.handleServerMessage(SERVER_MESSAGE, recorder);
        }
        List<String> codes = new ArrayList<>();
        for (IFAAResult result : recorder.results) {
            codes.add(result.getCode());
        }
        assertEquals(Arrays.asList("14", "12", "13", "15", "17", "11"), codes);
        assertEquals("tok-5", recorder.results.get(5).getMsg());
        assertTrue(recorder.statuses.containsAll(Arrays.asList(STATUS_NO_MATCH, RESULT_FAIL, RESULT_CANCELED, RESULT_SYSTEMBLOCK)));
        // any other TEE error forgets the token
        new IfaaSharedPreferences(info).saveIfaaToken("tok-5");
        device.result = 500;
        // The error message selects the text put into the result.
        device.errorMessage = "IFAA_ERR_UN_INITIALIZED";
        handler.handleServerMessage(SERVER_MESSAGE, recorder);
        assertEquals("错误 : 本地尚未注册", recorder.results.get(6).getMsg());
        assertNull(new IfaaSharedPreferences(info).getIfaaToken());
    }

    @Test
    public void faceSuccessShowsTheUiAndPayloadFollowsTheProcessAndFailureGivesNoResult() throws Exception {
        IFAABaseInfo info = info(IFAAAuthTypeEnum.AUTHTYPE_FACE, "tok-7");
        IfaaAuthHandler handler = new IfaaAuthHandler(info);
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        handler.initAuth();
        // The default UI is chosen and FaceAuthActivity is opened for this info before the reply
        // is handled.
        info.usingDefaultAuthUI("可信认证", null);
        FaceAuthActivity.start(info);
        FaceAuthActivity activity = Robolectric.buildActivity(FaceAuthActivity.class).setup().get();
        Recorder recorder = new Recorder();
        // While the UI is showing, success appears in the activity instead of reaching onResult.
        // The last status is still RESULT_COMPLETED.
        handler.handleServerMessage(SERVER_MESSAGE, recorder);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ifaa_success).getVisibility());
        assertTrue(recorder.results.isEmpty());
        assertEquals(RESULT_COMPLETED, recorder.statuses.get(recorder.statuses.size() - 1));
        // a UI that opens after the success draws the tick around the middle of its laid-out view
        FaceAuthSuccessView late = Robolectric.buildActivity(FaceAuthActivity.class).setup().get().findViewById(R.id.ifaa_success);
        shadowOf(Looper.getMainLooper()).idle();
        // centerX is private, so it is read through reflection.
        Field centerX = FaceAuthSuccessView.class.getDeclaredField("centerX");
        centerX.setAccessible(true);
        assertEquals(late.getWidth() / 2f, centerX.getFloat(late), 0f);

        // Under this process, failure 103 adds no result while the face UI is in use. The first
        // recorded result therefore comes from resendAuthMessage, called after result is set back
        // to 100.
        handler.setProcess(Common.IFAAProcess.IFAA_MNO_SDK);
        info.getAuthenticator().result = 103;
        handler.handleServerMessage(SERVER_MESSAGE, recorder);
        info.getAuthenticator().result = 100;
        handler.resendAuthMessage();
        // The payload is Base64 JSON with the AUTH action. Its ifaaMsg holds, in Base64, the
        // signature over device dev-4 and the challenge.
        String json = new String(Base64.decode(recorder.results.get(0).getMsg(), Base64.DEFAULT));
        JsonObject auth = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("AUTH", auth.get("action").getAsString());
        assertEquals(Authenticator.sign("dev-4", "challenge"),
                new String(Base64.decode(auth.get("ifaaMsg").getAsString(), Base64.NO_WRAP)));
    }
}
