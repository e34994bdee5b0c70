package com.sylarix.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for the game's servers (the `.example` hosts the code names): the time check, the
 * redeem-code check and the AppChina login check. Clients reach it as their http proxy
 * (http.proxyHost/http.proxyPort), so every request carries its absolute URL.
 */
public final class GameServer {
	/** appid -> secret: the values AnyChannel hands to CCRedeem.init. */
	private static final Map<String, String> SECRETS = Map.of("YOUR_REDEEM_GAME_ID", "YOUR_REDEEM_SECRET_KEY");
	/** Redeem codes -> the info they give. */
	private static final Map<String, String> CODES = Map.of("GIFT100", "100 coins", "GIFT200", "200 coins",
			"USED100", "100 coins");

	private final HttpServer server;
	private final Set<String> usedCodes = new HashSet<>(Set.of("USED100"));
	private final List<String> requests = new ArrayList<>();

	private GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	/** Starts the server and makes it the JVM's http proxy. */
	public static GameServer start() throws IOException {
		GameServer s = new GameServer();
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The absolute URLs received so far. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		synchronized (this) {
			requests.add(uri.toString());
		}
		String host = uri.getHost() == null ? "" : uri.getHost();
		String path = uri.getPath();
		if (host.equals("time.example") && uri.getPort() == 8124 && path.equals("/404")) {
			// The JDK's server sets the Date header (RFC 1123) on every answer.
			send(ex, 404, "text/plain", "not found");
		} else if (host.equals("opadmin.example") && path.equals("/exchangecodeValidation/")) {
			send(ex, 200, "application/json", redeem(query(uri.getRawQuery(), false)));
		} else if (host.equals("login.example") && path.equals("/appchina/verify")
				&& ex.getRequestMethod().equals("POST")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			send(ex, 200, "application/json", login(query(body, true).get("ticket")));
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	/**
	 * The redeem check. The request's sign covers "code,timestamp,canal,appid,uid,status"; an "ok"
	 * answer's sign covers "info,timestamp"; both as CCRedeemInstance makes them. The client sends
	 * status "unused" or "locked" to ask and "used" once it has taken the code.
	 */
	private synchronized String redeem(Map<String, String> q) {
		for (String name : List.of("code", "timestamp", "canal", "appid", "uid", "status", "sign")) {
			if (q.get(name) == null) {
				return "{\"status\":\"param error\"}";
			}
		}
		String secret = SECRETS.get(q.get("appid"));
		String code = q.get("code");
		String timestamp = q.get("timestamp");
		String signed = String.join(",", code, timestamp, q.get("canal"), q.get("appid"), q.get("uid"), q.get("status"));
		if (secret == null || !sign(signed, secret).equals(q.get("sign"))) {
			return "{\"status\":\"sign error\"}";
		}
		if (!CODES.containsKey(code)) {
			return "{\"status\":\"code invalid\"}";
		}
		if (usedCodes.contains(code)) {
			return "{\"status\":\"code used\"}";
		}
		if ("used".equals(q.get("status"))) {
			usedCodes.add(code);
		}
		String info = CODES.get(code);
		return new JSONObject(Map.of("status", "ok", "info", info, "sign", sign(info + "," + timestamp, secret))).toString();
	}

	/** The login check: ticket = "tk_" + N + "_" + the first 8 hex digits of MD5(N). */
	private static String login(String ticket) {
		int cut = ticket == null ? -1 : ticket.lastIndexOf('_');
		if (cut > 3 && ticket.startsWith("tk_")) {
			String uid = ticket.substring(3, cut);
			if (ticket.substring(cut + 1).equals(md5(uid).substring(0, 8))) {
				return new JSONObject(Map.of("status", "ok", "common", new JSONObject(Map.of("uid", uid)))).toString();
			}
		}
		int errorNo = ticket == null || ticket.isEmpty() ? 1 : 2;
		String error = errorNo == 1 ? "ticket missing" : "ticket invalid";
		return new JSONObject(Map.of("status", "fail", "data", new JSONObject(Map.of("error_no", errorNo, "error", error)))).toString();
	}

	/** The redeem protocol's sign: a hash of the text's chars, then MD5 of it with the secret. */
	private static String sign(String text, String secret) {
		long h = 0;
		for (int i = text.length() - 1; i >= 0; i--) {
			h = ((h << 6) & 0xFFFFFFFL) + text.charAt(i) + ((long) text.charAt(i) << 14);
			long x = h & 0xFE00000;
			if (x != 0) {
				h ^= x >> 21;
			}
		}
		return md5(h + secret);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** name=value pairs joined by '&'; form bodies are URL-decoded, the redeem query is taken raw as it was signed. */
	private static Map<String, String> query(String s, boolean decode) {
		Map<String, String> res = new HashMap<>();
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String v = pair.substring(eq + 1);
				res.put(pair.substring(0, eq), decode ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
			}
		}
		return res;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = (body + "\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
