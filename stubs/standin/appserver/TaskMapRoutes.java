/*
 * Stand-in for the app server's part behind the task map (CommonTaskActivity) and the nearby-customer map
 * (NearMarketingActivity): publicManger.* (tasks, area points, child tasks, filter config), the portal's near-user
 * calls under /portalSpring/appInterface/, the broadband areas of the filter config's layers (through
 * ResourceRoutes' appinterface.queryResourcesPointListNew), the pages those screens open (common.open*) and the
 * marker icons. Answers are computed from data/taskmap.json: the staff, the chosen tasks, the map centre and the
 * filter parameters of each request narrow what comes back.
 */
package standin.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class TaskMapRoutes {

	private static final String ICON_PATH = "/taskmap/icon/";

	private TaskMapRoutes() {
	}

	public static void register(AppServer server) {
		server.action("publicManger.getTaskList", TaskMapRoutes::commonTaskList);
		server.action("publicManger.getRepeatList", TaskMapRoutes::taskPoints);
		server.action("publicManger.getRepeatDetail", TaskMapRoutes::childTasks);
		server.action("publicManger.getFilterConfig", TaskMapRoutes::filterConfig);
		server.path("/portalSpring/appInterface/queryTaskInfoList", TaskMapRoutes::nearTaskList);
		server.path("/portalSpring/appInterface/getNearUserList", TaskMapRoutes::nearUsers);
		server.path("/portalSpring/appInterface/getNearUserDetail", TaskMapRoutes::nearUserDetail);
		server.action("common.openTask", TaskMapRoutes::taskPage);
		server.action("common.openUserList", TaskMapRoutes::userListPage);
		server.action("common.openUserDetail", TaskMapRoutes::userDetailPage);
		server.path(ICON_PATH, TaskMapRoutes::icon);
	}

	// ---- publicManger.*: the task map ----

	/** Tasks of the staff member and task type, with counts of their points and child tasks. */
	static AppServer.Answer commonTaskList(AppServer.Request request, AppServer server) {
		String staffId = param(request, "staffId");
		String type = param(request, "type");
		if (staffId.isEmpty()) {
			return fail("缺少员工编号");
		}
		JsonObject data = server.data();
		JsonArray list = new JsonArray();
		for (JsonObject task : objects(data, "taskmapCommonTasks")) {
			if (!str(task, "type").equals(type) || !contains(task.getAsJsonArray("staffIds"), staffId)) {
				continue;
			}
			int points = 0;
			for (JsonObject point : objects(data, "taskmapPoints")) {
				if (str(point, "taskId").equals(str(task, "taskId"))) {
					points++;
				}
			}
			int children = 0;
			for (JsonObject child : objects(data, "taskmapChildTasks")) {
				if (str(child, "taskId").equals(str(task, "taskId"))) {
					children++;
				}
			}
			JsonObject item = new JsonObject();
			item.addProperty("taskId", str(task, "taskId"));
			item.addProperty("taskName", str(task, "taskName"));
			item.addProperty("startTime", str(task, "startTime"));
			item.addProperty("endTime", str(task, "endTime"));
			item.addProperty("areaId", str(task, "areaId"));
			item.addProperty("imgUrl", iconUrl(server, str(task, "icon")));
			item.addProperty("operUrl", pageUrl(server, "common.openTask", "taskId=" + str(task, "taskId")));
			JsonArray content = new JsonArray();
			content.add(content("区域点：", String.valueOf(points), "0"));
			content.add(content("子任务：", String.valueOf(children), "1"));
			item.add("contentlist", content);
			list.add(item);
		}
		JsonObject answer = new JsonObject();
		JsonElement chooseType = data.getAsJsonObject("taskmapChooseType").get(type);
		answer.addProperty("chooseType", chooseType == null ? "1" : chooseType.getAsString());
		answer.add("list", list);
		return ok(answer);
	}

	/**
	 * Points of the chosen tasks (";"-separated) within the radius of lat/lon; type "2" also keeps only the
	 * chosen areas. Each point counts its child tasks.
	 */
	static AppServer.Answer taskPoints(AppServer.Request request, AppServer server) {
		Set<String> taskIds = split(param(request, "taskId"), ";");
		if (taskIds.isEmpty()) {
			return fail("请选择任务");
		}
		double lat = number(param(request, "lat"));
		double lon = number(param(request, "lon"));
		Set<String> areaIds = "2".equals(param(request, "type")) ? split(param(request, "areaId"), ";") : null;
		JsonObject data = server.data();
		double radius = data.get("taskmapRadiusMetres").getAsDouble();
		JsonArray list = new JsonArray();
		for (JsonObject point : objects(data, "taskmapPoints")) {
			if (!taskIds.contains(str(point, "taskId")) || (areaIds != null && !areaIds.contains(str(point, "areaId")))
					|| metres(lat, lon, point.get("lat").getAsDouble(), point.get("lon").getAsDouble()) > radius) {
				continue;
			}
			int count = 0;
			for (JsonObject child : objects(data, "taskmapChildTasks")) {
				if (str(child, "taskId").equals(str(point, "taskId")) && str(child, "addrId").equals(str(point, "addrId"))) {
					count++;
				}
			}
			JsonObject item = new JsonObject();
			item.addProperty("count", String.valueOf(count));
			item.addProperty("taskId", str(point, "taskId"));
			item.addProperty("addr_id", str(point, "addrId"));
			item.addProperty("lat", point.get("lat").getAsString());
			item.addProperty("lon", point.get("lon").getAsString());
			item.addProperty("iconUrl", iconUrl(server, str(point, "icon")));
			item.addProperty("iconUrl2", iconUrl(server, str(point, "clickedIcon")));
			item.addProperty("numColor", "#FFFFFF");
			item.addProperty("iconWith", "30");
			item.addProperty("numSize", "12");
			list.add(item);
		}
		JsonObject answer = new JsonObject();
		answer.add("list", list);
		return ok(answer);
	}

	/**
	 * Child tasks of one point, whose name contains taskName; for type "1" the filter parameters (minArpu,
	 * maxArpu, userType) narrow them too. Paged by pageNum (from 1) and pageSize.
	 */
	static AppServer.Answer childTasks(AppServer.Request request, AppServer server) {
		String taskId = param(request, "taskId");
		String addrId = param(request, "addr_id");
		String name = param(request, "taskName");
		boolean filtered = "1".equals(param(request, "type"));
		int pageNum = Math.max(1, (int) number(request.query.getOrDefault("pageNum", "1")));
		int pageSize = Math.max(1, (int) number(request.query.getOrDefault("pageSize", "100")));
		JsonObject data = server.data();
		JsonArray matches = new JsonArray();
		for (JsonObject child : objects(data, "taskmapChildTasks")) {
			if (!str(child, "taskId").equals(taskId) || !str(child, "addrId").equals(addrId)
					|| !str(child, "taskName").contains(name)
					|| (filtered && !passes(request, child.get("arpu").getAsDouble(), str(child, "userType")))) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("taskId", str(child, "childId"));
			item.addProperty("taskName", str(child, "taskName"));
			item.addProperty("taskType", str(child, "taskType"));
			item.addProperty("taskValue", str(child, "taskValue"));
			item.addProperty("operUrl", pageUrl(server, "common.openTask", "taskId=" + taskId + "&childId=" + str(child, "childId")));
			JsonArray content = new JsonArray();
			content.add(content("ARPU：", child.get("arpu").getAsString(), "0"));
			content.add(content("用户类型：", userTypeName(data, str(child, "userType")), "0"));
			item.add("contentlist", content);
			matches.add(item);
		}
		JsonArray list = new JsonArray();
		for (int i = (pageNum - 1) * pageSize; i < matches.size() && i < pageNum * pageSize; i++) {
			list.add(matches.get(i));
		}
		JsonObject answer = new JsonObject();
		answer.add("list", list);
		return ok(answer);
	}

	static AppServer.Answer filterConfig(AppServer.Request request, AppServer server) {
		JsonObject answer = new JsonObject();
		answer.add("list", server.data().getAsJsonArray("taskmapFilterConfig").deepCopy());
		return ok(answer);
	}

	/**
	 * The broadband areas of the chosen layers (LAYER_IDS, ","-separated) that have a corner within the radius of
	 * LAT/LON, each with its outline as a JSON string; "distance" is the radius in kilometres. ResourceRoutes, which
	 * answers appinterface.queryResourcesPointListNew, hands over the layers the resource map doesn't know.
	 */
	static AppServer.Answer broadbandAreas(AppServer.Request request, AppServer server) {
		Set<String> layerIds = split(param(request, "LAYER_IDS"), ",");
		if (layerIds.isEmpty()) {
			return fail("缺少图层");
		}
		double lat = number(param(request, "LAT"));
		double lon = number(param(request, "LON"));
		JsonObject data = server.data();
		double radius = data.get("taskmapRadiusMetres").getAsDouble();
		JsonArray layers = new JsonArray();
		for (String layerId : layerIds) {
			JsonArray areas = new JsonArray();
			for (JsonObject area : objects(data, "taskmapBroadbandAreas")) {
				if (!str(area, "layerId").equals(layerId)) {
					continue;
				}
				JsonArray outline = new JsonArray();
				boolean near = false;
				for (JsonElement corner : area.getAsJsonArray("polygon")) {
					double cornerLat = corner.getAsJsonArray().get(0).getAsDouble();
					double cornerLng = corner.getAsJsonArray().get(1).getAsDouble();
					near |= metres(lat, lon, cornerLat, cornerLng) <= radius;
					JsonObject point = new JsonObject();
					point.addProperty("lat", String.valueOf(cornerLat));
					point.addProperty("lng", String.valueOf(cornerLng));
					outline.add(point);
				}
				if (near) {
					JsonObject item = new JsonObject();
					item.addProperty("county_NAME", str(area, "countyName"));
					item.addProperty("area_ID", str(area, "areaId"));
					item.addProperty("area_NAME", str(area, "areaName"));
					item.addProperty("area_JSON", outline.toString());
					areas.add(item);
				}
			}
			JsonObject layer = new JsonObject();
			layer.addProperty("LAYER_ID", layerId);
			layer.add("DATA", areas);
			layers.add(layer);
		}
		JsonObject answer = status("OK", "0", "");
		answer.addProperty("distance", String.valueOf(radius / 1000));
		answer.add("LIST", layers);
		return AppServer.Answer.json(answer);
	}

	// ---- /portalSpring/appInterface/*: the nearby-customer map ----

	/** Marketing tasks of the staff member, each with the number of its users. */
	static AppServer.Answer nearTaskList(AppServer.Request request, AppServer server) {
		String staffId = param(request, "staffId");
		if (staffId.isEmpty()) {
			return fail("缺少员工编号");
		}
		JsonObject data = server.data();
		JsonArray list = new JsonArray();
		for (JsonObject task : objects(data, "taskmapNearTasks")) {
			if (!contains(task.getAsJsonArray("staffIds"), staffId)) {
				continue;
			}
			int users = 0;
			for (JsonObject user : objects(data, "taskmapNearUsers")) {
				if (str(user, "taskId").equals(str(task, "taskId"))) {
					users++;
				}
			}
			JsonObject item = new JsonObject();
			item.addProperty("taskId", str(task, "taskId"));
			item.addProperty("taskName", str(task, "taskName"));
			item.addProperty("taskType", str(task, "taskType"));
			item.addProperty("startTime", str(task, "startTime"));
			item.addProperty("endTime", str(task, "endTime"));
			item.addProperty("userNum", String.valueOf(users));
			item.addProperty("imgUrl", iconUrl(server, str(task, "icon")));
			item.addProperty("operUrl", "");
			item.addProperty("areaId", "");
			JsonArray content = new JsonArray();
			content.add(content("目标用户：", String.valueOf(users), "0"));
			item.add("contentlist", content);
			list.add(item);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("chooseType", "1");
		answer.add("list", list);
		return ok(answer);
	}

	/**
	 * Users of the chosen tasks (","-separated) within the radius of lat/lon, narrowed by the filter parameters.
	 */
	static AppServer.Answer nearUsers(AppServer.Request request, AppServer server) {
		Set<String> taskIds = split(param(request, "taskId"), ",");
		if (param(request, "staffId").isEmpty() || taskIds.isEmpty()) {
			return fail("缺少员工编号或任务");
		}
		double lat = number(param(request, "lat"));
		double lon = number(param(request, "lon"));
		JsonObject data = server.data();
		double radius = data.get("taskmapRadiusMetres").getAsDouble();
		JsonArray list = new JsonArray();
		for (JsonObject user : objects(data, "taskmapNearUsers")) {
			if (!taskIds.contains(str(user, "taskId"))
					|| metres(lat, lon, user.get("lat").getAsDouble(), user.get("lon").getAsDouble()) > radius
					|| !passes(request, user.get("arpu").getAsDouble(), str(user, "userType"))) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("seqUserId", str(user, "seqUserId"));
			item.addProperty("userType", str(user, "userType"));
			item.addProperty("userName", str(user, "userName"));
			item.addProperty("lat", user.get("lat").getAsString());
			item.addProperty("lon", user.get("lon").getAsString());
			item.addProperty("iconUrl", iconUrl(server, str(user, "icon")));
			item.addProperty("iconUrl2", iconUrl(server, "user-red"));
			list.add(item);
		}
		JsonObject answer = new JsonObject();
		answer.add("list", list);
		return ok(answer);
	}

	/** One user, with the name of the user type and of the user's task. */
	static AppServer.Answer nearUserDetail(AppServer.Request request, AppServer server) {
		JsonObject data = server.data();
		JsonObject user = find(data, "taskmapNearUsers", "seqUserId", param(request, "seqUserId"));
		if (user == null) {
			return fail("用户不存在");
		}
		JsonObject task = find(data, "taskmapNearTasks", "taskId", str(user, "taskId"));
		JsonObject info = new JsonObject();
		info.addProperty("seqUserId", str(user, "seqUserId"));
		info.addProperty("userType", userTypeName(data, str(user, "userType")));
		info.addProperty("userName", str(user, "userName"));
		info.addProperty("phone", str(user, "phone"));
		info.addProperty("sex", str(user, "sex"));
		info.addProperty("age", str(user, "age"));
		info.addProperty("taskId", str(user, "taskId"));
		info.addProperty("taskName", task == null ? "" : str(task, "taskName"));
		info.addProperty("arpu", user.get("arpu").getAsString());
		info.addProperty("productName", str(user, "productName"));
		JsonObject answer = new JsonObject();
		answer.add("userInfo", info);
		return ok(answer);
	}

	// ---- pages the screens open ----

	static AppServer.Answer taskPage(AppServer.Request request, AppServer server) {
		JsonObject data = server.data();
		JsonObject task = find(data, "taskmapCommonTasks", "taskId", param(request, "taskId"));
		JsonObject child = find(data, "taskmapChildTasks", "childId", param(request, "childId"));
		if (task == null) {
			return page(404, "任务不存在", "");
		}
		String body = "<p>" + str(task, "startTime") + "~" + str(task, "endTime") + "</p>";
		if (child != null) {
			body += "<p>" + str(child, "taskName") + " " + str(child, "taskType") + " " + str(child, "taskValue") + "</p>";
		}
		return page(200, str(task, "taskName"), body);
	}

	static AppServer.Answer userListPage(AppServer.Request request, AppServer server) {
		JsonObject data = server.data();
		JsonObject task = find(data, "taskmapNearTasks", "taskId", param(request, "taskId"));
		if (task == null || !contains(task.getAsJsonArray("staffIds"), param(request, "staffId"))) {
			return page(404, "任务不存在", "");
		}
		StringBuilder body = new StringBuilder("<ul>");
		for (JsonObject user : objects(data, "taskmapNearUsers")) {
			if (str(user, "taskId").equals(str(task, "taskId"))) {
				body.append("<li>").append(str(user, "userName")).append(' ').append(str(user, "phone")).append("</li>");
			}
		}
		return page(200, str(task, "taskName"), body.append("</ul>").toString());
	}

	static AppServer.Answer userDetailPage(AppServer.Request request, AppServer server) {
		JsonObject data = server.data();
		JsonObject user = find(data, "taskmapNearUsers", "seqUserId", param(request, "seqUserId"));
		JsonObject task = user == null ? null : find(data, "taskmapNearTasks", "taskId", str(user, "taskId"));
		if (task == null || !contains(task.getAsJsonArray("staffIds"), param(request, "staffId"))) {
			return page(404, "用户不存在", "");
		}
		return page(200, str(user, "userName"), "<p>" + str(user, "phone") + "</p><p>"
				+ userTypeName(data, str(user, "userType")) + "</p><p>" + str(task, "taskName") + "</p>");
	}

	/** A solid square PNG whose colour is the last word of its name (user-blue.png, point-red.png ...). */
	static AppServer.Answer icon(AppServer.Request request, AppServer server) throws IOException {
		String name = request.path.substring(ICON_PATH.length()).replace(".png", "");
		int rgb;
		switch (name.substring(name.lastIndexOf('-') + 1)) {
		case "red":
			rgb = 0xE6553A;
			break;
		case "green":
			rgb = 0x3AB05E;
			break;
		case "orange":
			rgb = 0xF0B429;
			break;
		default:
			rgb = 0x2B7BF0;
			break;
		}
		return new AppServer.Answer(200, "image/png", png(24, 24, rgb));
	}

	// ---- helpers ----

	/** The filter parameters: minArpu/maxArpu bound the ARPU, userType lists the allowed types; empty ones pass. */
	private static boolean passes(AppServer.Request request, double arpu, String userType) {
		String min = param(request, "minArpu");
		String max = param(request, "maxArpu");
		Set<String> types = split(param(request, "userType"), ",");
		return (min.isEmpty() || arpu >= number(min)) && (max.isEmpty() || arpu <= number(max))
				&& (types.isEmpty() || types.contains(userType));
	}

	private static String userTypeName(JsonObject data, String code) {
		for (JsonObject option : objects(data, "taskmapFilterConfig")) {
			if (option.has("keyMap") && "userType".equals(option.getAsJsonArray("paramsCode").get(0).getAsString())) {
				for (JsonElement entry : option.getAsJsonArray("keyMap")) {
					if (code.equals(str(entry.getAsJsonObject(), "VALUE"))) {
						return str(entry.getAsJsonObject(), "NAME");
					}
				}
			}
		}
		return code;
	}

	private static String param(AppServer.Request request, String name) {
		String value = request.query.get(name);
		return value == null ? "" : value.trim();
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Set<String> split(String text, String separator) {
		Set<String> parts = new HashSet<String>(Arrays.asList(text.split(separator)));
		parts.remove("");
		return parts;
	}

	private static Iterable<JsonObject> objects(JsonObject data, String key) {
		java.util.List<JsonObject> list = new java.util.ArrayList<JsonObject>();
		for (JsonElement element : data.getAsJsonArray(key)) {
			list.add(element.getAsJsonObject());
		}
		return list;
	}

	private static JsonObject find(JsonObject data, String key, String field, String value) {
		for (JsonObject object : objects(data, key)) {
			if (str(object, field).equals(value)) {
				return object;
			}
		}
		return null;
	}

	private static boolean contains(JsonArray array, String value) {
		for (JsonElement element : array) {
			if (element.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static String str(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static JsonObject content(String title, String num, String type) {
		JsonObject item = new JsonObject();
		item.addProperty("title", title);
		item.addProperty("num", num);
		item.addProperty("type", type);
		return item;
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static String iconUrl(AppServer server, String name) {
		return "http://127.0.0.1:" + server.port() + ICON_PATH + name + ".png";
	}

	private static String pageUrl(AppServer server, String action, String query) {
		return "http://127.0.0.1:" + server.port() + "/portal-server/mobiledata?action=" + action + "&" + query;
	}

	private static JsonObject status(String info, String code, String desc) {
		JsonObject answer = new JsonObject();
		answer.addProperty("X_RESULTINFO", info);
		answer.addProperty("X_RESULTCODE", code);
		answer.addProperty("DESC", desc);
		return answer;
	}

	private static AppServer.Answer ok(JsonObject data) {
		JsonObject answer = status("OK", "0", "");
		answer.add("DATA", data);
		return AppServer.Answer.json(answer);
	}

	private static AppServer.Answer fail(String desc) {
		JsonObject answer = status("FAIL", "-1", desc);
		answer.add("DATA", new JsonObject());
		return AppServer.Answer.json(answer);
	}

	private static AppServer.Answer page(int status, String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
		return new AppServer.Answer(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] png(int width, int height, int rgb) throws IOException {
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0;
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, height);
		header[8] = 8;
		header[9] = 2;
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", compressed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] length = new byte[4];
		putInt(length, 0, data.length);
		out.write(length);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		byte[] sum = new byte[4];
		putInt(sum, 0, (int) crc.getValue());
		out.write(sum);
	}

	private static void putInt(byte[] bytes, int offset, int value) {
		bytes[offset] = (byte) (value >>> 24);
		bytes[offset + 1] = (byte) (value >>> 16);
		bytes[offset + 2] = (byte) (value >>> 8);
		bytes[offset + 3] = (byte) value;
	}
}
