// Stand-in for the game's server, which is not rebuilt here: an HTTP server on loopback that
// checks logins, creates orders and stores uploaded head pictures, each answer computed from the
// request. A request that lacks what it needs, or a refused player's login, gets a non-zero
// status or errno; an unknown path gets 404.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GameServer {

	public static final String LOGIN_PATH = "/bduc/bdlogin";
	public static final String ORDER_PATH = "/sg/creareorder";
	public static final String UPLOAD_PATH = "/head/upload";

	private static final Pattern BOUNDARY = Pattern.compile("boundary=([^;]+)");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

	/** Players whose login check answers iswhite 1. */
	public final Set<String> whiteList = ConcurrentHashMap.newKeySet();
	/** Players whose login check is refused. */
	public final Set<String> refused = ConcurrentHashMap.newKeySet();
	public final List<Map<String, String>> logins = new CopyOnWriteArrayList<>();
	/** Orders by order id. */
	public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
	/** Uploaded pictures, and the fields sent with them, by the data answered. */
	public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	public final Map<String, Map<String, String>> uploads = new ConcurrentHashMap<>();

	private final AtomicInteger orderCount = new AtomicInteger();
	private final HttpServer server;

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String answer = "";
		try {
			Map<String, String> form = parse(exchange);
			switch (exchange.getRequestURI().getPath()) {
			case LOGIN_PATH:
				answer = login(form);
				break;
			case ORDER_PATH:
				answer = order(form);
				break;
			case UPLOAD_PATH:
				answer = upload(form);
				break;
			default:
				code = 404;
			}
		} catch (Exception e) {
			code = 500;
			answer = e.toString();
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private String login(Map<String, String> form) throws Exception {
		String userid = field(form, "userid");
		if (userid.isEmpty() || field(form, "token").isEmpty() || refused.contains(userid)) {
			return new JSONObject().put("status", 1).put("iswhite", 0).toString();
		}
		logins.add(form);
		return new JSONObject().put("status", 0).put("iswhite", whiteList.contains(userid) ? 1 : 0).toString();
	}

	private String order(Map<String, String> form) throws Exception {
		String uid = field(form, "uid"), serverid = field(form, "serverid");
		if (uid.isEmpty() || serverid.isEmpty() || field(form, "giftid").isEmpty() || field(form, "paytype").isEmpty()) {
			return new JSONObject().put("errno", 1).put("errmsg", "uid, serverid, giftid and paytype are needed").toString();
		}
		String orderid = serverid + "-" + uid + "-" + orderCount.incrementAndGet();
		orders.put(orderid, form);
		return new JSONObject().put("errno", 0).put("errmsg", "").put("orderid", orderid).toString();
	}

	private String upload(Map<String, String> form) throws Exception {
		String file = form.remove("file"), uid = field(form, "uid"), serverid = field(form, "serverid");
		if (file == null || file.isEmpty() || uid.isEmpty() || serverid.isEmpty()) {
			return new JSONObject().put("errno", 1).put("errmsg", "file, uid and serverid are needed").toString();
		}
		String data = "head/" + serverid + "/" + uid + ".png";
		pictures.put(data, file.getBytes(StandardCharsets.ISO_8859_1));
		uploads.put(data, form);
		return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data).toString();
	}

	private static String field(Map<String, String> form, String name) {
		String value = form.get(name);
		return value == null ? "" : value;
	}

	/**
	 * Reads a url-encoded or multipart form. A file part's bytes are kept one char each
	 * (ISO-8859-1); text is UTF-8.
	 */
	private static Map<String, String> parse(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> form = new HashMap<>();
		Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/form-data") && boundary.find()) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
				int start = part.indexOf("\r\n\r\n");
				String head = start < 0 ? "" : part.substring(0, start);
				Matcher name = NAME.matcher(head);
				if (name.find()) {
					String value = part.substring(start + 4, part.length() - 2);
					form.put(name.group(1), head.contains("filename=") ? value
							: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return form;
	}
}
