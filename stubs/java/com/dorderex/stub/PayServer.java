// Stand-in for the payment SDK's pay server (a billing service, not rebuilt here). It listens on
// 127.0.0.1 at a free port and answers the details, restore, consume and check requests from its
// SKU catalogue and its orders. An order is unpaid until the caller's own pay(orderId) marks it paid.
package com.dorderex.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PayServer implements HttpHandler {

    private final Gson gson = new Gson();
    private final Map<String, Map<String, Object>> catalogue = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private int nextOrderId = 1000;
    private HttpServer server;

    private static class Order {
        String sku;
        boolean paid;
        boolean consumed;
    }

    public synchronized PayServer addSku(String sku, String name, String price, String description) {
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("name", name);
        details.put("price", price);
        details.put("priceStr", "¥" + price);
        details.put("description", description);
        catalogue.put(sku, details);
        return this;
    }

    /**
     * @return the base URL to give UrlContainer's host setting
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/payment/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * @return the id of a new, unpaid order of that sku
     */
    public synchronized String createOrder(String sku) {
        Order order = new Order();
        order.sku = sku;
        String orderId = String.valueOf(++nextOrderId);
        orders.put(orderId, order);
        return orderId;
    }

    public synchronized void pay(String orderId) {
        orders.get(orderId).paid = true;
    }

    public synchronized boolean isConsumed(String orderId) {
        return orders.get(orderId).consumed;
    }

    /**
     * @return the params of the last request to that path, such as "/payment/details"
     */
    public synchronized Map<String, String> getLastParams(String path) {
        return lastParams.get(path);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        Map<String, String> params = parse(query);
        params.putAll(parse(body));
        String path = exchange.getRequestURI().getPath();
        Object answer;
        synchronized (this) {
            lastParams.put(path, params);
            answer = answer(path, params);
        }
        byte[] bytes = answer == null ? new byte[0] : gson.toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object answer(String path, Map<String, String> params) {
        switch (path) {
            case "/payment/details": {
                Map<String, Object> details = new LinkedHashMap<>();
                for (String sku : split(params.get("sku"))) {
                    if (catalogue.containsKey(sku)) {
                        details.put(sku, catalogue.get(sku));
                    }
                }
                return details;
            }
            case "/payment/restore": {
                Map<String, Object> unconsumed = new LinkedHashMap<>();
                for (Map.Entry<String, Order> entry : orders.entrySet()) {
                    if (entry.getValue().paid && !entry.getValue().consumed) {
                        unconsumed.put(entry.getKey(), purchase(entry.getKey(), entry.getValue()));
                    }
                }
                return unconsumed;
            }
            case "/payment/consume": {
                List<Object> consumed = new ArrayList<>();
                for (String orderId : split(params.get("order"))) {
                    Order order = orders.get(orderId);
                    if (order != null && order.paid && !order.consumed) {
                        order.consumed = true;
                        consumed.add(purchase(orderId, order));
                    }
                }
                return consumed;
            }
            case "/payment/check": {
                Map<String, Object> check = new LinkedHashMap<>();
                Order order = orders.get(params.get("oid"));
                boolean paid = order != null && order.paid;
                check.put("status", paid ? 1 : 0);
                if (paid) {
                    check.put("plain", gson.toJson(purchase(params.get("oid"), order)));
                }
                return check;
            }
            default:
                return null;
        }
    }

    private Map<String, Object> purchase(String orderId, Order order) {
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("orderId", orderId);
        purchase.put("sku", order.sku);
        purchase.put("count", 1);
        Map<String, Object> details = catalogue.get(order.sku);
        if (details != null) {
            purchase.put("item", details.get("name"));
            purchase.put("value", Float.parseFloat((String) details.get("price")));
        }
        return purchase;
    }

    private static String[] split(String list) {
        return list == null || list.isEmpty() ? new String[0] : list.split(",");
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
