/*
 * Stand-in for the credible-auth SDK's server: a JDK HttpServer on loopback (ephemeral port unless
 * given). It checks each datagram's sign with the app's sign key, decrypts it with the encrypt key
 * (and the X-Device-Info header), keeps picture tokens, access tokens and QR sessions, and answers
 * {code, msg, data} with ConstUtil.SUCCESS_CODE or: 4001 bad sign, 4002 bad datagram or parameters,
 * 4003 no device info, 4004 unknown token or QR code, 4005 QR code used, of another kind, or token
 * out of date, 4010 not logged in. /h5/ serves a plain login page; POST /h5/login issues an access token.
 * Run: java ...DependServer ENCRYPT_KEY SIGN_KEY [PORT]; it prints its address.
 */
package com.meltavan.yyyfb.depend.sdk.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltavan.yyyfb.depend.sdk.util.ConstUtil;
import com.meltavan.yyyfb.depend.sdk.util.EncryptUtil;
import com.meltavan.yyyfb.depend.sdk.util.GZipUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each /api/ request passes three checks in order inside handle: the HMAC of timestamp plus the
 * raw data field must equal sign, then X-Device-Info must decrypt to a non-empty JSON object, then
 * data is decoded (AES-decrypted when marked encrypted, else plain Base64, then gunzipped when
 * marked compressed). Only after all three does answer dispatch on the path. Any exception along
 * the way, including a header that fails to decrypt, becomes a 4002 answer. Every reply goes out
 * with HTTP status 200. QR sessions exist only after newQrCode, and access tokens only after login
 * or POST /h5/login, so callers must create those first.
 */
public class DependServer {
    private final HttpServer server;
    private final String encryptKey;
    private final String signKey;
    /** picture token → {effDate, expDate} */
    private final Map<String, String[]> pictureTokens = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    /** QR code id → {kind (login, secondCertification, elevate), state (WAIT, DONE)} */
    private final Map<String, String[]> qrCodes = new ConcurrentHashMap<>();

    public DependServer(String encryptKey, String signKey, int port) throws IOException {
        this.encryptKey = encryptKey;
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/h5/", this::h5);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new DependServer(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0).url());
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the H5 login page does: an access token for a user. */
    public String login(String user) {
        String accessToken = UUID.randomUUID().toString();
        accessTokens.add(accessToken);
        return accessToken;
    }

    /** What a web page shows as a QR code: a new session of the given kind. */
    public String newQrCode(String kind) {
        String id = UUID.randomUUID().toString();
        qrCodes.put(id, new String[]{kind, "WAIT"});
        return id;
    }

    public String qrState(String id) {
        return qrCodes.containsKey(id) ? qrCodes.get(id)[1] : null;
    }

    /** Decrypts Base64 of IV + AES/CBC with the SHA-256 of the encrypt key. */
    public byte[] decrypt(String base64) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(base64);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(encryptKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(bytes, 0, 16));
        return cipher.doFinal(bytes, 16, bytes.length - 16);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject datagram = JSON.parseObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String data = datagram.getString("data");
            String deviceInfo = exchange.getRequestHeaders().getFirst("X-Device-Info");
            if (!EncryptUtil.HMacSHA256Encrypt(datagram.getString("timestamp") + data, signKey).equals(datagram.getString("sign"))) {
                answer = result(4001, "签名错误", null);
            } else if (deviceInfo == null || JSON.parseObject(new String(decrypt(deviceInfo), StandardCharsets.UTF_8)).isEmpty()) {
                answer = result(4003, "缺少设备信息", null);
            } else {
                byte[] bytes = ConstUtil.DATAGRAM_ENCRYPTED.equals(datagram.getString("encrypted")) ? decrypt(data) : Base64.getDecoder().decode(data);
                if (ConstUtil.DATAGRAM_COMPRESSED.equals(datagram.getString("compressed"))) {
                    bytes = GZipUtils.decompress(bytes);
                }
                answer = answer(exchange.getRequestURI().getPath(), JSON.parseObject(new String(bytes, StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            answer = result(4002, "报文错误：" + e, null);
        }
        send(exchange, "application/json", answer.toJSONString());
    }

    private JSONObject answer(String path, JSONObject request) {
        String accessToken = request.getString("accessToken");
        boolean faceMissing = request.getString("faceImage") == null || request.getString("faceImage").isEmpty();
        switch (path) {
            case "/api/realPerson":
                String idCard = request.getString("idCard");
                if (request.getString("name") == null || idCard == null || !idCard.matches("\\d{17}[\\dXx]") || faceMissing) {
                    return result(4002, "参数错误", null);
                }
                String[] dates = {date(0), date(1)};
                String verifyToken = UUID.randomUUID().toString();
                pictureTokens.put(verifyToken, dates);
                return result(ConstUtil.SUCCESS_CODE, "成功", new JSONObject()
                        .fluentPut("verifyToken", verifyToken).fluentPut("effDate", dates[0]).fluentPut("expDate", dates[1]));
            case "/api/verifyWithPictureToken":
                String[] valid = pictureTokens.get(String.valueOf(request.getString("token")));
                if (valid == null) {
                    return result(4004, "token不存在", null);
                }
                String today = date(0);
                if (!Arrays.equals(valid, new String[]{request.getString("startDate"), request.getString("endDate")})
                        || today.compareTo(valid[0]) < 0 || today.compareTo(valid[1]) > 0) {
                    return result(4005, "token有效期不符", null);
                }
                return faceMissing ? result(4002, "参数错误", null) : result(ConstUtil.SUCCESS_CODE, "成功", new JSONObject()
                        .fluentPut("verifyToken", request.getString("token")).fluentPut("effDate", valid[0]).fluentPut("expDate", valid[1]));
            case "/api/qrCode/login":
                return useQrCode(request, "login", false);
            case "/api/qrCode/secondCertification":
                return useQrCode(request, "secondCertification", faceMissing);
            case "/api/qrCode/elevate":
                return useQrCode(request, "elevate", faceMissing);
            case "/api/appSecondCertification":
                if (!accessTokens.contains(String.valueOf(accessToken))) {
                    return result(4010, "未登录", null);
                }
                return faceMissing ? result(4002, "参数错误", null) : result(ConstUtil.SUCCESS_CODE, "成功", null);
            default:
                return result(4004, "接口不存在", null);
        }
    }

    private JSONObject useQrCode(JSONObject request, String kind, boolean faceMissing) {
        if (!accessTokens.contains(String.valueOf(request.getString("accessToken")))) {
            return result(4010, "未登录", null);
        }
        String[] qrCode = qrCodes.get(String.valueOf(request.getString("qrCodeId")));
        if (qrCode == null) {
            return result(4004, "二维码不存在", null);
        }
        if (faceMissing) {
            return result(4002, "参数错误", null);
        }
        synchronized (qrCode) {
            if (!kind.equals(qrCode[0]) || !"WAIT".equals(qrCode[1])) {
                return result(4005, "二维码已使用或类型不符", null);
            }
            qrCode[1] = "DONE";
        }
        return result(ConstUtil.SUCCESS_CODE, "成功", null);
    }

    private void h5(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String user = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            send(exchange, "text/plain", user.isEmpty() ? "" : login(user));
            return;
        }
        send(exchange, "text/html", "<!doctype html><meta charset=utf-8><title>登录</title><p id=t></p>"
                + "<input id=c placeholder=统一社会信用代码><button onclick=login()>登录</button><script>"
                + "var cbs={},n=0;function call(h,d,f){cbs[++n]=f;dependBridge.callHandler(h,d==null?'':JSON.stringify(d),''+n)}"
                + "function dependCallback(id,r){cbs[id]&&cbs[id](r)}"
                + "function initPage(p){call('queryEnterprisesFromDB',null,function(r){t.textContent=r.data.map(function(e){return e.creditCode}).join(' ')})}"
                + "function login(){fetch('login',{method:'POST',body:c.value}).then(function(r){return r.text()}).then(function(tk){"
                + "call('saveEnterpriseToDB',{identity:'enterprise',creditCode:c.value},function(){call('closePage',{accessToken:tk})})})}"
                + "</script>");
    }

    private static JSONObject result(int code, String msg, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data);
    }

    private static String date(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, years);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[GZipUtils.BUFFER];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
