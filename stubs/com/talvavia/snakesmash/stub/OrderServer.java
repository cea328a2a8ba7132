// Stand-in for the game's order server, which is not rebuilt here: a small JDK HTTP server on
// 127.0.0.1 that serves UrlConfig's two addresses as form POSTs with JSON replies
// {"code", "msg", "data"}. Like any billing stand-in it leaves every order unpaid.
package com.talvavia.snakesmash.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.welib.http.HttpUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class OrderServer {
    public static final int BAD_SIGN = 4001;
    public static final int NO_ORDER = 4004;

    // Each order by its order_id: the params it was created with, its order_id and pay_state "0".
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final HttpServer server;

    // Handlers run one at a time on the server's thread; port 0 takes a free one.
    public OrderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serve("/order/create", params -> {
            String orderId = String.valueOf(orders.size() + 1);
            params.put("order_id", orderId);
            params.put("pay_state", "0");
            orders.put(orderId, params);
            return params;
        });
        serve("/order/check", params -> orders.get(params.get("order_id")));
        server.start();
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(String path, Function<Map<String, String>, Object> job) {
        server.createContext(path, exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
            String sign = params.remove("sign");
            int code = BAD_SIGN;
            Object data = null;
            if (HttpUtil.sign(params).equals(sign)) {
                data = job.apply(params);
                code = data == null ? NO_ORDER : 0;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", code);
            reply.addProperty("msg", code == 0 ? "ok" : "error " + code);
            reply.add("data", new Gson().toJsonTree(data));
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }
}
