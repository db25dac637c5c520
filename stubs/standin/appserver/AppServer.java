/*
 * Stand-in for the app's server (normeria-server and the portal), which can't be had here: a small HTTP server on
 * loopback. It keeps its data in memory, loaded from the JSON files in stubs/standin/appserver/data (each area its
 * own file, merged by top-level key), and computes each answer from the request through the routes each area
 * registers: by action for "<path>/mobiledata" (the action in the query or the posted form), by path prefix for everything else.
 * Standalone: java standin.appserver.AppServer [port]; the app's config points at http://127.0.0.1:18080.
 */
package standin.appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class AppServer {
	public static final int DEFAULT_PORT = 18080;
	public static final String DATA_DIR = "stubs/standin/appserver/data";

	/** One answer: the body text (JSON, HTML ...) or bytes, with its content type and status. */
	public static class Answer {
		public final int status;
		public final String type;
		public final byte[] body;

		public Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Answer json(Object json) {
			return new Answer(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** What a route sees of a request. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> query;
		public final String body;

		Request(String method, String path, Map<String, String> query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** The body as a JSON object (the app posts JSON), or the query/form fields when it is not JSON. */
		public JsonObject json() {
			try {
				JsonElement e = JsonParser.parseString(body);
				if (e.isJsonObject()) {
					return e.getAsJsonObject();
				}
			} catch (RuntimeException e) {
				// not JSON
			}
			JsonObject fields = new JsonObject();
			for (Map.Entry<String, String> entry : parseQuery(body).entrySet()) {
				fields.addProperty(entry.getKey(), entry.getValue());
			}
			for (Map.Entry<String, String> entry : query.entrySet()) {
				fields.addProperty(entry.getKey(), entry.getValue());
			}
			return fields;
		}
	}

	public interface Route {
		Answer answer(Request request, AppServer server) throws Exception;
	}

	private final HttpServer http;
	private final JsonObject data = new JsonObject();
	private final Map<String, Route> actions = new LinkedHashMap<String, Route>();
	private final Map<String, Route> paths = new TreeMap<String, Route>((a, b) -> b.length() != a.length() ? b.length() - a.length() : a.compareTo(b));

	public AppServer(int port) throws IOException {
		loadData(new File(System.getProperty("appserver.data", DATA_DIR)));
		registerAreas();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "appserver");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
	}

	/** Each area of the app adds its routes here. */
	private void registerAreas() {
		LocationRoutes.register(this);
		PluginRoutes.register(this);
		NetRoutes.register(this);
		LoginRoutes.register(this);
		ShellRoutes.register(this);
		TaskMapRoutes.register(this);
		ResourceRoutes.register(this);
	}

	public static AppServer start(int port) throws IOException {
		AppServer server = new AppServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The in-memory data: top-level keys of the data files. Routes read and change it. */
	public synchronized JsonObject data() {
		return data;
	}

	public void action(String name, Route route) {
		actions.put(name, route);
	}

	public void path(String prefix, Route route) {
		paths.put(prefix, route);
	}

	private void loadData(File dir) throws IOException {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
		if (files == null) {
			return;
		}
		for (File file : files) {
			JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : part.entrySet()) {
				data.add(entry.getKey(), entry.getValue());
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			Request request = new Request(exchange.getRequestMethod(), path, query, read(exchange.getRequestBody()));
			String action = query.containsKey("action") ? query.get("action") : parseQuery(request.body).get("action");
			Route route = path.endsWith("/mobiledata") ? actions.get(action) : null;
			if (route == null) {
				for (Map.Entry<String, Route> entry : paths.entrySet()) {
					if (path.startsWith(entry.getKey())) {
						route = entry.getValue();
						break;
					}
				}
			}
			answer = route == null ? new Answer(404, "text/plain", ("no route for " + path).getBytes(StandardCharsets.UTF_8))
					: route.answer(request, this);
		} catch (Exception e) {
			answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", answer.type);
		exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer.body);
		}
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return result;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				result.put(key, value);
			}
		}
		return result;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("app server on http://127.0.0.1:" + server.port());
	}
}
