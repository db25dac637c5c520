/*
 * Part of the app server stand-in: the plugin server ("<plugin manager url>/wlwdata") that lists the dynamic plugins
 * of data/plugins.json and hands out their APKs, and the download of native apps' APKs ("<path>/apps/<name>.apk").
 * The APKs are the files under data/files.
 */
package standin.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class PluginRoutes {
	private PluginRoutes() {
	}

	static void register(AppServer server) {
		server.path("/normeria-server/wlwdata", PluginRoutes::pluginServer);
		server.path("/normeria-server/apps/", (request, s) -> file("apps/" + request.path.substring(request.path.lastIndexOf('/') + 1)));
	}

	private static AppServer.Answer pluginServer(AppServer.Request request, AppServer server) throws Exception {
		JsonObject fields = request.json();
		String action = fields.has("action") ? fields.get("action").getAsString() : "";
		if ("PluginManagerBean.getAndroidPlugin".equals(action)) {
			JsonObject answer = new JsonObject();
			answer.addProperty("X_RESULTCODE", "0");
			JsonElement plugins = server.data().get("plugins");
			answer.add("pluginList", plugins == null ? new JsonArray() : plugins);
			return AppServer.Answer.json(answer);
		}
		if ("PluginManagerBean.download".equals(action)) {
			JsonObject data = JsonParser.parseString(fields.get("data").getAsString()).getAsJsonObject();
			return file(data.get("FILE_PATH").getAsString());
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("X_RESULTCODE", "-1");
		answer.addProperty("X_RESULTINFO", "unknown action " + action);
		return AppServer.Answer.json(answer);
	}

	private static AppServer.Answer file(String relativePath) throws Exception {
		File root = new File(System.getProperty("appserver.data", AppServer.DATA_DIR), "files");
		File file = new File(root, relativePath);
		if (!file.isFile()) {
			return new AppServer.Answer(404, "text/plain", ("no file " + relativePath).getBytes(StandardCharsets.UTF_8));
		}
		return new AppServer.Answer(200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
	}
}
