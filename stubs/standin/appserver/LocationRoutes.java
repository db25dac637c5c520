/*
 * Stand-in for the server's staff track upload, rest/getUserPath/ythMobile (part of the app server stand-in):
 * GET ?encodeData=<Base64 of DES(staffId=..&lng=..&lat=..&platform=..)>&createTime=yyyyMMddHHmmss. It decrypts
 * encodeData with the key of its data file (data/location.json, "userPath.desKey") and keeps each position in
 * memory under "userPath.positions", in arrival order. GET rest/getUserPath/list?staffId=... gives a staff member's
 * positions back, oldest first.
 */
package standin.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class LocationRoutes {

	private LocationRoutes() {
	}

	public static void register(AppServer server) {
		server.path("/rest/getUserPath/ythMobile", LocationRoutes::userPath);
		server.path("/rest/getUserPath/list", LocationRoutes::list);
	}

	private static AppServer.Answer userPath(AppServer.Request request, AppServer server) throws Exception {
		String encodeData = request.query.get("encodeData");
		String createTime = request.query.get("createTime");
		if (encodeData == null || createTime == null || !createTime.matches("\\d{14}")) {
			return fail(400, "encodeData and createTime (yyyyMMddHHmmss) are required");
		}
		synchronized (server) {
			JsonObject userPath = server.data().getAsJsonObject("userPath");
			String plain;
			try {
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
						.generateSecret(new DESKeySpec(userPath.get("desKey").getAsString().getBytes(StandardCharsets.UTF_8))));
				plain = new String(cipher.doFinal(Base64.getDecoder().decode(encodeData)), StandardCharsets.UTF_8);
			} catch (Exception e) {
				return fail(400, "encodeData does not decrypt");
			}
			Map<String, String> fields = AppServer.parseQuery(plain);
			String staffId = fields.get("staffId");
			double lng, lat;
			try {
				lng = Double.parseDouble(fields.get("lng"));
				lat = Double.parseDouble(fields.get("lat"));
			} catch (RuntimeException e) {
				return fail(400, "lng and lat must be numbers");
			}
			if (staffId == null || staffId.isEmpty()) {
				return fail(400, "staffId is required");
			}
			JsonObject position = new JsonObject();
			position.addProperty("staffId", staffId);
			position.addProperty("lng", lng);
			position.addProperty("lat", lat);
			position.addProperty("platform", fields.get("platform"));
			position.addProperty("createTime", createTime);
			userPath.getAsJsonArray("positions").add(position);
		}
		JsonObject ok = new JsonObject();
		ok.addProperty("X_RESULTCODE", "0");
		ok.addProperty("X_RESULTINFO", "OK");
		return AppServer.Answer.json(ok);
	}

	private static AppServer.Answer list(AppServer.Request request, AppServer server) {
		String staffId = request.query.get("staffId");
		JsonArray positions = new JsonArray();
		synchronized (server) {
			for (JsonElement e : server.data().getAsJsonObject("userPath").getAsJsonArray("positions")) {
				if (e.getAsJsonObject().get("staffId").getAsString().equals(staffId)) {
					positions.add(e.deepCopy());
				}
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("X_RESULTCODE", "0");
		answer.addProperty("X_RESULTINFO", "OK");
		answer.add("positions", positions);
		return AppServer.Answer.json(answer);
	}

	private static AppServer.Answer fail(int status, String desc) {
		JsonObject answer = new JsonObject();
		answer.addProperty("X_RESULTCODE", "-1");
		answer.addProperty("X_RESULTINFO", desc);
		return new AppServer.Answer(status, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}
}
