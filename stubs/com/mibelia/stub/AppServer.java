/*
 * Stands in for the app's HTTP server, which can't be had here (the contract: shared/api.md).
 * It keeps its state in memory while it runs and computes every answer from the requests it got.
 * Alone (after the Maven build): java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
 * [-DappVersion=1.0] [-DappDownloadUrl=..] [-DokUpdate=true] com.mibelia.stub.AppServer [port, 8080]; it prints its URL
 * and "captcha <mobile> <code>" for each code. In a test: AppServer.shared() (sets api.url) or start(0).
 */
package com.mibelia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class AppServer implements HttpHandler {
    private static final String[] TOPICS = {"TP00001", "TP00003"}, NAMES = {"打字领取金币3次", "分享给好友"};
    private static final int[] TARGETS = {3, 1}, REWARDS = {100, 50};
    private static AppServer shared;

    public String appVersion = System.getProperty("appVersion", "1.0");
    public String appDownloadUrl = System.getProperty("appDownloadUrl", "http://127.0.0.1/app.apk");
    public boolean okUpdate = Boolean.getBoolean("okUpdate");
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer server;

    static class User {
        String mobile, taskDay;
        int[] qty;
        boolean[] claimed;
        final List<Bill> bills = new ArrayList<>();
        final Set<String> checkins = new HashSet<>();
        final Map<String, String> bank = new HashMap<>();
    }

    static class Bill {
        String title, time, type;
        int amount;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static AppServer start(int port) throws IOException {
        AppServer s = new AppServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s);
        s.server.start();
        return s;
    }

    /** One server for the tests, on the port of api.url (the build sets it) or else any free one that api.url then names. */
    public static synchronized AppServer shared() throws IOException {
        if (shared == null) {
            String url = System.getProperty("api.url");
            shared = start(url == null ? 0 : URI.create(url).getPort());
            System.setProperty("api.url", shared.url());
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("serving " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to that mobile, or null. */
    public synchronized String captcha(String mobile) {
        return captchas.get(mobile);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object data = call(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), params(ex),
                    tokens.get(ex.getRequestHeaders().getFirst("token")));
            answer.put("code", 200);
            answer.put("message", data instanceof String ? data : "success");
            if (data instanceof Map)
                answer.put("data", data);
        } catch (Fail f) {
            answer.put("code", f.code);
            answer.put("message", f.getMessage());
        } catch (Exception e) {
            answer.put("code", 400);
            answer.put("message", String.valueOf(e));
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        return p;
    }

    private Object call(String call, Map<String, String> p, User u) {
        String today = LocalDate.now().toString();
        if (u != null)
            daily(u);
        switch (call) {
            case "POST /user/login/captcha": {
                String mobile = p.get("mobile");
                if (mobile == null || !mobile.matches("\\d{11}"))
                    throw new Fail(400, "手机号码不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                captchas.put(mobile, code);
                System.out.println("captcha " + mobile + " " + code);
                return null;
            }
            case "POST /user/login": {
                String mobile = p.get("mobile");
                if (p.get("captcha") == null || !p.get("captcha").equals(captchas.get(mobile)))
                    throw new Fail(400, "验证码错误");
                User user = users.get(mobile);
                if (user == null) {
                    user = new User();
                    user.mobile = mobile;
                    users.put(mobile, user);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                return map("token", token);
            }
            case "GET /cms/app/version":
                return map("appVersion", appVersion, "appDownloadUrl", appDownloadUrl, "okUpdate", okUpdate);
            case "GET /task/list": {
                List<Object> tasks = new ArrayList<>();
                for (int i = 0; i < TOPICS.length; i++) {
                    tasks.add(map("taskNo", u == null ? "NULNO" : taskNo(u, i), "taskName", NAMES[i], "topicNo", TOPICS[i],
                            "rewardAmount", REWARDS[i], "completeQty", u == null ? 0 : u.qty[i], "targetQty", TARGETS[i],
                            "taskStatus", u == null ? "NOT_COMPLETE" : status(u, i)));
                }
                return map("todayAmount", u == null ? 0 : sum(u, "+", today), "tasks", tasks);
            }
        }
        if (u == null)
            throw new Fail(401, "请先登录");
        switch (call) {
            case "POST /checkin/submit": {
                if (u.checkins.contains(today))
                    throw new Fail(400, "今天已签到");
                int days = streak(u, LocalDate.now().minusDays(1)) + 1;
                u.checkins.add(today);
                bill(u, "签到", "+", 10 * days);
                return map("dayCount", days, "amount", 10 * days);
            }
            case "GET /checkin/count": {
                int days = streak(u, LocalDate.now());
                return map("dayCount", days > 0 ? days : streak(u, LocalDate.now().minusDays(1)));
            }
            case "GET /cms/share/url":
                return map("url", url() + "/share?mobile=" + u.mobile);
            case "POST /task/make": {
                int i = task(u, p.get("taskNo"));
                u.qty[i] = Math.min(u.qty[i] + 1, TARGETS[i]);
                return null;
            }
            case "POST /task/receive": {
                int i = task(u, p.get("taskNo"));
                if (!status(u, i).equals("PRIZEING"))
                    throw new Fail(400, "不可领取");
                u.claimed[i] = true;
                bill(u, NAMES[i], "+", REWARDS[i]);
                return null;
            }
            case "GET /user/center/index":
                return map("mobile", u.mobile, "balance", balance(u), "balanceCny", cny(u), "todayBalance", sum(u, "+", today));
            case "GET /user/wallet/index":
                return map("balance", balance(u), "todayBalance", sum(u, "+", today), "totalBalance", sum(u, "+", ""), "bills", u.bills);
            case "GET /user/draw/index":
                return map("balance", balance(u), "balanceCny", cny(u), "okAlipay", u.bank.containsKey("alipayUsername"),
                        "okWechat", u.bank.containsKey("wechatUsername"));
            case "POST /user/draw/apply": {
                if (!u.bank.containsKey(kind(p.get("bankType")) + "Username"))
                    throw new Fail(400, "请先绑定提现账户");
                int amount = Integer.parseInt(p.get("amount"));
                if (amount <= 0 || amount > balance(u))
                    throw new Fail(400, "余额不足");
                bill(u, "提现", "-", amount);
                return "提现申请已提交";
            }
            case "GET /user/bank/detail":
                return map("alipayRealName", u.bank.get("alipayRealName"), "alipayUsername", u.bank.get("alipayUsername"),
                        "wechatRealName", u.bank.get("wechatRealName"), "wechatUsername", u.bank.get("wechatUsername"));
            case "POST /user/bank/set": {
                String kind = kind(p.get("bankType")), realName = p.get("realName"), username = p.get("username");
                if (realName == null || realName.isEmpty() || username == null || username.isEmpty())
                    throw new Fail(400, "请填写完整");
                u.bank.put(kind + "RealName", realName);
                u.bank.put(kind + "Username", username);
                return null;
            }
            case "POST /typing/receive": {
                bill(u, "打字奖励", "+", Integer.parseInt(p.get("amount")));
                u.qty[0] = Math.min(u.qty[0] + 1, TARGETS[0]);
                return null;
            }
        }
        throw new Fail(404, "no such call");
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static String kind(String bankType) {
        if ("ALIPAY".equals(bankType))
            return "alipay";
        if ("WECHAT".equals(bankType))
            return "wechat";
        throw new Fail(400, "未知的提现方式");
    }

    /** Starts a user's daily tasks afresh on a new day. */
    private static void daily(User u) {
        String day = LocalDate.now().toString();
        if (!day.equals(u.taskDay)) {
            u.taskDay = day;
            u.qty = new int[TOPICS.length];
            u.claimed = new boolean[TOPICS.length];
        }
    }

    private static String status(User u, int i) {
        return u.claimed[i] ? "COMPLETED" : u.qty[i] < TARGETS[i] ? "NOT_COMPLETE" : "PRIZEING";
    }

    private static String taskNo(User u, int i) {
        return u.taskDay.replace("-", "") + TOPICS[i];
    }

    private static int task(User u, String taskNo) {
        for (int i = 0; i < TOPICS.length; i++) {
            if (taskNo(u, i).equals(taskNo))
                return i;
        }
        throw new Fail(400, "没有这个任务");
    }

    private static int streak(User u, LocalDate last) {
        int days = 0;
        while (u.checkins.contains(last.minusDays(days).toString()))
            days++;
        return days;
    }

    private static void bill(User u, String title, String type, int amount) {
        Bill b = new Bill();
        b.title = title;
        b.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        b.type = type;
        b.amount = amount;
        u.bills.add(0, b);
    }

    /** Coins of the bills of one type whose time starts with day ("" for all). */
    private static int sum(User u, String type, String day) {
        int n = 0;
        for (Bill b : u.bills) {
            if (b.type.equals(type) && b.time.startsWith(day))
                n += b.amount;
        }
        return n;
    }

    private static int balance(User u) {
        return sum(u, "+", "") - sum(u, "-", "");
    }

    private static String cny(User u) {
        int b = balance(u);
        return b / 10000 + "." + String.format("%02d", b % 10000 / 100);
    }
}
