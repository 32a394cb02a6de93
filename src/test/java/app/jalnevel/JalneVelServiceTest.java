/*
 * JUnit tests that drive JalneVelService against a CloudSignServer stub, started once for the
 * class with two accounts. Each service call goes through call(), which waits for the
 * OnLoadingListener and reduces the outcome to a string such as "0:data" or "failure:code", so the
 * assertions compare strings. Tests share static settings in ConfigStore and the
 * CryptoDeviceManager singleton, so state such as a changed password or cleared device carries
 * over between them. Tests that change the address restore it in finally.
 */
package app.jalnevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.common.ConfigStore;
import stub.cloudsign.CloudSignServer;

public class JalneVelServiceTest {
    private static final String PHONE = "13800000000";
    /**
     * One service instance is shared by every test.
     */
    private static final JalneVelService service = new JalneVelService();
    private static CloudSignServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Points the jalnevel.dir property at a new temporary directory each time the class runs.
        System.setProperty("jalnevel.dir", Files.createTempDirectory("jalnevel").toString());
        // alice and carol are the accounts used by the login and password tests, with "secret" and
        // "old" as the passwords those tests send.
        server = new CloudSignServer(0, Map.of("alice", "secret", "carol", "old"));
        // The address and appId must be in ConfigStore before any test calls the service;
        // emptyAddressFailsWithoutRequest shows an empty address is refused.
        ConfigStore.put("address", server.address());
        ConfigStore.put("appId", "test");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** What the listener got: "code[/type]:data" from onComplete, "failure:code" from onFailure. */
    private static String call(Consumer<OnLoadingListener> call) throws Exception {
        // The listener may fire on another thread, so the future carries its string back to the
        // test thread.
        CompletableFuture<String> got = new CompletableFuture<>();
        call.accept(new OnLoadingListener() {
            @Override
            public void onComplete(ResultVO resultVO) {
                // A type of 0 is left out. For example, code 0, type 1 and data "k1" give
                // "0/1:k1", and code 0 with null data gives "0:null".
                got.complete(resultVO.code + (resultVO.type != 0 ? "/" + resultVO.type : "") + ":" + resultVO.data);
            }

            @Override
            public void onFailure(String errCode) {
                got.complete("failure:" + errCode);
            }
        });
        // A listener that never fires fails the test with a TimeoutException after 30 seconds
        // instead of hanging.
        return got.get(30, TimeUnit.SECONDS);
    }

    private static String applyCert(String userId, String pin, String password) throws Exception {
        // Returns the listener string, for example "0:" followed by the certificate in Base64,
        // which applyCertWritesToDevice decodes.
        return call(l -> service.applyCert(userId, "3", PHONE, "", pin, password, l));
    }

    @Test
    public void getTokenStoresTokenAndCertNumber() throws Exception {
        // Clearing the token forces getToken to fetch one.
        ConfigStore.put("token", "");
        assertEquals("0:null", call(l -> service.getToken("1", PHONE, "TAX1", "secret", l)));
        assertEquals(36, ConfigStore.get("token").length());
        // parseInt throws if keySize is missing or not a number, so this line works as an
        // assertion.
        Integer.parseInt(ConfigStore.get("keySize"));
    }

    @Test
    public void loginWithUnknownTokenFetchesOneAndRetries() throws Exception {
        // An unknown token must make the service fetch a new one and retry; the last line checks
        // that the stored token was replaced.
        ConfigStore.put("token", "stale");
        assertEquals("0:{\"errCode\":\"0X01000000\",\"msg\":\"ok\"}", call(l -> service.login("alice", "3", PHONE, "", "secret", l)));
        assertNotEquals("stale", ConfigStore.get("token"));
    }

    @Test
    public void changePwd() throws Exception {
        // After this carol's password is "new" for the rest of the class. The next two lines check
        // that "new" is accepted and "old" is refused with 0X01000011.
        assertEquals("0:null", call(l -> service.changePwd("carol", "3", PHONE, "", "old", "new", l)));
        assertTrue(call(l -> service.login("carol", "3", PHONE, "", "new", l)).contains("0X01000000"));
        assertTrue(call(l -> service.login("carol", "3", PHONE, "", "old", l)).contains("0X01000011"));
    }

    @Test
    public void applyCertWritesToDevice() throws Exception {
        String cert = applyCert("dave", "123456", "pw");
        // substring(2) drops the "0:" prefix before Base64 decoding.
        assertTrue(new String(java.util.Base64.getDecoder().decode(cert.substring(2))).contains("\"subject\":\"CN=dave\""));
        // A nonzero handle shows that writing the certificate opened a device.
        assertNotEquals(0, CryptoDeviceManager.getInstance().crypt.deviceHandle);
    }

    @Test
    public void applyCertExtended() throws Exception {
        // Only the code and the start of the returned data are checked.
        assertTrue(call(l -> service.applyCertExtended("dave", "3", PHONE, "", "device1", "pw", "123456", l)).startsWith("0:ey"));
    }

    @Test
    public void certInfoDownloadAndRevoke() throws Exception {
        String cert = applyCert("frank", "123456", "pw");
        // Downloading must return exactly the string that applying returned.
        assertEquals(cert, call(l -> service.downloadCert("frank", "3", PHONE, "", "pw", l)));
        assertTrue(call(l -> service.getCertInfo("frank", "3", PHONE, "", "123456", l)).contains("\"subject\":\"CN=frank\""));
        assertEquals("0:{\"Data\":{\"result\":\"0X01000000\",\"msg\":\"revoked\"}}", call(l -> service.managerCert("frank", "CO300", "3", PHONE, "", "123456", l)));
        // After revocation, the failure code is the service code "1204" followed by the server's
        // error "0X01000004".
        assertEquals("failure:12040X01000004", call(l -> service.getCertInfo("frank", "3", PHONE, "", "123456", l)));
    }

    @Test
    public void scanHelloAuthAutograph() throws Exception {
        // Expects exactly 24 non-whitespace characters after "0:".
        assertTrue(call(l -> service.getServerHello("k1", "hello", "3", PHONE, "", "pin", l)).matches("0:\\S{24}"));
        assertEquals("0:k1", call(l -> service.getServerAuth("k1", "auth", "uuid", "3", PHONE, "", "pin", l)));
        // The only call here whose result has a nonzero type, hence "0/1:".
        assertEquals("0/1:k1", call(l -> service.sendAutograph("k1", "alice", "sig", "3", PHONE, "", "pin", l)));
    }

    @Test
    public void emptyAddressFailsWithoutRequest() throws Exception {
        // An empty address must fail with "1001" before any request; finally puts the real address
        // back for the other tests.
        ConfigStore.put("address", "");
        try {
            assertEquals("failure:1001", applyCert("dave", "123456", "pw"));
        } finally {
            ConfigStore.put("address", server.address());
        }
    }

    @Test
    public void serverRefusals() throws Exception {
        // The same pattern as above: service code "1006" then the server error, here for an empty
        // user id.
        assertEquals("failure:10060X01000002", applyCert("", "123456", "pw"));
        assertEquals("failure:11040X01000011", call(l -> service.changePwd("alice", "3", PHONE, "", "wrong", "new", l)));
        // "k2", unlike "k1", was never sent through getServerHello in scanHelloAuthAutograph.
        assertEquals("failure:150730002", call(l -> service.getServerAuth("k2", "auth", "uuid", "3", PHONE, "", "pin", l)));
        assertEquals("failure:151030003", call(l -> service.sendAutograph("k2", "alice", "sig", "3", PHONE, "", "pin", l)));
        assertEquals("failure:140420001", call(l -> service.getToken("3", PHONE, "", "", l)));
    }

    @Test
    public void deviceErrors() throws Exception {
        // The result is ignored; only the device this call creates matters.
        applyCert("erin", "111111", "pw1");
        // the device erin_111111 keeps its first pin
        assertEquals("failure:10072", applyCert("erin", "111111", "pw2"));
        applyCert("erin", "111111", "pw1");
        // a new process: the download opens no device, so the write is refused
        CryptoDeviceManager.instance = null;
        assertEquals("failure:13051", call(l -> service.downloadCert("erin", "3", PHONE, "", "pw1", l)));
    }

    @Test
    public void networkError() throws Exception {
        // Stopping the stub at once leaves an address with nothing listening, so the request fails
        // with network code "1202".
        CloudSignServer stopped = new CloudSignServer(0, Map.of());
        stopped.stop();
        ConfigStore.put("address", stopped.address());
        try {
            // The address is restored in finally, so other tests reach the running stub again.
            assertEquals("failure:1202", call(l -> service.getCertInfo("alice", "3", PHONE, "", "pin", l)));
        } finally {
            ConfigStore.put("address", server.address());
        }
    }
}
