/*
 * App server routes of the template shell (stand-in, see AppServer): the client version (action ClientVersion), the
 * resource version list (/normeria-server/res.version: a JSON object resource path -> MD5 of the file, computed from
 * the files) and the resource files themselves (/normeria-server/<path>), all from the "shell" entry of
 * data/shell.json and the resource directory it names (data/shell/: the pages and the page-side bridge script).
 */
package standin.appserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShellRoutes {
	static final String CONTEXT = "/normeria-server/";

	public static void register(AppServer server) {
		server.action("ClientVersion", (request, s) -> {
			JsonObject shell = s.data().getAsJsonObject("shell");
			JsonObject answer = new JsonObject();
			for (String key : new String[] { "clientVersion", "androidVersion", "updateUrl" }) {
				if (shell.has(key)) {
					answer.add(key, shell.get(key));
				}
			}
			return AppServer.Answer.json(answer);
		});
		server.path(CONTEXT + "res.version", (request, s) -> AppServer.Answer.json(versions(resDir(s))));
		File[] entries = resDir(server).listFiles();
		if (entries != null) {
			for (File entry : entries) {
				server.path(CONTEXT + entry.getName() + (entry.isDirectory() ? "/" : ""),
						(request, s) -> file(resDir(s), request.path.substring(CONTEXT.length())));
			}
		}
	}

	private static File resDir(AppServer server) {
		String dir = server.data().getAsJsonObject("shell").get("resDir").getAsString();
		return new File(System.getProperty("appserver.data", AppServer.DATA_DIR), dir);
	}

	private static JsonObject versions(File dir) throws Exception {
		List<String> paths = new ArrayList<String>();
		list(dir, "", paths);
		Collections.sort(paths);
		JsonObject versions = new JsonObject();
		for (String path : paths) {
			byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(dir, path).toPath()));
			versions.addProperty(path, String.format("%032x", new BigInteger(1, digest)));
		}
		return versions;
	}

	private static void list(File dir, String prefix, List<String> paths) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				list(file, prefix + file.getName() + "/", paths);
			} else {
				paths.add(prefix + file.getName());
			}
		}
	}

	private static AppServer.Answer file(File dir, String path) throws IOException {
		File file = new File(dir, path).getCanonicalFile();
		if (!file.toPath().startsWith(dir.getCanonicalFile().toPath()) || !file.isFile()) {
			return new AppServer.Answer(404, "text/plain", ("no resource " + path).getBytes(StandardCharsets.UTF_8));
		}
		String type = path.endsWith(".html") ? "text/html; charset=UTF-8"
				: path.endsWith(".js") ? "application/javascript; charset=UTF-8" : "application/octet-stream";
		return new AppServer.Answer(200, type, Files.readAllBytes(file.toPath()));
	}
}
