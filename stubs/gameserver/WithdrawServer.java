/*
 * Stand-in for the game's withdraw server (a game server is not rebuilt here): a small HTTP
 * server on 127.0.0.1 with an ephemeral port. Its items, the user's level, the tips and the
 * earlier records come from withdraw-data.json beside it; withdrawals are checked against them,
 * take one use of their item and are recorded.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WithdrawServer {

    private final JsonObject data;
    private final HttpServer server;

    public WithdrawServer() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                WithdrawServer.class.getResourceAsStream("withdraw-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving; answers the base URL to point the SDK at. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/mk/rewardExplain/v1":
                JsonObject config = new JsonObject();
                config.add("withdrawConfigs", data.get("withdrawConfigs"));
                config.add("level", data.get("level"));
                config.add("tipBarList", data.get("tipBarList"));
                answer = answer("0", "ok", config);
                break;
            case "/withdraw":
                answer = withdraw(request);
                break;
            case "/withdraw/list":
                JsonArray newestFirst = new JsonArray();
                JsonArray records = data.getAsJsonArray("records");
                for (int i = records.size() - 1; i >= 0; i--) {
                    newestFirst.add(records.get(i));
                }
                answer = answer("0", "ok", newestFirst);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject withdraw(JsonObject request) {
        JsonObject item = null;
        for (JsonElement element : data.getAsJsonArray("withdrawConfigs")) {
            if (request.has("n") && element.getAsJsonObject().get("id").getAsInt() == request.get("n").getAsInt()) {
                item = element.getAsJsonObject();
            }
        }
        if (item == null) {
            return answer("100002", "提现额度不存在", null);
        }
        if (item.get("residue").getAsInt() <= 0) {
            return answer("100008", "该额度的提现次数已用完", null);
        }
        BigDecimal amount = new BigDecimal(request.has("amount") ? request.get("amount").getAsString() : "0");
        BigDecimal price = new BigDecimal(item.get("balance").getAsString());
        if (amount.compareTo(price) < 0) {
            return answer("100003", "账户余额不足", null);
        }
        item.addProperty("residue", item.get("residue").getAsInt() - 1);
        // Type 1 items are paid at once; the others wait for review.
        boolean instant = item.get("type").getAsInt() == 1;
        JsonObject record = new JsonObject();
        record.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.addProperty("amount", item.get("balance").getAsString());
        record.addProperty("status", instant ? 4 : 0);
        record.addProperty("msg", instant ? "提现成功" : "提现审核中");
        record.addProperty("info", instant ? "已到账微信零钱" : "审核通过后1-3个工作日到账");
        data.getAsJsonArray("records").add(record);
        JsonObject result = new JsonObject();
        result.addProperty("balance", amount.subtract(price).stripTrailingZeros().toPlainString());
        return answer("0", instant ? "提现成功" : "提现申请已提交，请等待审核", result);
    }

    private static JsonObject answer(String code, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }
}
