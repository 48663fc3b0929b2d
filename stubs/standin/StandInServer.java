package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the account and payment
 * server of the account SDK com.telriro.sdk (paths under /v2/, see {@link AccountApi}), the game
 * SDK framework's API server (paths under /framework/, see {@link FrameworkApi}), the stats host that
 * HttpUtil names (reached as an HTTP proxy: absolute-URI requests are routed by their path, so
 * /stats/client from any host lands here), the pages the account server links to (/page/kf,
 * /page/private, /page/h5pay) and files a run puts (a patch download, ...).
 * It listens on 127.0.0.1 only, keeps its state in memory and never lets a payment succeed.
 * Every request is recorded ({@link #requests()}).
 */
public final class StandInServer {

    /** One request as it arrived: method, Host header, path and form/query fields. */
    public record Hit(String method, String host, String path, Map<String, String> form) {}

    /** An API refusal: answered as {"errno":errno,"errmsg":msg,"data":{}}. */
    static final class Refusal extends RuntimeException {
        final int errno;

        Refusal(int errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    /** The QQ app id the app is registered with (qq_app_id of assets/SResources/sdkParams.json). */
    public static final String QQ_APP_ID = "1100000001";

    static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final List<Hit> hits = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    final String secret = hex(RANDOM.nextLong());
    final AccountApi accounts = new AccountApi(this);
    final FrameworkApi framework = new FrameworkApi(this);

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a server on the given port of 127.0.0.1 (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The server's root, e.g. http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The account API base: sdkParams.json's v2_api_url, Sakura.setApiUrl. */
    public String apiUrl() {
        return url() + "v2/";
    }

    /** The framework API base : sdkParams.json api_url, which SpadeSDK.init gives SpadeSDK.setApiURL. */
    public String frameworkApiUrl() {
        return url() + "framework/";
    }

    /** Points the JVM's HTTP proxy at this server, so that fixed outside hosts (stats) reach it. */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** Serves body at the path (GET), e.g. a patch file named by update_info.patch_url; returns its URL. */
    public synchronized String putFile(String path, byte[] body) {
        String p = path.startsWith("/") ? path : "/" + path;
        files.put(p, body.clone());
        return url() + p.substring(1);
    }

    /** Every request received so far, oldest first. */
    public synchronized List<Hit> requests() {
        return new ArrayList<>(hits);
    }

    /** The last SMS code sent to the mobile number, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return accounts.lastSmsCode(mobile);
    }

    /** Only this app key is accepted (null, the default: any pubkey, the sign is checked with it). */
    public synchronized void setAppKey(String appKey) {
        accounts.appKey = appKey;
    }

    /** login_types of app/init: whether WeChat (id 3) and QQ (id 4) login are shown. */
    public synchronized void setLoginTypes(boolean wechat, boolean qq) {
        accounts.wxShow = wechat;
        accounts.qqShow = qq;
    }

    /** update_info of app/init (patch_url, patch_md5, new_app_vcode, ...); null: none. */
    public synchronized void setUpdateInfo(Map<String, Object> updateInfo) {
        accounts.updateInfo = updateInfo == null ? null : new LinkedHashMap<>(updateInfo);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            String host = ex.getRequestHeaders().getFirst("Host");
            byte[] file;
            Object reply;
            synchronized (this) {
                hits.add(new Hit(ex.getRequestMethod(), host, path, form));
                file = files.get(path);
                reply = file != null ? null : answer(path, form);
            }
            if (file != null) {
                send(ex, HttpURLConnection.HTTP_OK, "application/octet-stream", file);
            } else if (reply instanceof String html) {
                send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (reply != null) {
                send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** A JSON envelope (Map) for API paths, an HTML page (String), or null for an unknown path. */
    private Object answer(String path, Map<String, String> form) {
        try {
            if (path.startsWith("/v2/")) {
                return ok(accounts.answer(path.substring(4), form));
            } else if (path.startsWith("/framework/")) {
                return ok(framework.answer(path.substring(11), form));
            } else if (path.equals("/stats/client")) {
                need(form, "action");
                return ok(map());
            } else if (path.startsWith("/page/")) {
                return page(path.substring(6), form);
            }
            return null;
        } catch (Refusal r) {
            return map("errno", r.errno, "errmsg", r.getMessage(), "data", map());
        }
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        return data == null ? null : map("errno", 0, "errmsg", "ok", "data", data);
    }

    private String page(String name, Map<String, String> form) {
        String body;
        if (name.equals("kf")) {
            body = "<h3>客服中心</h3><p>Stand-in customer service page.</p>";
        } else if (name.equals("private")) {
            body = "<h3>用户服务协议</h3><p>Stand-in user agreement and privacy page.</p>";
        } else if (name.equals("h5pay")) {
            Map<String, String> order = accounts.order(form.get("order_no"));
            if (order == null) {
                return null;
            }
            // No payment is made here: the only way out reports the order unpaid.
            body = "<h3>订单 " + escape(order.get("order_no")) + "</h3><p>" + escape(order.get("pay_amount"))
                    + " 元 · 未支付 (stand-in)</p><button onclick=\"window.wxResult.javaMethod('notifyPayFail')\">返回</button>";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                + body + "</body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (!k.isEmpty()) {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- helpers shared by the APIs ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The field's value; refuses the request when it is missing or empty. */
    static String need(Map<String, String> form, String key) {
        String v = form.get(key);
        if (v == null || v.isEmpty()) {
            throw new Refusal(40004, "缺少参数 " + key);
        }
        return v;
    }

    /** A positive amount with at most two decimals, as given; refuses anything else. */
    static String amount(Map<String, String> form, String key) {
        String v = need(form, key);
        if (!v.matches("\\d{1,9}(\\.\\d{1,2})?") || Double.parseDouble(v) <= 0) {
            throw new Refusal(30001, "金额不正确");
        }
        return v;
    }

    /** A token bound to its parts and this server's secret, checked by computing it again. */
    String token(String kind, String... parts) {
        return md5(kind + ":" + String.join(":", parts) + ":" + secret);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(long v) {
        return Long.toHexString(v);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String json(Object v) {
        if (v == null) {
            return "null";
        } else if (v instanceof Map<?, ?> m) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':')
                        .append(json(e.getValue()));
            }
            return sb.append('}').toString();
        } else if (v instanceof Collection<?> c) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : c) {
                sb.append(sb.length() > 1 ? "," : "").append(json(o));
            }
            return sb.append(']').toString();
        } else if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : v.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Starts the stand-in alone: {@code java standin.StandInServer [port]}; prints its URLs. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + s.url());
        System.out.println("  account API (v2_api_url, Sakura.setApiUrl): " + s.apiUrl());
        System.out.println("  framework API (sdkParams.json api_url):     " + s.frameworkApiUrl());
        System.out.println("  stats: run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
        Thread.currentThread().join();
    }
}
