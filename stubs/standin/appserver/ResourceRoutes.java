/*
 * Stand-in for the app server's resource map and resource-info-collection services (part of AppServer): the map
 * layer menu (appinterface.queryMapLayerCfg), the points and areas of the chosen layers around a centre
 * (appinterface.queryResourcesPointListNew), an area's figures (appinterface.queryResourcesPointDetailNew) and its
 * counts by kind (appinterface.queryAreaInfoGroup); the collection tasks of a staff member (taskManage.getTaskList),
 * the points of chosen tasks (taskManage.getTaskChild), the pages those open, and the marker icons. Answers are
 * computed from the request and data/resources.json (keys resourceMap and infoCollect); point lists of layers the
 * resource map doesn't know go to TaskMapRoutes.
 */
package standin.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class ResourceRoutes {
	static final String ICON_PATH = "/normeria-server/resmap/icon/";

	private ResourceRoutes() {
	}

	public static void register(AppServer server) {
		server.action("appinterface.queryMapLayerCfg", (request, s) -> menu(s.data().getAsJsonObject("resourceMap"), request.query));
		// The nearby-customer map asks the same action for its broadband layers, which TaskMapRoutes keeps.
		server.action("appinterface.queryResourcesPointListNew", (request, s) -> knowsLayers(s.data().getAsJsonObject("resourceMap"),
				request.query) ? pointList(s.data().getAsJsonObject("resourceMap"), request.query) : TaskMapRoutes.broadbandAreas(request, s));
		server.action("appinterface.queryResourcesPointDetailNew",
				(request, s) -> areaDetail(s.data().getAsJsonObject("resourceMap"), request.query));
		server.action("appinterface.queryAreaInfoGroup", (request, s) -> areaGroup(s.data().getAsJsonObject("resourceMap"), request.query));
		server.action("map.openPotentialUser", (request, s) -> potentialUserPage(s.data().getAsJsonObject("resourceMap"), request.query));
		server.action("taskManage.getTaskList", (request, s) -> taskList(s, request.query));
		server.action("taskManage.getTaskChild", (request, s) -> taskChildren(s, request.query));
		server.action("infoCollect.openTask", (request, s) -> taskPage(s.data().getAsJsonObject("infoCollect"), request.query));
		server.action("infoCollect.openGather", (request, s) -> gatherPage(s.data().getAsJsonObject("infoCollect"), request.query));
		server.path(ICON_PATH, (request, s) -> icon(s.data().getAsJsonObject("infoCollect"), request.path));
	}

	// ---------------------------------------------------------------- resource map

	/** The main types offered to the TYPE asked for (all of them for no TYPE), in ORDER_NO order. */
	static AppServer.Answer menu(JsonObject map, Map<String, String> query) {
		String type = value(query, "TYPE");
		List<JsonObject> mainTypes = mainTypes(map, type);
		if (mainTypes.isEmpty()) {
			return fail("类型" + type + "没有可用的资源图层");
		}
		mainTypes.sort((a, b) -> Integer.compare(number(a, "ORDER_NO"), number(b, "ORDER_NO")));
		JsonArray list = new JsonArray();
		for (JsonObject mainType : mainTypes) {
			JsonObject entry = mainType.deepCopy();
			entry.remove("types");
			if (!entry.has("IS_EXTRA")) {
				entry.addProperty("IS_EXTRA", "0");
			}
			for (JsonElement layer : entry.getAsJsonArray("LAYER_LIST")) {
				JsonObject l = layer.getAsJsonObject();
				for (String key : new String[] { "COLOR", "BORDER_COLOR", "BORDER_STYLE", "IMG_URL", "IMG_URL2" }) {
					if (!l.has(key)) {
						l.addProperty(key, "");
					}
				}
			}
			list.add(entry);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		JsonObject answer = ok();
		answer.add("DATA", data);
		return AppServer.Answer.json(answer);
	}

	/**
	 * The points and areas of the layers asked for within the search radius of the centre; the radius doubles with
	 * each zoom level below 17. A MONTH leaves out points opened after it.
	 */
	static AppServer.Answer pointList(JsonObject map, Map<String, String> query) {
		double lat, lon;
		try {
			lat = Double.parseDouble(value(query, "LAT"));
			lon = Double.parseDouble(value(query, "LON"));
		} catch (NumberFormatException e) {
			return fail("中心点坐标无效");
		}
		double radiusKm = map.get("radiusKm").getAsDouble();
		String level = value(query, "level");
		if (level.matches("\\d+")) {
			radiusKm = Math.min(20, radiusKm * Math.pow(2, Math.max(0, 17 - Integer.parseInt(level))));
		}
		String month = value(query, "MONTH");
		Set<String> layerIds = new LinkedHashSet<String>();
		for (String id : value(query, "LAYER_IDS").split(",")) {
			if (!id.trim().isEmpty()) {
				layerIds.add(id.trim());
			}
		}
		if (layerIds.isEmpty()) {
			return fail("请选择图层");
		}
		JsonArray list = new JsonArray();
		for (String layerId : layerIds) {
			JsonObject layer = layer(map, layerId);
			if (layer == null) {
				continue;
			}
			JsonArray data = new JsonArray();
			if ("polygon".equalsIgnoreCase(layer.get("SHOW_TYPE").getAsString())) {
				for (JsonElement e : map.getAsJsonArray("areas")) {
					JsonObject area = e.getAsJsonObject();
					double[] c = centroid(area);
					if (layerId.equals(area.get("LAYER_ID").getAsString()) && distanceKm(lat, lon, c[0], c[1]) <= radiusKm) {
						data.add(areaEntry(area));
					}
				}
			} else {
				JsonArray points = map.getAsJsonObject("points").getAsJsonArray(layerId);
				for (JsonElement e : points == null ? new JsonArray() : points) {
					JsonObject point = e.getAsJsonObject();
					boolean opened = month.isEmpty() || !point.has("OPEN_MONTH") || point.get("OPEN_MONTH").getAsString().compareTo(month) <= 0;
					if (opened && distanceKm(lat, lon, point.get("LAT").getAsDouble(), point.get("LON").getAsDouble()) <= radiusKm) {
						data.add(point.deepCopy());
					}
				}
			}
			JsonObject entry = new JsonObject();
			entry.addProperty("LAYER_ID", layerId);
			entry.add("DATA", data);
			list.add(entry);
		}
		JsonObject answer = ok();
		answer.addProperty("distance", String.valueOf(radiusKm));
		answer.add("LIST", list);
		return AppServer.Answer.json(answer);
	}

	/** An area's households and ports, with the popup lines made of them. */
	static AppServer.Answer areaDetail(JsonObject map, Map<String, String> query) {
		JsonObject area = area(map, value(query, "AREA_ID"));
		if (area == null) {
			return fail("区域" + value(query, "AREA_ID") + "不存在");
		}
		int ports = number(area, "PORT_NUM"), used = number(area, "A_PORT_NUM");
		JsonObject data = new JsonObject();
		data.addProperty("FAMILY_NUM", String.valueOf(number(area, "FAMILY_NUM")));
		data.addProperty("PORT_NUM", String.valueOf(ports));
		data.addProperty("A_PORT_NUM", String.valueOf(used));
		data.addProperty("POTENTIAL_NUM", String.valueOf(number(area, "POTENTIAL_NUM")));
		JsonArray pop = new JsonArray();
		pop.add(popLine("小区：", area.get("area_NAME").getAsString(), "0"));
		pop.add(popLine("住户数：", String.valueOf(number(area, "FAMILY_NUM")), "1"));
		pop.add(popLine("端口数：", String.valueOf(ports), "1"));
		pop.add(popLine("空闲端口：", String.valueOf(ports - used), "1"));
		pop.add(popLine("潜在用户：", String.valueOf(number(area, "POTENTIAL_NUM")), "1"));
		data.add("POPLIST", pop);
		JsonObject answer = ok();
		answer.add("DATA", data);
		return AppServer.Answer.json(answer);
	}

	/**
	 * An area's counts: its potential users (a link, by potentialType), its free ports, and how many points of each
	 * marker layer offered to the TYPE asked for lie inside it.
	 */
	static AppServer.Answer areaGroup(JsonObject map, Map<String, String> query) {
		JsonObject area = area(map, value(query, "AREA_ID"));
		if (area == null) {
			return fail("区域" + value(query, "AREA_ID") + "不存在");
		}
		List<double[]> path = path(area);
		JsonArray list = new JsonArray();
		list.add(countLine("潜在用户", number(area, "POTENTIAL_NUM"), map.get("potentialType").getAsString()));
		list.add(countLine("空闲端口", number(area, "PORT_NUM") - number(area, "A_PORT_NUM"), ""));
		for (JsonObject mainType : mainTypes(map, value(query, "type"))) {
			for (JsonElement e : mainType.getAsJsonArray("LAYER_LIST")) {
				JsonObject layer = e.getAsJsonObject();
				JsonArray points = map.getAsJsonObject("points").getAsJsonArray(layer.get("LAYER_ID").getAsString());
				if (!"marker".equalsIgnoreCase(layer.get("SHOW_TYPE").getAsString()) || points == null) {
					continue;
				}
				int inside = 0;
				for (JsonElement p : points) {
					JsonObject point = p.getAsJsonObject();
					if (contains(path, point.get("LAT").getAsDouble(), point.get("LON").getAsDouble())) {
						inside++;
					}
				}
				list.add(countLine(layer.get("LAYER_NAME").getAsString(), inside, ""));
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("areaName", area.get("area_NAME").getAsString());
		data.add("list", list);
		JsonObject answer = ok();
		answer.add("DATA", data);
		return AppServer.Answer.json(answer);
	}

	static AppServer.Answer potentialUserPage(JsonObject map, Map<String, String> query) {
		JsonObject area = area(map, value(query, "AREA_ID"));
		if (area == null) {
			return page(404, "区域不存在", "没有区域" + value(query, "AREA_ID"));
		}
		return page(200, area.get("area_NAME").getAsString() + " 潜在用户",
				"类型" + value(query, "TYPE") + "：潜在用户 " + number(area, "POTENTIAL_NUM") + " 户");
	}

	// ---------------------------------------------------------------- resource info collection

	/** The tasks STAFF_ID takes part in, each with the number of its points still to collect. */
	static AppServer.Answer taskList(AppServer server, Map<String, String> query) {
		JsonObject collect = server.data().getAsJsonObject("infoCollect");
		String staffId = value(query, "STAFF_ID");
		if (staffId.isEmpty()) {
			return collectFail("缺少工号");
		}
		JsonArray data = new JsonArray();
		for (JsonElement e : collect.getAsJsonArray("tasks")) {
			JsonObject task = e.getAsJsonObject();
			if (!has(task.getAsJsonArray("staff"), staffId)) {
				continue;
			}
			int todo = 0;
			for (JsonObject point : taskPoints(collect, task)) {
				if ("0".equals(point.get("deal_state").getAsString())) {
					todo++;
				}
			}
			JsonObject entry = task.deepCopy();
			entry.remove("staff");
			entry.addProperty("taskNum", String.valueOf(todo));
			entry.addProperty("gatherImg", iconUrl(server, "todo"));
			data.add(entry);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("X_RESULTINFO", "OK");
		answer.addProperty("X_RESULTCODE", "0");
		answer.add("data", data);
		return AppServer.Answer.json(answer);
	}

	/** The points of the tasks named by the i-th communityAddrId and i-th gatherType, for tasks STAFF_ID is on. */
	static AppServer.Answer taskChildren(AppServer server, Map<String, String> query) {
		JsonObject collect = server.data().getAsJsonObject("infoCollect");
		String staffId = value(query, "STAFF_ID");
		String[] ids = value(query, "communityAddrId").split(";", -1);
		String[] types = value(query, "gatherType").split(";", -1);
		if (ids.length != types.length) {
			return collectFail("任务与采集类型个数不一致");
		}
		JsonArray data = new JsonArray();
		for (int i = 0; i < ids.length; i++) {
			JsonObject task = task(collect, ids[i], types[i]);
			if (task == null || !has(task.getAsJsonArray("staff"), staffId)) {
				continue;
			}
			for (JsonObject point : taskPoints(collect, task)) {
				JsonObject entry = point.deepCopy();
				entry.addProperty("community_name", task.get("communityName").getAsString());
				entry.addProperty("gatherTypeDesc", task.get("gatherTypeDesc").getAsString());
				entry.addProperty("nodeImg", iconUrl(server, "1".equals(point.get("deal_state").getAsString()) ? "done" : "todo"));
				entry.addProperty("nodeImg2", iconUrl(server, "picked"));
				entry.addProperty("actionName", "infoCollect.openGather");
				data.add(entry);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("X_RESULTINFO", "OK");
		answer.addProperty("X_RESULTCODE", "0");
		answer.addProperty("DESC", "");
		answer.add("data", data);
		return AppServer.Answer.json(answer);
	}

	/** The page of one point, found by its QR code, for STAFF_ID to collect. */
	static AppServer.Answer gatherPage(JsonObject collect, Map<String, String> query) {
		for (JsonElement e : collect.getAsJsonArray("points")) {
			JsonObject point = e.getAsJsonObject();
			if (point.get("qr_code").getAsString().equals(value(query, "QR_CODE"))) {
				JsonObject task = task(collect, point.get("community_addr_id").getAsString(), point.get("gatherType").getAsString());
				String state = "1".equals(point.get("deal_state").getAsString()) ? "已采集" : "待采集";
				return page(200, point.get("eqpt_name").getAsString(), task.get("gatherTypeDesc").getAsString() + "，" + state
						+ "，地址：" + task.get("communityName").getAsString() + point.get("install_addr").getAsString()
						+ "，采集人：" + value(query, "STAFF_ID"));
			}
		}
		return page(404, "采集点不存在", "没有二维码为" + value(query, "QR_CODE") + "的采集点");
	}

	static AppServer.Answer taskPage(JsonObject collect, Map<String, String> query) {
		for (JsonElement e : collect.getAsJsonArray("tasks")) {
			JsonObject task = e.getAsJsonObject();
			if (task.get("communityAddrId").getAsString().equals(value(query, "communityAddrId"))) {
				StringBuilder body = new StringBuilder();
				for (JsonObject point : taskPoints(collect, task)) {
					body.append(point.get("eqpt_name").getAsString()).append("1".equals(point.get("deal_state").getAsString()) ? " 已采集；" : " 待采集；");
				}
				return page(200, task.get("communityName").getAsString() + " " + task.get("gatherTypeDesc").getAsString(), body.toString());
			}
		}
		return page(404, "任务不存在", "没有任务" + value(query, "communityAddrId"));
	}

	/** A small square PNG in the colour the data gives the icon's name. */
	static AppServer.Answer icon(JsonObject collect, String path) throws IOException {
		String name = path.substring(ICON_PATH.length()).replace(".png", "");
		JsonElement colour = collect.getAsJsonObject("icons").get(name);
		if (colour == null) {
			return new AppServer.Answer(404, "text/plain", ("no icon " + name).getBytes(StandardCharsets.UTF_8));
		}
		BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.decode(colour.getAsString()));
		g.fillRect(0, 0, 24, 24);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new AppServer.Answer(200, "image/png", out.toByteArray());
	}

	// ---------------------------------------------------------------- helpers

	private static List<JsonObject> mainTypes(JsonObject map, String type) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonElement e : map.getAsJsonArray("mainTypes")) {
			JsonObject mainType = e.getAsJsonObject();
			if (type.isEmpty() || !mainType.has("types") || has(mainType.getAsJsonArray("types"), type)) {
				result.add(mainType);
			}
		}
		return result;
	}

	/** Whether any of the LAYER_IDS asked for is a layer of the resource map menu. */
	private static boolean knowsLayers(JsonObject map, Map<String, String> query) {
		for (String id : value(query, "LAYER_IDS").split(",")) {
			if (layer(map, id.trim()) != null) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject layer(JsonObject map, String layerId) {
		for (JsonElement e : map.getAsJsonArray("mainTypes")) {
			for (JsonElement layer : e.getAsJsonObject().getAsJsonArray("LAYER_LIST")) {
				if (layerId.equals(layer.getAsJsonObject().get("LAYER_ID").getAsString())) {
					return layer.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonObject area(JsonObject map, String areaId) {
		for (JsonElement e : map.getAsJsonArray("areas")) {
			if (e.getAsJsonObject().get("area_ID").getAsString().equals(areaId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** An area as the point list gives it: its outline as a JSON text of {lat, lng} and no popup lines. */
	private static JsonObject areaEntry(JsonObject area) {
		JsonArray outline = new JsonArray();
		for (double[] p : path(area)) {
			JsonObject vertex = new JsonObject();
			vertex.addProperty("lat", String.valueOf(p[0]));
			vertex.addProperty("lng", String.valueOf(p[1]));
			outline.add(vertex);
		}
		JsonObject entry = new JsonObject();
		entry.addProperty("county_NAME", area.get("county_NAME").getAsString());
		entry.addProperty("area_ID", area.get("area_ID").getAsString());
		entry.addProperty("area_NAME", area.get("area_NAME").getAsString());
		entry.addProperty("area_JSON", outline.toString());
		entry.add("POPLIST", new JsonArray());
		return entry;
	}

	private static List<double[]> path(JsonObject area) {
		List<double[]> path = new ArrayList<double[]>();
		for (JsonElement e : area.getAsJsonArray("path")) {
			path.add(new double[] { e.getAsJsonArray().get(0).getAsDouble(), e.getAsJsonArray().get(1).getAsDouble() });
		}
		return path;
	}

	private static double[] centroid(JsonObject area) {
		double lat = 0, lng = 0;
		List<double[]> path = path(area);
		for (double[] p : path) {
			lat += p[0];
			lng += p[1];
		}
		return new double[] { lat / path.size(), lng / path.size() };
	}

	/** Ray casting: whether the point lies inside the polygon. */
	static boolean contains(List<double[]> path, double lat, double lng) {
		boolean inside = false;
		for (int i = 0, j = path.size() - 1; i < path.size(); j = i++) {
			double[] a = path.get(i), b = path.get(j);
			if ((a[0] > lat) != (b[0] > lat) && lng < (b[1] - a[1]) * (lat - a[0]) / (b[0] - a[0]) + a[1]) {
				inside = !inside;
			}
		}
		return inside;
	}

	/** Great-circle distance on a sphere of the earth's mean radius. */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371.0088 * Math.asin(Math.sqrt(h));
	}

	private static JsonObject task(JsonObject collect, String communityAddrId, String gatherType) {
		for (JsonElement e : collect.getAsJsonArray("tasks")) {
			JsonObject task = e.getAsJsonObject();
			if (task.get("communityAddrId").getAsString().equals(communityAddrId) && task.get("gatherType").getAsString().equals(gatherType)) {
				return task;
			}
		}
		return null;
	}

	private static List<JsonObject> taskPoints(JsonObject collect, JsonObject task) {
		List<JsonObject> points = new ArrayList<JsonObject>();
		for (JsonElement e : collect.getAsJsonArray("points")) {
			JsonObject point = e.getAsJsonObject();
			if (point.get("community_addr_id").getAsString().equals(task.get("communityAddrId").getAsString())
					&& point.get("gatherType").getAsString().equals(task.get("gatherType").getAsString())) {
				points.add(point);
			}
		}
		return points;
	}

	private static String iconUrl(AppServer server, String name) {
		return "http://127.0.0.1:" + server.port() + ICON_PATH + name + ".png";
	}

	private static boolean has(JsonArray array, String value) {
		for (JsonElement e : array) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static String value(Map<String, String> query, String key) {
		String value = query.get(key);
		return value == null ? "" : value.trim();
	}

	private static int number(JsonObject object, String key) {
		return object.has(key) ? object.get(key).getAsInt() : 0;
	}

	private static JsonObject popLine(String title, String num, String type) {
		JsonObject line = new JsonObject();
		line.addProperty("title", title);
		line.addProperty("num", num);
		line.addProperty("type", type);
		return line;
	}

	private static JsonObject countLine(String title, int num, String type) {
		return popLine(title, String.valueOf(num), type);
	}

	private static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("X_RESULTINFO", "OK");
		answer.addProperty("X_RESULTCODE", "0");
		answer.addProperty("DESC", "");
		return answer;
	}

	private static AppServer.Answer fail(String desc) {
		JsonObject answer = new JsonObject();
		answer.addProperty("X_RESULTINFO", "FAIL");
		answer.addProperty("X_RESULTCODE", "-1");
		answer.addProperty("DESC", desc);
		return AppServer.Answer.json(answer);
	}

	/** The collection parsers read a failure's text from X_RESULTINFO. */
	private static AppServer.Answer collectFail(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("X_RESULTINFO", message);
		answer.addProperty("X_RESULTCODE", "-1");
		answer.addProperty("DESC", message);
		return AppServer.Answer.json(answer);
	}

	private static AppServer.Answer page(int status, String title, String text) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
		return new AppServer.Answer(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
