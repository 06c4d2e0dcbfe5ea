package com.calrera.kiteconnect;

import com.calrera.kiteconnect.kitehttp.exceptions.KiteException;
import com.calrera.models.LTPQuote;
import com.calrera.models.Order;
import com.calrera.models.OrderParams;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Client of the broker's REST API. Requests send their parameters form-encoded; each reply is a JSON
 * envelope whose "data" Gson reads into the models. An error reply becomes a KiteException with the
 * broker's message and the HTTP code; a network failure is an IOException.
 */
public class KiteConnect {

    /**
     * Order timestamps in replies are parsed with this pattern into java.util.Date.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /** Writes OrderParams fields under the broker's snake_case keys, leaving null fields out. */
    private static final Gson formGson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * Pins HTTP/1.1, so no HTTP/2 upgrade is tried. One client serves every request of this
     * instance.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private final String apiKey;
    private final String accessToken;
    private final String root;

    public KiteConnect(String apiKey, String accessToken, String root) {
        this.apiKey = apiKey;
        this.accessToken = accessToken;
        this.root = root;
    }

    /** Last traded prices, keyed by "EXCHANGE:SYMBOL". */
    public Map<String, LTPQuote> getLTP(String[] instruments) throws KiteException, IOException {
        // Gives "?i=NSE%3AABC&i=NSE%3AXYZ" for {"NSE:ABC", "NSE:XYZ"}. An empty array still gives
        // "?", since the prefix is always written.
        StringJoiner query = new StringJoiner("&", "?", "");
        for (String instrument : instruments) {
            query.add("i=" + URLEncoder.encode(instrument, UTF_8));
        }
        // The reply's "data" is an object keyed by the instrument strings as sent.
        return gson.fromJson(request("GET", "/quote/ltp" + query, null), new TypeToken<Map<String, LTPQuote>>() {}.getType());
    }

    /** The latest state of every order of the day, in the order they were placed. */
    public List<Order> getOrders() throws KiteException, IOException {
        return gson.fromJson(request("GET", "/orders", null), new TypeToken<List<Order>>() {}.getType());
    }

    /** One order's history, oldest entry first. */
    public List<Order> getOrderHistory(String orderId) throws KiteException, IOException {
        return gson.fromJson(request("GET", "/orders/" + orderId, null), new TypeToken<List<Order>>() {}.getType());
    }

    public Order placeOrder(OrderParams orderParams, String variety) throws KiteException, IOException {
        // variety is a path segment, so VARIETY_REGULAR gives "/orders/regular".
        return gson.fromJson(request("POST", "/orders/" + variety, form(orderParams)), Order.class);
    }

    public Order modifyOrder(String orderId, OrderParams orderParams, String variety) throws KiteException, IOException {
        // For example "/orders/regular/" followed by the order id.
        return gson.fromJson(request("PUT", "/orders/" + variety + "/" + orderId, form(orderParams)), Order.class);
    }

    /**
     * Gson leaves null fields out of the tree because serializeNulls is not set, so only the
     * fields that are set are sent. A field triggerPrice is sent as trigger_price, and a number is
     * sent as its text, as in 1233.0 giving "1233.0".
     */
    private static String form(OrderParams orderParams) {
        StringJoiner form = new StringJoiner("&");
        for (Map.Entry<String, JsonElement> param : formGson.toJsonTree(orderParams).getAsJsonObject().entrySet()) {
            form.add(param.getKey() + "=" + URLEncoder.encode(param.getValue().getAsString(), UTF_8));
        }
        return form.toString();
    }

    /** Sends one request and returns the "data" of a successful reply as JSON text. */
    private String request(String method, String path, String form) throws KiteException, IOException {
        // The Content-Type header is sent on every request, including GETs with no body.
        HttpRequest request = HttpRequest.newBuilder(URI.create(root + path))
                .header("Authorization", "token " + apiKey + ":" + accessToken)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .method(method, form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form))
                .build();
        HttpResponse<String> response;
        try {
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees it. The wrap lets
            // callers handle a single failure type.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        // The body is parsed before the status is checked so that an error reply's message can be
        // read.
        JSONObject reply = new JSONObject(response.body());
        if (response.statusCode() >= 400) {
            // optString returns "" when the reply has no "message".
            throw new KiteException(reply.optString("message"), response.statusCode());
        }
        // The data is turned back into JSON text for Gson to read into the requested type.
        return reply.get("data").toString();
    }
}
