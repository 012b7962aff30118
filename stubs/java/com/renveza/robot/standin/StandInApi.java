/*
 * Stand-in for the game's API server, with its sign-in and billing, which is not part of this
 * project and is not rebuilt: a small HTTP server that the tests start on a free local port. It
 * serves GameAPI's five calls from its own data files (stubs/data: games with placeholder logos,
 * which it serves too, and the subscription packages) and keeps users, balances, expiry dates and
 * transactions in memory. It answers unpaid: a new user has balance 0 and no expiry date, and no
 * HTTP call can give a balance; only a test's own call to topUp can.
 */
package com.renveza.robot.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StandInApi {
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final JsonArray games = data("games.json").getAsJsonArray();
    private final JsonArray packages = data("packages.json").getAsJsonArray();
    /** Users by code. */
    private final Map<String, User> users = new LinkedHashMap<>();
    private int transactions;
    private String failing;

    private static class User {
        JsonObject user = new JsonObject();
        long expireDate;
        int balance;
        List<JsonObject> history = new ArrayList<>();
    }

    private StandInApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a stand-in on a free port of this machine. */
    public static StandInApi start() throws IOException {
        return new StandInApi();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A test's own top-up: gives the user a balance and records it as a transaction. */
    public synchronized void topUp(String code, int amount) {
        User user = users.get(code);
        user.balance += amount;
        record(user, amount, null, "Nạp xu");
    }

    /** A test's own call for the time passing: the user's subscription ended yesterday. */
    public synchronized void expire(String code) {
        users.get(code).expireDate = System.currentTimeMillis() - DAY;
    }

    /** A test's own call for a server error: the next request for this path answers 500. */
    public synchronized void fail(String path) {
        failing = path;
    }

    private static JsonElement data(String name) {
        return new Gson().fromJson(new InputStreamReader(resource(name), StandardCharsets.UTF_8), JsonElement.class);
    }

    private static InputStream resource(String name) {
        return StandInApi.class.getResourceAsStream("/standin/" + name);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(failing)) {
            failing = null;
            send(exchange, 500, "text/plain", new byte[0]);
            return;
        }
        if (path.startsWith("/logo/")) {
            try (InputStream logo = resource(path.substring("/logo/".length()))) {
                if (logo == null) {
                    send(exchange, 404, "image/png", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", logo.readAllBytes());
                }
            }
            return;
        }
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        }
        JsonObject answer;
        switch (path) {
            case "/game/getall":
                answer = answer(1, "");
                JsonArray list = new JsonArray();
                for (JsonElement game : games) {
                    JsonObject item = game.getAsJsonObject().deepCopy();
                    item.addProperty("imageUrl", baseUrl() + "/logo/" + item.remove("logo").getAsString());
                    list.add(item);
                }
                answer.add("data", list);
                break;
            case "/game/getGoiGiaHan":
                answer = answer(1, "");
                answer.add("data", packages);
                break;
            case "/transaction/getall":
                answer = transactions(query(exchange, "code"));
                break;
            case "/user/add":
                answer = addUser(body);
                break;
            case "/transaction/addFromApp":
                answer = buy(body);
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject transactions(String code) {
        User user = users.get(code);
        if (user == null) {
            return answer(0, "Không tìm thấy tài khoản");
        }
        JsonObject answer = answer(1, "");
        answer.addProperty("totalAmount", user.balance);
        if (user.expireDate > 0) {
            answer.addProperty("expireDate", user.expireDate);
        }
        JsonArray data = new JsonArray();
        for (int i = user.history.size() - 1; i >= 0; i--) {
            data.add(user.history.get(i));
        }
        answer.add("data", data);
        return answer;
    }

    private JsonObject addUser(JsonObject body) {
        String phone = text(body, "phone");
        String app = text(body, "app");
        if (phone.isEmpty()) {
            return answer(0, "Thiếu số điện thoại");
        }
        for (User user : users.values()) {
            if (text(user.user, "phone").equals(phone) && text(user.user, "app").equals(app)) {
                user.user.addProperty("device", text(body, "device"));
                return withUser(user);
            }
        }
        User user = new User();
        int id = users.size() + 1;
        String code = "KH" + (100000 + id);
        user.user.addProperty("id", String.valueOf(id));
        user.user.addProperty("phone", phone);
        user.user.addProperty("code", code);
        user.user.addProperty("device", text(body, "device"));
        user.user.addProperty("app", app);
        users.put(code, user);
        return withUser(user);
    }

    private JsonObject withUser(User user) {
        JsonObject answer = answer(1, "");
        answer.add("user", user.user);
        return answer;
    }

    private JsonObject buy(JsonObject body) {
        User user = users.get(text(body, "note"));
        JsonObject goi = null;
        for (JsonElement item : packages) {
            if (body != null && body.has("goiCuocId")
                    && item.getAsJsonObject().get("id").getAsInt() == body.get("goiCuocId").getAsInt()) {
                goi = item.getAsJsonObject();
            }
        }
        if (user == null || goi == null) {
            return answer(0, "Không tìm thấy tài khoản hoặc gói cước");
        }
        int price = goi.get("price").getAsInt();
        if (price > user.balance) {
            return answer(0, "Số dư không đủ để mua gói cước");
        }
        int days = goi.get("days").getAsInt() + goi.get("gift").getAsInt();
        user.balance -= price;
        user.expireDate = Math.max(user.expireDate, System.currentTimeMillis()) + days * DAY;
        record(user, -price, new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.expireDate)),
                goi.get("name").getAsString());
        return answer(1, "Mua gói cước thành công");
    }

    private void record(User user, int amount, String expireDate, String msg) {
        transactions++;
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(transactions));
        row.addProperty("transactionId", "GD" + (1000 + transactions));
        row.addProperty("amount", amount);
        row.addProperty("expireDate", expireDate);
        row.addProperty("msg", msg);
        row.addProperty("status", 0);
        user.history.add(row);
    }

    private static JsonObject answer(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static String text(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
