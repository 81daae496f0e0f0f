// Stand-in for the lamp server (a host, not rebuilt): HTTP on loopback with every ApiService endpoint and the update
// check path, holding its state in memory. Every request it receives is kept and printed.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LampServer {
    /** The newest app version the update check offers. */
    private static final String LATEST_VERSION = "1.0.10";
    /** The hotspot settings that cmd.setWifi fetches. */
    private static final String WIFI_CONFIG = "{\"isWifiApEnabled\":1,\"ssid\":\"lamp\",\"password\":\"lamp-pass\"}";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile boolean bound;
    private volatile String bindCode;

    public LampServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                String request = exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + (body.isEmpty() ? "" : " " + body);
                received.add(request);
                System.out.println("[lamp server] " + request);
                String answer = answer(exchange.getRequestURI().getPath());
                byte[] bytes = (answer == null ? "{}" : answer).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /** Base URL for the setting lamp.api.url (and lamp.update.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String answer(String path) {
        if (path.equals("/devices/register") || path.startsWith("/devices/cmd/result/")
                || path.equals("/devices/weather/upload") || path.startsWith("/publish/completed/")) {
            return ok("已收到", null);
        }
        if (path.equals("/devices/bind")) {
            return bound ? "[{\"userId\":\"owner\"}]" : "[]";
        }
        if (path.equals("/devices/bind/code")) {
            bindCode = String.format("%06d", random.nextInt(1000000));
            return "{\"code\":\"" + bindCode + "\"}";
        }
        if (path.equals("/devices/wifi/config")) {
            return WIFI_CONFIG;
        }
        if (path.equals("/live/publish-url")) {
            return ok(null, "{\"rtmp\":\"rtmp://127.0.0.1:1935/live/lamp\"}");
        }
        if (path.equals("/live/rtc/publish-url")) {
            return ok(null, "{\"rtmp\":\"rtmp://127.0.0.1:1935/live/lamp-rtc\",\"roomName\":\"lamp-room\","
                    + "\"userId\":\"lamp\",\"roomToken\":\"token-" + random.nextInt(1000000) + "\"}");
        }
        if (path.equals("/live/rtc/notify-user")) {
            return ok("已通知主人", null);
        }
        if (path.startsWith("/api/check/")) {
            return "{\"hasUpdate\":true,\"versionName\":\"" + LATEST_VERSION + "\"}";
        }
        return null;
    }

    private static String ok(String message, String data) {
        return "{\"success\":true" + (message == null ? "" : ",\"message\":\"" + message + "\"")
                + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The owner's phone binds (true) or unbinds (false) the lamp. */
    public void setBound(boolean bound) {
        this.bound = bound;
    }

    /** The last bind code handed out. */
    public String bindCode() {
        return bindCode;
    }

    /** Requests received so far, "METHOD URI [BODY]", those starting with the prefix. */
    public List<String> received(String prefix) {
        List<String> result = new ArrayList<>();
        for (String request : received) {
            if (request.startsWith(prefix)) {
                result.add(request);
            }
        }
        return result;
    }

    /** Forgets what was received and unbinds, for the next run. */
    public void reset() {
        received.clear();
        bound = false;
    }
}
