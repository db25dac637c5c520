/*
 * Stand-in for the app server's answers to the page plugins' network calls (MobileNetWork, DownloadFile, ImageCache):
 * data requests that post "action" and "data" as form fields to <path>/mobiledata, the servlet download (an action
 * answering with a file's bytes) and upload (multipart with the action in the query), plain GETs of notices, files and
 * images. Data: the "net" key of data/net.json (notices, files, images); uploaded files are kept in memory and can be
 * downloaded again.
 */
package standin.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

public final class NetRoutes {
	private NetRoutes() {
	}

	public static void register(AppServer server) {
		server.path("/normeria-server/mobiledata", NetRoutes::bodyAction);
		server.action("UploadNetFiles", NetRoutes::upload);
		server.action("uploadFile", NetRoutes::upload);
		server.path("/normeria-server/notice", NetRoutes::notice);
		server.path("/normeria-server/files/", (request, s) -> file(s, request.path.substring("/normeria-server/files/".length())));
		server.path("/normeria-server/img/", NetRoutes::image);
	}

	private static JsonObject net(AppServer server) {
		return server.data().getAsJsonObject("net");
	}

	private static JsonObject result(String code, String info) {
		JsonObject result = new JsonObject();
		result.addProperty("X_RESULTCODE", code);
		result.addProperty("X_RESULTINFO", info);
		return result;
	}

	private static JsonObject data(Map<String, String> fields) {
		String data = fields.get("data");
		return data == null || data.isEmpty() ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
	}

	/** Data requests post the action in the form body; the answer depends on it and on the posted data. */
	private static AppServer.Answer bodyAction(AppServer.Request request, AppServer server) {
		Map<String, String> fields = AppServer.parseQuery(request.body);
		fields.putAll(request.query);
		String action = fields.get("action");
		JsonObject data = data(fields);
		if ("QueryNotices".equals(action)) {
			JsonArray found = new JsonArray();
			for (JsonElement e : net(server).getAsJsonArray("notices")) {
				JsonObject notice = e.getAsJsonObject();
				if (matches(notice, data, "AREA") && matches(notice, data, "STATE")) {
					found.add(notice);
				}
			}
			JsonObject result = result("0", "ok");
			result.addProperty("COUNT", found.size());
			result.add("NOTICES", found);
			return AppServer.Answer.json(result);
		}
		if ("DownloadNetFile".equals(action)) {
			return file(server, data.has("NAME") ? data.get("NAME").getAsString() : "");
		}
		return AppServer.Answer.json(result("-1", "unknown action: " + action));
	}

	private static boolean matches(JsonObject row, JsonObject filter, String key) {
		return !filter.has(key) || filter.get(key).getAsString().equals(row.get(key).getAsString());
	}

	/** Multipart upload: each part with a file name is kept under that name. */
	private static AppServer.Answer upload(AppServer.Request request, AppServer server) {
		String body = request.body;
		String boundary = body.substring(0, body.indexOf("\r\n"));
		JsonArray saved = new JsonArray();
		String count = null;
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, part.length() - 2);
			int nameAt = head.indexOf("filename=\"");
			if (nameAt >= 0) {
				String fileName = head.substring(nameAt + 10, head.indexOf('"', nameAt + 10));
				synchronized (server) {
					net(server).getAsJsonObject("files").addProperty(fileName, content);
				}
				JsonObject file = new JsonObject();
				file.addProperty("NAME", fileName);
				file.addProperty("SIZE", content.getBytes(StandardCharsets.UTF_8).length);
				saved.add(file);
			} else if (head.contains("name=\"UPLOAD_FILE_COUNT\"")) {
				count = content;
			}
		}
		if (count == null || Integer.parseInt(count) != saved.size()) {
			return AppServer.Answer.json(result("-1", "file count " + count + " but " + saved.size() + " files"));
		}
		JsonObject result = result("0", "ok");
		result.add("FILES", saved);
		return AppServer.Answer.json(result);
	}

	/** GET notice?ID=..: the notice with that id. */
	private static AppServer.Answer notice(AppServer.Request request, AppServer server) {
		for (JsonElement e : net(server).getAsJsonArray("notices")) {
			if (e.getAsJsonObject().get("ID").getAsString().equals(request.query.get("ID"))) {
				return AppServer.Answer.json(e);
			}
		}
		return new AppServer.Answer(404, "text/plain", ("no notice " + request.query.get("ID")).getBytes(StandardCharsets.UTF_8));
	}

	private static AppServer.Answer file(AppServer server, String name) {
		JsonElement content;
		synchronized (server) {
			content = net(server).getAsJsonObject("files").get(name);
		}
		if (content == null) {
			return new AppServer.Answer(404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
		}
		return new AppServer.Answer(200, "application/octet-stream", content.getAsString().getBytes(StandardCharsets.UTF_8));
	}

	/** img/<name>: a PNG of the size and colour the data gives for that name. */
	private static AppServer.Answer image(AppServer.Request request, AppServer server) throws Exception {
		String name = request.path.substring("/normeria-server/img/".length());
		JsonObject spec = net(server).getAsJsonObject("images").getAsJsonObject(name);
		if (spec == null) {
			return new AppServer.Answer(404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
		}
		BufferedImage image = new BufferedImage(spec.get("width").getAsInt(), spec.get("height").getAsInt(), BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(spec.get("color").getAsString()).getRGB();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new AppServer.Answer(200, "image/png", png.toByteArray());
	}
}
