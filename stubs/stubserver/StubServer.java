/*
 * Stand-in for the app's config, account and tutorial services (not the real services): config rows over
 * https on :18889, a sign-in service over https for service.example and api.example (a plain stand-in,
 * users kept in memory) and tutorial albums over plain http for video.videosite.example, all on 127.0.0.1.
 * Data files are read from stubs/stubserver/ under the working directory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
    private static final String DIR = "stubs/stubserver/";
    private static final Map<String, JSONObject> USERS = new HashMap<String, JSONObject>();
    private static final Map<String, String> CODES = new HashMap<String, String>();
    private static final String GOODS = "[{\"goods_id\":1,\"goods_name\":\"月度会员\",\"goods_badge\":\"新人特惠\",\"goods_price\":\"18\",\"original_price\":\"30\"},"
            + "{\"goods_id\":2,\"goods_name\":\"年度会员\",\"goods_badge\":\"超值推荐\",\"goods_price\":\"68\",\"original_price\":\"198\"},"
            + "{\"goods_id\":3,\"goods_name\":\"永久会员\",\"goods_badge\":\"一次买断\",\"goods_price\":\"128\",\"original_price\":\"398\"}]";

    /** Binds 127.0.0.1:18889 and :443 (https) and :80; a second call does nothing (the flag is JVM-wide). */
    public static synchronized void start() {
        if (System.getProperty("stubserver.started") != null) return;
        try {
            HttpsConfigurator tls = new HttpsConfigurator(sslContext());
            HttpsServer config = HttpsServer.create(new InetSocketAddress("127.0.0.1", 18889), 0);
            config.setHttpsConfigurator(tls);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(tls);
            HttpServer[] servers = {config, HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https};
            for (HttpServer s : servers) {
                s.createContext("/", new StubServer());
                s.start();
            }
            System.setProperty("stubserver.started", "true");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Key "api" (all the https names) from the build's keystore; the TLS side is Conscrypt when installed (Robolectric), else SunJSSE. */
    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.jks"));
        ks.load(in, pass);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        String provider = Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE";
        SSLContext ctx = SSLContext.getInstance("TLS", provider);
        ctx.init(kmf.getKeyManagers(), null, null);
        System.out.println("stub https provider " + provider);
        return ctx;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        String body = new String(buf.toByteArray(), "UTF-8");
        JSONObject res;
        try {
            // Plain http serves the tutorial videos alone; config and accounts are https only.
            boolean plain = !(ex instanceof HttpsExchange);
            res = plain && !"video.videosite.example".equals(ex.getRequestHeaders().getFirst("Host"))
                    ? reply(404, "https only", null) : answer(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), ex.getRequestURI().getQuery(),
                    body.isEmpty() ? new JSONObject() : new JSONObject(body), ex.getRequestHeaders().getFirst("token"));
        } catch (Exception e) {
            res = reply(500, e.toString(), null);
        }
        System.out.println("stub " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body + " -> " + res);
        byte[] out = res.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(res.optInt("code") == 404 ? 404 : 200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static synchronized JSONObject answer(String route, String query, JSONObject req, String token) throws Exception {
        JSONObject user = null;
        for (JSONObject u : USERS.values()) {
            if (token != null && token.equals(u.optString("token"))) user = u;
        }
        String phone = req.optString("phone");
        switch (route) {
            case "GET /api/app/func/list":
                JSONArray rows = load("config.json").optJSONArray(param(query, "app_id"));
                return reply(200, "success", rows == null ? new JSONArray() : rows);
            case "GET /api/v1/getVideos":
                JSONArray list = load("videos.json").optJSONArray(param(query, "pid"));
                return reply(200, "success", new JSONObject().put("search_lists", list == null ? new JSONArray() : list));
            case "GET /api/v1/getVideoUrl":
                return reply(200, "success", "http://video.videosite.example/play/" + param(query, "vid") + ".mp4");
            case "POST /api/v1//sendCode":
                String code = String.format("%06d", new Random().nextInt(1000000));
                CODES.put(phone, code);
                // No SMS is sent. The code is only printed to standard output, so a test must read
                // it from there.
                System.out.println("stub sms to " + phone + ": " + code);
                return reply(200, "验证码已发送", null);
            case "POST /api/v1//users/signUp":
                if (USERS.containsKey(phone)) return reply(400, "该手机号已注册", null);
                USERS.put(phone, new JSONObject().put("user_name", req.optString("user_name", phone))
                        .put("password", req.optString("password")).put("phone_active", false)
                        .put("vip_info", new JSONObject("{\"vip_type\":0,\"days\":0,\"expire_date\":\"\",\"status\":0}")));
                return reply(200, "注册成功", null);
            case "POST /api/v1//users/signIn":
                user = USERS.get(phone);
                if (user == null || !user.getString("password").equals(req.optString("password"))) {
                    return reply(401, "账号或密码错误", null);
                }
                user.put("token", UUID.randomUUID().toString());
                return reply(200, "登录成功", new JSONObject().put("token", user.get("token")).put("user_name", user.get("user_name")));
            case "POST /api/v1//users/resetPassword":
                if (!req.optString("code").equals(CODES.get(phone))) return reply(400, "验证码错误", null);
                if (!USERS.containsKey(phone)) return reply(400, "该手机号未注册", null);
                USERS.get(phone).put("password", req.optString("password"));
                return reply(200, "密码重置成功", null);
            case "GET /api/v1//users/getUserInfo":
                if (user == null) return reply(602, "登录已过期，请重新登录", null);
                return reply(200, "success", new JSONObject().put("vip_info", user.get("vip_info")).put("phone_active", user.get("phone_active")));
            case "PATCH /api/v1//users/activePhone":
                if (user == null) return reply(602, "登录已过期，请重新登录", null);
                if (!req.optString("code").equals(CODES.get(phone))) return reply(400, "验证码错误", null);
                user.put("phone_active", true);
                return reply(200, "绑定成功", null);
            case "GET /api/v1//goods/list":
                return reply(200, "success", new JSONArray(GOODS));
            case "POST /api/v1//orders/pay":
                // Payment never completes here: every pay request gets code 402, whatever it
                // sends.
                return reply(402, "支付未完成", null);
            default:
                return reply(404, "not found", null);
        }
    }

    private static JSONObject reply(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).putOpt("data", data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject load(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + name)), "UTF-8"));
    }

    private static String param(String query, String name) {
        for (String p : (query == null ? "" : query).split("&")) {
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
        }
        return "";
    }

    public static void main(String[] args) {
        start();
    }
}
