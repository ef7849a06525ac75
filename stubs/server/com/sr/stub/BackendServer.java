// Stand-in for the app maker's backend (api.php: passport.*, pay.order, feedback.add) and its
// billing page: a small HTTP server on loopback that keeps users, codes and MD5 passwords in memory.
// The SMS gateway is stood in for by printing each code. The pay page always answers unpaid;
// only a test's own markPaid() makes a user VIP.
package com.sr.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {
    static final String SALT = "YOUR_SIGN_SALT";

    static class User {
        int id, vip;
        String mobile, md5, third, expire = "";
    }

    private final HttpServer http;
    private final Map<String, String> codes = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> orders = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Random random = new Random();

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api.php", ex -> reply(ex, 200, "application/json", api(form(ex))));
        http.createContext("/pay", ex -> {
            String q = ex.getRequestURI().getRawQuery();
            String id = q == null ? "" : parse(q).getOrDefault("orderId", "");
            boolean known;
            synchronized (this) { known = orders.containsKey(id); }
            reply(ex, known ? 200 : 404, "text/html", known
                    ? "<html><body><h3>订单 " + id + "</h3><p>未支付</p></body></html>"
                    : "<html><body>订单不存在</body></html>");
        });
        http.start();
    }

    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return base() + "/api.php";
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test-only members ----
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    public synchronized void markPaid(String userId) {
        User u = byId(userId);
        if (u != null) {
            u.vip = 13;
            u.expire = "";
        }
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized boolean hasUser(String mobile) {
        return byMobile(mobile) != null;
    }

    // ---- services ----
    private synchronized String api(Map<String, String> f) {
        String service = f.remove("service"), ts = f.remove("timestamp"), nonce = f.remove("nonce");
        String sign = f.remove("signature");
        List<String> values = new ArrayList<>(f.values());
        Collections.sort(values);
        if (service == null || sign == null || !sign.equalsIgnoreCase(md5(SALT + ts + nonce + service + String.join("", values))))
            return err("签名错误");
        String mobile = f.getOrDefault("mobile", "");
        User u;
        switch (service) {
            case "passport.regcode":
                if (mobile.isEmpty()) return err("手机号不能为空");
                String code = String.format("%05d", random.nextInt(100000));
                codes.put(mobile, code);
                System.out.println("[SMS] 验证码 " + code + " -> " + mobile);
                return ok();
            case "passport.checkcode":
                return codeOk(mobile, f.get("key")) ? ok() : err("验证码错误");
            case "passport.registerByMobile":
                if (!codeOk(mobile, f.get("code"))) return err("验证码错误");
                if (byMobile(mobile) != null) return err("该手机号已注册");
                if (f.getOrDefault("password", "").isEmpty()) return err("密码不能为空");
                u = new User();
                u.id = ids.incrementAndGet();
                u.mobile = mobile;
                u.md5 = md5(f.get("password"));
                users.add(u);
                codes.remove(mobile);
                return ok();
            case "passport.setPassByFind":
                if (!codeOk(mobile, f.get("code"))) return err("验证码错误");
                u = byMobile(mobile);
                if (u == null) return err("该账号不存在");
                u.md5 = f.getOrDefault("password", "");
                codes.remove(mobile);
                return ok();
            case "passport.loginMobile":
                u = byMobile(mobile);
                if (u == null || !u.md5.equalsIgnoreCase(f.getOrDefault("password", ""))) return err("账号或密码错误");
                return user(u);
            case "passport.loginThird":
                String key = f.getOrDefault("type", "") + ":" + f.getOrDefault("openId", "");
                if (f.getOrDefault("openId", "").isEmpty()) return err("登录信息错误");
                u = users.stream().filter(x -> key.equals(x.third)).findFirst().orElse(null);
                if (u == null) {
                    u = new User();
                    u.id = ids.incrementAndGet();
                    u.third = key;
                    users.add(u);
                }
                return user(u);
            case "passport.unregister":
                u = byId(f.get("id"));
                if (u == null) return err("用户不存在");
                users.remove(u);
                return ok();
            case "pay.order":
                if (byId(f.get("userId")) == null) return err("用户不存在");
                if (!"ALI".equals(f.get("channel")) && !"WX".equals(f.get("channel"))) return err("支付方式错误");
                String orderId = "O" + System.currentTimeMillis() + random.nextInt(1000);
                orders.put(orderId, f.get("userId"));
                return "{\"msg\":\"OK\",\"data\":{\"orderId\":\"" + orderId + "\",\"payUrl\":\"" + base()
                        + "/pay?orderId=" + orderId + "\"}}";
            case "feedback.add":
                if (f.getOrDefault("content", "").trim().isEmpty()) return err("反馈内容不能为空");
                feedbacks.add(f.get("content"));
                return ok();
            default:
                return err("未知服务");
        }
    }

    private boolean codeOk(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }

    private User byMobile(String mobile) {
        return users.stream().filter(x -> mobile != null && mobile.equals(x.mobile)).findFirst().orElse(null);
    }

    private User byId(String id) {
        return users.stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst().orElse(null);
    }

    private static String user(User u) {
        return "{\"msg\":\"OK\",\"data\":{\"id\":" + u.id + ",\"vip\":" + u.vip + ",\"vipexpiretime\":\""
                + u.expire + "\",\"mobile\":\"" + (u.mobile == null ? "" : u.mobile) + "\"}}";
    }

    private static String ok() {
        return "{\"msg\":\"OK\"}";
    }

    private static String err(String text) {
        return "{\"msg\":\"" + text + "\"}";
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
