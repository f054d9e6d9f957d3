// Stand-in for the brasaria pay server: the SDK's server is not here. A small HTTP server on
// loopback: /order makes an order for an item of the charge-point table beside this file and
// answers its id with the item's charge code for the phone's carrier; /sync takes a paid order.
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayServer {
	private static final String TABLE = "stubs/host/payserver/chargepoints.csv";

	private final HttpServer server;
	private final Map<String, String[]> chargePoints = new HashMap<String, String[]>();
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private final List<Map<String, String>> synced = new ArrayList<Map<String, String>>();
	private int sequence;

	/** Starts the server on 127.0.0.1 at the port of the address given, as the settings name it. */
	public PayServer(String address) throws IOException {
		for (String line : Files.readAllLines(Paths.get(TABLE), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.startsWith("prop_id")) {
				String[] point = line.split(",");
				chargePoints.put(point[0], point);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				java.net.URI.create(address).getPort()), 0);
		server.createContext("/order", exchange -> answer(exchange, order(query(exchange))));
		server.createContext("/sync", exchange -> answer(exchange, sync(query(exchange))));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The paid orders the SDK has sent, oldest first. */
	public synchronized List<Map<String, String>> synced() {
		return new ArrayList<Map<String, String>>(synced);
	}

	private synchronized String order(Map<String, String> query) {
		String[] point = chargePoints.get(query.get("prop_id"));
		if (point == null || !point[1].equals(query.get("price"))) {
			return null;
		}
		String operator = query.get("sim_operator");
		String key;
		String code;
		if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
			key = "mm_pay_code";
			code = point[2];
		} else if ("46001".equals(operator) || "46006".equals(operator)) {
			key = "vac_custom_code";
			code = point[3];
		} else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
			key = "egame_prop_alias";
			code = point[4];
		} else {
			return null;
		}
		String orderId = "BR" + new SimpleDateFormat("yyMMddHHmm").format(new Date()) + String.format("%06d", ++sequence);
		orders.put(orderId, query);
		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("order_id", orderId);
		answer.put(key, code);
		return new JSONObject(answer).toString();
	}

	private synchronized String sync(Map<String, String> query) {
		if (!orders.containsKey(query.get("order_id"))) {
			return null;
		}
		synced.add(query);
		return "ok";
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = (body == null ? "unknown" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
