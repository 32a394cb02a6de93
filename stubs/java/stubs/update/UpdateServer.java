// Stand-in for the app's update server (none can be had here): a JDK HttpServer on loopback answering the update
// check at /update with the newest version, in the form UpdateCenter reads, and serving that version's package at
// /app.apk (a few bytes naming the version, as application/vnd.android.package-archive). The app's setting
// update_url (assets/config.properties, or the system property mitetia.update_url) points at it.
// Run: java -cp target/classes stubs.update.UpdateServer PORT VERSION_CODE VERSION_NAME
package stubs.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class UpdateServer {
    public static HttpServer start(int port, int versionCode, String versionName) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/update", exchange -> {
            String base = "http://" + exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
            send(exchange, "application/json; charset=utf-8", "{\"versionCode\":" + versionCode + ",\"versionName\":\""
                    + versionName + "\",\"description\":\"新版本 " + versionName + "\",\"downloadUrl\":\"" + base + "/app.apk\"}");
        });
        server.createContext("/app.apk", exchange ->
                send(exchange, "application/vnd.android.package-archive", "package " + versionCode + " " + versionName));
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
        System.out.println("update server at http://127.0.0.1:" + server.getAddress().getPort() + "/update");
    }
}
