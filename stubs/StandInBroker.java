// Stand-in for the broker's REST server, which cannot be had here: a small working replacement,
// JDK only, for running and testing the program on this machine. Start it with
//   java stubs/StandInBroker.java <port>
// It keeps the orders of the day in memory and checks no credentials. One route is its own:
// POST /ltp with the form i=EXCHANGE:SYMBOL&last_price=N sets that instrument's last traded price.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInBroker {

	static final String PENDING = "TRIGGER PENDING";

	static final Map<String, Double> lastPrices = new HashMap<>();
	/** Each order's history, oldest entry first, keyed by order id in the order they were placed. */
	static final Map<String, List<Map<String, Object>>> histories = new LinkedHashMap<>();
	static int nextOrderId = 1001;

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", StandInBroker::handle);
		server.start();
		System.out.println("Stand-in broker listening on http://localhost:" + args[0]);
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		String[] path = exchange.getRequestURI().getPath().split("/");
		Map<String, String> form = new HashMap<>();
		for (String[] param : params(new String(exchange.getRequestBody().readAllBytes(), UTF_8))) {
			form.put(param[0], param[1]);
		}
		int code = 200;
		String reply;
		try {
			Object data;
			if (route.equals("GET /quote/ltp")) {
				data = quotes(exchange.getRequestURI().getRawQuery());
			} else if (route.equals("GET /orders")) {
				data = histories.values().stream().map(history -> history.get(history.size() - 1)).collect(Collectors.toList());
			} else if (route.matches("GET /orders/[^/]+")) {
				data = history(path[2]);
			} else if (route.matches("POST /orders/[^/]+")) {
				data = place(form, path[2]);
			} else if (route.matches("PUT /orders/[^/]+/[^/]+")) {
				data = modify(path[3], form);
			} else if (route.equals("POST /ltp")) {
				data = setLastPrice(form.get("i"), Double.parseDouble(form.get("last_price")));
			} else {
				throw new IllegalArgumentException("No route " + route);
			}
			reply = "{\"status\":\"success\",\"data\":" + json(data) + "}";
		} catch (RuntimeException e) {
			code = 400;
			reply = "{\"status\":\"error\",\"message\":" + json(e.getMessage()) + ",\"error_type\":\"InputException\"}";
		}
		byte[] body = reply.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, Object> quotes(String query) {
		Map<String, Object> quotes = new LinkedHashMap<>();
		for (String[] param : params(query)) {
			if (param[0].equals("i") && lastPrices.containsKey(param[1])) {
				// The instrument token here is a hash of the "EXCHANGE:SYMBOL" text, unlike the
				// Kite Connect API, which gives the exchange's own numeric token for the
				// instrument.
				quotes.put(param[1], Map.of("instrument_token", param[1].hashCode() & 0x7fffffff,
						"last_price", lastPrices.get(param[1])));
			}
		}
		return quotes;
	}

	static List<Map<String, Object>> history(String orderId) {
		List<Map<String, Object>> history = histories.get(orderId);
		if (history == null) {
			throw new IllegalArgumentException("Unknown order id " + orderId);
		}
		return history;
	}

	/** An SL-M order waits as TRIGGER PENDING, unless its trigger is already on the wrong side of the LTP. */
	static Map<String, Object> place(Map<String, String> form, String variety) {
		// This stub turns away every order type but SL-M with a 400 InputException reply, unlike
		// the Kite Connect API, which also takes MARKET, LIMIT and SL orders.
		if (!"SL-M".equals(form.get("order_type"))) {
			throw new IllegalArgumentException("The stand-in takes SL-M orders only");
		}
		Map<String, Object> order = new LinkedHashMap<>(form);
		String orderId = String.valueOf(nextOrderId++);
		order.put("order_id", orderId);
		order.put("variety", variety);
		order.put("quantity", Integer.parseInt(form.get("quantity")));
		order.put("price", 0);
		order.put("trigger_price", Double.parseDouble(form.get("trigger_price")));
		order.put("average_price", 0);
		order.put("order_timestamp", now());
		Double lastPrice = lastPrices.get(form.get("exchange") + ":" + form.get("tradingsymbol"));
		if (lastPrice != null && crossed(order, lastPrice)) {
			addEntry(order, "REJECTED", "Trigger price " + order.get("trigger_price") + " is on the wrong side of the last price " + lastPrice);
		} else {
			addEntry(order, PENDING, null);
		}
		return Map.of("order_id", orderId);
	}

	static Map<String, Object> modify(String orderId, Map<String, String> form) {
		List<Map<String, Object>> history = history(orderId);
		Map<String, Object> order = new LinkedHashMap<>(history.get(history.size() - 1));
		if (!PENDING.equals(order.get("status"))) {
			throw new IllegalArgumentException("Order " + orderId + " is " + order.get("status") + " and cannot be modified");
		}
		if (form.containsKey("trigger_price")) {
			order.put("trigger_price", Double.parseDouble(form.get("trigger_price")));
		}
		if (form.containsKey("quantity")) {
			order.put("quantity", Integer.parseInt(form.get("quantity")));
		}
		addEntry(order, PENDING, null);
		return Map.of("order_id", orderId);
	}

	/** Fills each pending order that the new price crosses: BUY at or above its trigger, SELL at or below. */
	static Map<String, Object> setLastPrice(String instrument, double lastPrice) {
		lastPrices.put(instrument, lastPrice);
		for (List<Map<String, Object>> history : histories.values()) {
			Map<String, Object> order = new LinkedHashMap<>(history.get(history.size() - 1));
			if (PENDING.equals(order.get("status")) && instrument.equals(order.get("exchange") + ":" + order.get("tradingsymbol"))
					&& crossed(order, lastPrice)) {
				order.put("average_price", lastPrice);
				addEntry(order, "COMPLETE", null);
			}
		}
		return Map.of(instrument, lastPrice);
	}

	/** Whether the price has reached the order's trigger: at or above it for a BUY, at or below it for a SELL. */
	static boolean crossed(Map<String, Object> order, double lastPrice) {
		double trigger = (Double) order.get("trigger_price");
		return "BUY".equals(order.get("transaction_type")) ? lastPrice >= trigger : lastPrice <= trigger;
	}

	static void addEntry(Map<String, Object> order, String status, String statusMessage) {
		Map<String, Object> entry = new LinkedHashMap<>(order);
		entry.put("status", status);
		entry.put("status_message", statusMessage);
		entry.put("exchange_timestamp", now());
		histories.computeIfAbsent((String) order.get("order_id"), orderId -> new ArrayList<>()).add(entry);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static List<String[]> params(String encoded) {
		List<String[]> params = new ArrayList<>();
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.add(new String[] {URLDecoder.decode(keyValue[0], UTF_8),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : ""});
		}
		return params;
	}

	static String json(Object value) {
		if (value == null || value instanceof Number) {
			return String.valueOf(value);
		}
		if (value instanceof List) {
			return ((List<?>) value).stream().map(StandInBroker::json).collect(Collectors.joining(",", "[", "]"));
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
					.collect(Collectors.joining(",", "{", "}"));
		}
		return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
