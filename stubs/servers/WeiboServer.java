/*
 * Stand-in for the Weibo API server, on loopback, answering in JSON from the users it is given:
 * users/show, friendships/friends/bilateral, statuses/update, messages/invite and the token revoke.
 * An unknown or revoked token, or an unknown uid, gets an error JSON with a 4xx status.
 * Users file: one user a line, "uid token screen_name [friend_uid,friend_uid,...]".
 * Run: java stubs/servers/WeiboServer.java PORT USERS_FILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class WeiboServer {
	private final Map<String, String[]> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final HttpServer server;
	private int statuses = 0;

	public WeiboServer(int port, List<String> lines) throws IOException {
		for (String line : lines) {
			String[] user = (line.trim() + " ").split("\\s+", 4);
			if (user.length == 4) {
				users.put(user[0], user);
				tokens.put(user[1], user[0]);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new WeiboServer(Integer.parseInt(args[0]), Files.readAllLines(Path.of(args[1])));
		System.out.println("WeiboServer on http://127.0.0.1:" + args[0]);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		String me = tokens.get(params.get("access_token"));
		String uid = params.get("uid");
		int status = 200;
		String json;
		if (me == null) {
			status = 401;
			json = error(21332, "invalid_access_token", path);
		} else if (path.equals("/2/statuses/update.json")) {
			// Returns only id, text and user, where a status from the Weibo API carries many more
			// fields.
			json = "{\"id\":" + ++statuses + ",\"text\":" + quote(params.get("status")) + ",\"user\":" + user(me) + "}";
		} else if (path.equals("/oauth2/revokeoauth2")) {
			tokens.remove(params.get("access_token"));
			json = "{\"result\":\"true\"}";
		} else if (!users.containsKey(uid)) {
			status = 400;
			json = error(20003, "User does not exist: " + uid, path);
		} else if (path.equals("/2/users/show.json")) {
			json = user(uid);
		} else if (path.equals("/2/friendships/friends/bilateral.json")) {
			StringJoiner friends = new StringJoiner(",");
			int count = 0;
			for (String friend : friendsOf(uid)) {
				if (users.containsKey(friend) && friendsOf(friend).contains(uid)) {
					friends.add(user(friend));
					count++;
				}
			}
			json = "{\"users\":[" + friends + "],\"total_number\":" + count + "}";
		} else if (path.equals("/2/messages/invite.json")) {
			json = "{\"sender\":" + user(me) + ",\"recipient\":" + user(uid) + ",\"data\":" + quote(params.get("data")) + "}";
		} else {
			status = 404;
			json = error(10014, "unknown api", path);
		}
		byte[] answer = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	private List<String> friendsOf(String uid) {
		return List.of(users.get(uid)[3].trim().split(","));
	}

	/**
	 * Gives id as a JSON string with only screen_name besides, whereas the Weibo API gives id as a
	 * number, along with idstr and many more fields.
	 */
	private String user(String uid) {
		return "{\"id\":" + quote(uid) + ",\"screen_name\":" + quote(users.get(uid)[2]) + "}";
	}

	private static String error(int code, String message, String path) {
		return "{\"error\":" + quote(message) + ",\"error_code\":" + code + ",\"request\":" + quote(path) + "}";
	}

	private static String quote(String text) {
		return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}
}
