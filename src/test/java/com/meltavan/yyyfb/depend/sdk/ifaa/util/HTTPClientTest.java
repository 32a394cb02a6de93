/*
 * Tests HTTPClient against a local IfaaServer that accepts the IFAA codes it was built with.
 * aliPost wraps the message according to the process. SIMPLE takes the raw message, MNO needs
 * accessCode, appId, authCode and ifaaMsg, and SMS needs ifaaMsg and requestId. post sends the
 * message as it is. A successful answer parses as an IFAAResponse with code "0000" and a non-empty
 * msg. A server that refuses the request, or one that has been stopped, gives null instead of an
 * exception.
 */
package com.meltavan.yyyfb.depend.sdk.ifaa.util;

import static org.junit.Assert.*;

import android.app.Application;

import com.google.gson.JsonObject;
import com.ifaa.server.IfaaServer;
import com.meltavan.yyyfb.depend.sdk.ifaa.IFAAConst;
import com.valmeza.ifaa.bean.IFAAResponse;
import com.valmeza.ifaa.constants.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTTPClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an AUTH_INIT message with a fixed device ID. Each call gets its own token so the
     * requests can be told apart.
     */
    private static String authInit(String token) {
        JsonObject request = new JsonObject();
        request.addProperty("action", "AUTH_INIT");
        request.addProperty("token", token);
        request.addProperty("deviceId", "dev-1");
        return request.toString();
    }

    @Test
    public void aliPostAndPostReachTheServerForEachProcess() throws Exception {
        // Built with all three codes so that the SIMPLE, MNO and SMS requests are each accepted.
        IfaaServer server = new IfaaServer(0, IFAAConst.SIMPLE_IFAA_CODE, IFAAConst.MNO_IFAA_CODE, IFAAConst.SMS_IFAA_CODE);
        try {
            HTTPClient client = new HTTPClient(app, server.url());
            JsonObject mno = new JsonObject();
            mno.addProperty("accessCode", "a");
            mno.addProperty("appId", "b");
            mno.addProperty("authCode", "c");
            mno.addProperty("ifaaMsg", authInit("tok-m"));
            JsonObject sms = new JsonObject();
            sms.addProperty("ifaaMsg", authInit("tok-s"));
            sms.addProperty("requestId", "r1");
            String[] answers = {
                    client.aliPost(Common.IFAAProcess.IFAA_SIMPLE, authInit("tok-1")),
                    client.aliPost(Common.IFAAProcess.IFAA_MNO, mno.toString()),
                    client.aliPost(Common.IFAAProcess.IFAA_SMS, sms.toString()),
                    client.post(authInit("tok-p"))};
            for (String answer : answers) {
                IFAAResponse response = IFAAResponse.fromJson(answer);
                // All four answers, three from aliPost and one from post, must carry the same
                // success code.
                assertEquals("0000", response.getCode());
                assertTrue(response.getMsg().length() > 0);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusedOrUnreachableServerGivesNull() throws Exception {
        // The only code this server accepts matches none of the IFAAConst codes, so the SIMPLE
        // request is refused and aliPost returns null.
        IfaaServer server = new IfaaServer(0, "other-code");
        String url = server.url();
        try {
            assertNull(new HTTPClient(app, url).aliPost(Common.IFAAProcess.IFAA_SIMPLE, authInit("tok-2")));
            // MNO data without its keys gives no form to send
            assertNull(new HTTPClient(app, url).aliPost(Common.IFAAProcess.IFAA_MNO, authInit("tok-4")));
        } finally {
            server.stop();
        }
        // The url still names the stopped server, so this post cannot connect and returns null.
        assertNull(new HTTPClient(app, url).post(authInit("tok-3")));
    }
}
