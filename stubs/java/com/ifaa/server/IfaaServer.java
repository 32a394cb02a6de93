// Stand-in for the IFAA server (an outside service, not available here): a small JDK HttpServer on
// loopback. AUTH_INIT with a token gets a "0000" answer carrying a fresh server message (Base64) for
// the authenticator; AUTH is checked against that message as the stand-in authenticator signs it.
// Form posts must carry one of the given app codes; JSON posts carry the request itself.
// Standalone: java -cp <classes and gson> com.ifaa.server.IfaaServer [port]
package com.ifaa.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ifaa.sdk.auth.Authenticator;
import com.meltavan.yyyfb.depend.sdk.ifaa.IFAAConst;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IfaaServer {
    private final HttpServer server;
    private final List<String> appCodes;
    /** token -> the server message issued by AUTH_INIT and not yet answered */
    private final Map<String, String> messages = new ConcurrentHashMap<>();

    public IfaaServer(int port, String... appCodes) throws IOException {
        this.appCodes = Arrays.asList(appCodes);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/ifaa";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        IfaaServer server = new IfaaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8866,
                IFAAConst.SIMPLE_IFAA_CODE, IFAAConst.MNO_IFAA_CODE, IFAAConst.SMS_IFAA_CODE);
        System.out.println("IFAA server stand-in listening at " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        JsonObject answer;
        if (contentType != null && contentType.contains("json")) {
            answer = answer(body);
        } else if (authorization == null || !appCodes.contains(authorization.replaceFirst("^APPCODE", "").trim())) {
            status = 401;
            answer = reply("401", "APPCODE 无效");
        } else {
            String ifaaMsg = null;
            for (String field : body.split("&")) {
                if (field.startsWith("ifaaMsg=")) {
                    ifaaMsg = URLDecoder.decode(field.substring(8), "UTF-8");
                }
            }
            answer = answer(ifaaMsg);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String ifaaMsg) {
        JsonObject request = parse(ifaaMsg);
        if (request == null) {
            return reply("1002", "无法解析的请求");
        }
        String action = text(request, "action");
        String token = text(request, "token");
        if ("AUTH_INIT".equals(action)) {
            if (token == null || token.trim().isEmpty() || text(request, "deviceId") == null) {
                return reply("1001", "token 或 deviceId 无效");
            }
            JsonObject message = new JsonObject();
            message.addProperty("challenge", UUID.randomUUID().toString());
            message.addProperty("transId", text(request, "transId"));
            messages.put(token, message.toString());
            return reply("0000", Base64.getEncoder().encodeToString(message.toString().getBytes(StandardCharsets.UTF_8)));
        }
        if ("AUTH".equals(action)) {
            String message = token == null ? null : messages.remove(token);
            String data = new String(Base64.getMimeDecoder().decode(String.valueOf(text(request, "ifaaMsg"))), StandardCharsets.UTF_8);
            if (message != null && Authenticator.sign(text(request, "deviceId"), message).equals(data)) {
                return reply("0000", "认证通过");
            }
            return reply("2001", "认证数据与服务器 Message 不符");
        }
        return reply("1003", "未知 action: " + action);
    }

    /** Plain JSON, Base64 JSON (MNO SDK), or AES JSON keyed by the token of an open AUTH_INIT. */
    private JsonObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            if (text.trim().startsWith("{")) {
                return JsonParser.parseString(text).getAsJsonObject();
            }
            byte[] bytes = Base64.getMimeDecoder().decode(text);
            if (bytes.length > 0 && bytes[0] == '{') {
                return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            for (String token : messages.keySet()) {
                try {
                    byte[] key = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(bytes, 0, 16));
                    JsonObject request = JsonParser.parseString(new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8)).getAsJsonObject();
                    if (token.equals(text(request, "token"))) {
                        return request;
                    }
                } catch (Exception wrongKey) {
                    // next open token
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static JsonObject reply(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }
}
