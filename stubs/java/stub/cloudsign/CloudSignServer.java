// Stand-in for the cloud-sign server that app.jalnevel.JalneVelService calls (app.net.CryptoUtil.CloudSignApi):
// a JDK HttpServer on loopback keeping its state in memory: users and passwords, issued tokens, certificates per
// user and device, and the scan handshake (hello, auth, autograph) per key. A request other than "token" without
// a token it issued gets code 20018. Its certificate is its own format: the base64 of its fields as JSON, with a
// fresh EC public key. Run: CloudSignServer PORT [loginId=password ...]
package stub.cloudsign;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * handle parses the body as JSON, checks the token header against the issued tokens, and routes by
 * path. Each group of routes answers in its own envelope: code/message/data for /token and the
 * scan steps, errCode/msg for /api, and a nested Data object for /GenCert. A RuntimeException,
 * such as a body that is not a JSON object, gives HTTP 400 with BAD_INPUT, and an unknown path
 * gives 404. Everything else is sent as 200, whatever code is inside. A scan key moves from hello
 * to auth to removed through atomic map operations, so a step taken out of order fails instead of
 * advancing.
 */
public class CloudSignServer {
    public static final String OK = "0X01000000";
    static final String BAD_INPUT = "0X01000002", UNKNOWN_COMMAND = "0X01000003", NO_CERT = "0X01000004",
            UNKNOWN_USER = "0X01000010", WRONG_PASSWORD = "0X01000011";
    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    // userId/udid -> the certificate's fields
    private final Map<String, Map<String, String>> certs = new ConcurrentHashMap<>();
    // scan key -> "hello" or "auth"
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public CloudSignServer(int port, Map<String, String> users) throws IOException {
        passwords.putAll(users);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> users = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] user = args[i].split("=", 2);
            users.put(user[0], user[1]);
        }
        System.out.println("cloud-sign stand-in at " + new CloudSignServer(Integer.parseInt(args[0]), users).address());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            JsonObject in = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            boolean known = tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/token":
                    out = token(in, exchange);
                    break;
                case "/GenCert":
                    out = known ? genCert(in.getAsJsonObject("Data")) : certAnswer("20018", "unknown token", null);
                    break;
                case "/api":
                    out = known ? api(text(in, "command"), in.getAsJsonObject("data")) : answer("20018", "unknown token");
                    break;
                case "/serverHello":
                case "/serverAuth":
                case "/sendAutograph":
                    out = known ? scan(path.substring(1), in) : scanAnswer(20018, "unknown token", null);
                    break;
                default:
                    status = 404;
                    out = answer(UNKNOWN_COMMAND, "no such path");
            }
        } catch (RuntimeException e) {
            status = 400;
            out = answer(BAD_INPUT, String.valueOf(e.getMessage()));
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonObject token(JsonObject in, HttpExchange exchange) {
        String appId = text(in, "appId");
        if (appId.isEmpty() || text(in, "password").isEmpty()) {
            return scanAnswer(20001, "appId and password are required", null);
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        long count = certs.values().stream().filter(cert -> appId.equals(cert.get("appId"))).count();
        exchange.getResponseHeaders().set(appId + "_certNumber", String.valueOf(count));
        return scanAnswer(20000, "ok", token);
    }

    // CO100 issues a certificate for the user on this device, CO300 revokes it.
    private JsonObject genCert(JsonObject data) {
        String userId = text(data, "userId"), udid = text(data, "udid"), op = text(data, "operCode_dx");
        if (userId.isEmpty() || udid.isEmpty()) {
            return certAnswer(BAD_INPUT, "userId and udid are required", null);
        }
        String id = userId + "/" + udid;
        if ("CO100".equals(op)) {
            Map<String, String> cert = new LinkedHashMap<>();
            cert.put("serialNumber", String.format("%016X", random.nextLong()));
            cert.put("subject", "CN=" + userId);
            cert.put("udid", udid);
            cert.put("appId", text(data, "appId"));
            cert.put("keyType", text(data, "keyType"));
            cert.put("notBefore", LocalDate.now().toString());
            cert.put("notAfter", LocalDate.now().plusYears(1).toString());
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(256);
                cert.put("publicKey", Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            certs.put(id, cert);
            return certAnswer(OK, "issued", encoded(cert));
        }
        if ("CO300".equals(op)) {
            return certs.remove(id) != null ? certAnswer(OK, "revoked", null) : certAnswer(NO_CERT, "no certificate", null);
        }
        return certAnswer(UNKNOWN_COMMAND, "unknown operation " + op, null);
    }

    private JsonObject api(String command, JsonObject data) {
        String loginId = text(data, "loginid");
        Map<String, String> cert = certs.get(loginId + "/" + text(data, "udid"));
        switch (command) {
            case "login":
            case "changePwd":
                String password = passwords.get(loginId);
                if (password == null) {
                    return answer(UNKNOWN_USER, "unknown user");
                }
                if (!password.equals(text(data, command.equals("login") ? "password" : "oldPwd"))) {
                    return answer(WRONG_PASSWORD, "wrong password");
                }
                if (command.equals("changePwd")) {
                    if (text(data, "newPwd").isEmpty()) {
                        return answer(BAD_INPUT, "newPwd is required");
                    }
                    passwords.put(loginId, text(data, "newPwd"));
                }
                return answer(OK, "ok");
            case "certinfo":
            case "getCert":
                if (cert == null) {
                    return answer(NO_CERT, "no certificate");
                }
                JsonObject out = answer(OK, "ok");
                if (command.equals("certinfo")) {
                    out.add("cert", new Gson().toJsonTree(cert));
                } else {
                    out.add("info", certInfo(encoded(cert)));
                }
                return out;
            default:
                return answer(UNKNOWN_COMMAND, "unknown command " + command);
        }
    }

    // serverHello starts a session for the key, serverAuth needs its hello, sendAutograph needs its auth.
    private JsonObject scan(String step, JsonObject in) {
        String key = text(in, "key");
        String needs = step.equals("serverHello") ? "clientHello" : step.equals("serverAuth") ? "clientAuthCode" : "signature";
        if (key.isEmpty() || text(in, needs).isEmpty()) {
            return scanAnswer(30001, "key and " + needs + " are required", null);
        }
        if (step.equals("serverHello")) {
            byte[] hello = new byte[16];
            random.nextBytes(hello);
            sessions.put(key, "hello");
            return scanAnswer(0, "ok", Base64.getEncoder().encodeToString(hello));
        }
        if (step.equals("serverAuth")) {
            if (sessions.replace(key, "hello", "auth")) {
                return scanAnswer(0, "ok", null);
            }
            return scanAnswer(30002, "no hello for this key", null);
        }
        return sessions.remove(key, "auth") ? scanAnswer(20000, "ok", null) : scanAnswer(30003, "key is not authenticated", null);
    }

    private static String encoded(Map<String, String> cert) {
        return Base64.getEncoder().encodeToString(new GsonBuilder().disableHtmlEscaping().create().toJson(cert).getBytes(StandardCharsets.UTF_8));
    }

    private static String text(JsonObject in, String name) {
        return in != null && in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : "";
    }

    private static JsonObject certInfo(String cert) {
        JsonObject info = new JsonObject();
        info.addProperty("cert", cert);
        return info;
    }

    private static JsonObject answer(String errCode, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("errCode", errCode);
        out.addProperty("msg", msg);
        return out;
    }

    private static JsonObject certAnswer(String result, String msg, String cert) {
        JsonObject data = new JsonObject();
        data.addProperty("result", result);
        data.addProperty("msg", msg);
        if (cert != null) {
            data.add("responseInfo", certInfo(cert));
        }
        JsonObject out = new JsonObject();
        out.add("Data", data);
        return out;
    }

    private static JsonObject scanAnswer(int code, String message, String data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.addProperty("data", data);
        return out;
    }
}
