/*
 * Stand-in for the login actions of the app's server (normeria-server mobiledata): slider captcha, SMS code, login,
 * post list and post token. Staff records (phone and posts) come from data/login.json under "loginStaffs". The captcha
 * images are drawn for each request; the SMS code is not sent but written to the log: stdout and the file SMS_LOG
 * (system property appserver.smslog, default target/appserver-sms.log), one line "phone<TAB>text" per message.
 * Captchas, codes and tokens live in the in-memory data under "loginSessions".
 */
package standin.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class LoginRoutes {
	/** Size of the captcha background and of the piece, in the app's reference pixels. */
	public static final int WIDTH = 320, HEIGHT = 180, PIECE = 50;
	/** Colour of the hole the piece leaves; no other pixel of the background has it. */
	public static final int HOLE_RGB = 0x3C3C3C;
	/** How far the slide may miss the hole, in reference pixels. */
	static final int TOLERANCE = 6;
	public static final String SMS_LOG = System.getProperty("appserver.smslog", "target/appserver-sms.log");

	private static final Random RANDOM = new SecureRandom();

	private LoginRoutes() {
	}

	public static void register(AppServer server) {
		server.action("LoginBean.securityCode", (request, s) -> securityCode(s, request.json()));
		server.action("Login.getVerCodeJsonNew", (request, s) -> verCode(s, request.json()));
		server.action("Login.doLoginJson", (request, s) -> login(s, request.json()));
		server.action("Login.getLoginTokens", (request, s) -> postToken(s, request.json()));
		server.action("Login.doLoginPost", (request, s) -> posts(s, request.json()));
	}

	private static AppServer.Answer securityCode(AppServer server, JsonObject in) throws IOException {
		String phone = text(in, "STAFF_ID");
		int x = 60 + RANDOM.nextInt(WIDTH - PIECE - 70);
		int y = 10 + RANDOM.nextInt(HEIGHT - PIECE - 20);
		BufferedImage big = background();
		BufferedImage piece = new BufferedImage(PIECE, PIECE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = piece.createGraphics();
		g.drawImage(big.getSubimage(x, y, PIECE, PIECE), 0, 0, null);
		g.setColor(Color.WHITE);
		g.drawRect(0, 0, PIECE - 1, PIECE - 1);
		g.dispose();
		g = big.createGraphics();
		g.setColor(new Color(HOLE_RGB));
		g.fillRect(x, y, PIECE, PIECE);
		g.dispose();
		synchronized (server) {
			JsonObject captcha = new JsonObject();
			captcha.addProperty("x", x);
			sessions(server, "captchas").add(phone, captcha);
		}
		JsonObject out = ok();
		out.addProperty("X_RECORDNUM", "1");
		out.addProperty("VERIFY", "1");
		out.addProperty("bigImage", "data:image/png;base64," + png(big));
		out.addProperty("smallImage", "data:image/png;base64," + png(piece));
		out.addProperty("yHeight", String.valueOf(y));
		out.addProperty("height", String.valueOf((float) y / HEIGHT));
		return AppServer.Answer.json(out);
	}

	/** Checks the slide against the captcha of that phone (one try each), then issues the SMS code. */
	private static AppServer.Answer verCode(AppServer server, JsonObject in) throws IOException {
		String phone = text(in, "staffId");
		synchronized (server) {
			JsonElement captcha = sessions(server, "captchas").remove(phone);
			int left;
			try {
				left = Integer.parseInt(text(in, "left"));
			} catch (NumberFormatException e) {
				left = Integer.MIN_VALUE;
			}
			if (captcha == null || Math.abs(left - captcha.getAsJsonObject().get("x").getAsInt()) > TOLERANCE) {
				return refused("验证失败，请重新拖动滑块");
			}
			if (staff(server, phone) == null) {
				return refused("手机号码" + phone + "未登记");
			}
			String prefix = "";
			for (int i = 0; i < 3; i++) {
				prefix += (char) ('A' + RANDOM.nextInt(26));
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			JsonObject sms = new JsonObject();
			sms.addProperty("code", prefix + "-" + code);
			sessions(server, "sms").add(phone, sms);
			log(phone, "【业务助手】登录验证码 " + prefix + "-" + code + "，请勿泄露。");
			JsonObject out = ok();
			out.addProperty("VERIFY", "1");
			out.addProperty("verCode", prefix);
			return AppServer.Answer.json(out);
		}
	}

	/** passWord is the whole code field: the prefix, "-" and the SMS code. */
	private static AppServer.Answer login(AppServer server, JsonObject in) {
		String phone = text(in, "staffId");
		synchronized (server) {
			JsonObject staff = staff(server, phone);
			if (staff == null) {
				return refused("手机号码" + phone + "未登记");
			}
			JsonElement sms = sessions(server, "sms").get(phone);
			if (sms == null || !sms.getAsJsonObject().get("code").getAsString().equals(text(in, "passWord"))) {
				return refused("短信验证码错误");
			}
			sessions(server, "sms").remove(phone);
			JsonObject out = withPosts(staff);
			out.addProperty("access_token", token(server, phone, ""));
			return AppServer.Answer.json(out);
		}
	}

	private static AppServer.Answer postToken(AppServer server, JsonObject in) {
		String phone = text(in, "loginCode");
		String staffId = text(in, "staffId");
		synchronized (server) {
			JsonObject staff = staff(server, phone);
			if (staff == null || !phone.equals(tokenPhone(server, text(in, "loginToken")))) {
				return refused("登录已失效，请重新登录");
			}
			for (JsonElement post : staff.getAsJsonArray("posts")) {
				if (staffId.equals(text(post.getAsJsonObject(), "STAFF_ID"))) {
					JsonObject out = ok();
					out.addProperty("VERIFY", "1");
					out.addProperty("ACCESS_TOKEN", token(server, phone, staffId));
					return AppServer.Answer.json(out);
				}
			}
			return refused("岗位" + staffId + "不属于" + phone);
		}
	}

	private static AppServer.Answer posts(AppServer server, JsonObject in) {
		String phone = text(in, "loginCode");
		String loginToken = text(in, "loginToken");
		synchronized (server) {
			JsonObject staff = staff(server, phone);
			if (staff == null || !phone.equals(tokenPhone(server, loginToken))) {
				return refused("登录已失效，请重新登录");
			}
			JsonObject out = withPosts(staff);
			out.addProperty("access_token", loginToken);
			return AppServer.Answer.json(out);
		}
	}

	private static JsonObject withPosts(JsonObject staff) {
		JsonObject out = ok();
		out.addProperty("VERIFY", "1");
		// The app reads "staffs" as a JSON array held in a string.
		out.addProperty("staffs", staff.getAsJsonArray("posts").toString());
		return out;
	}

	private static String token(AppServer server, String phone, String staffId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		JsonObject owner = new JsonObject();
		owner.addProperty("phone", phone);
		owner.addProperty("staffId", staffId);
		sessions(server, "tokens").add(token, owner);
		return token;
	}

	private static String tokenPhone(AppServer server, String token) {
		JsonElement owner = sessions(server, "tokens").get(token);
		return owner == null ? null : owner.getAsJsonObject().get("phone").getAsString();
	}

	private static JsonObject staff(AppServer server, String phone) {
		JsonArray staffs = server.data().getAsJsonArray("loginStaffs");
		for (int i = 0; staffs != null && i < staffs.size(); i++) {
			JsonObject staff = staffs.get(i).getAsJsonObject();
			if (phone.equals(text(staff, "phone"))) {
				return staff;
			}
		}
		return null;
	}

	private static JsonObject sessions(AppServer server, String kind) {
		JsonObject data = server.data();
		if (!data.has("loginSessions")) {
			data.add("loginSessions", new JsonObject());
		}
		JsonObject sessions = data.getAsJsonObject("loginSessions");
		if (!sessions.has(kind)) {
			sessions.add(kind, new JsonObject());
		}
		return sessions.getAsJsonObject(kind);
	}

	private static JsonObject ok() {
		JsonObject out = new JsonObject();
		out.addProperty("X_RESULTCODE", "0");
		out.addProperty("X_RESULTINFO", "OK");
		return out;
	}

	private static AppServer.Answer refused(String message) {
		JsonObject out = ok();
		out.addProperty("VERIFY", "0");
		out.addProperty("VERIFY_MESSAGE", message);
		return AppServer.Answer.json(out);
	}

	private static String text(JsonObject in, String key) {
		JsonElement value = in.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/** Bands and blocks of light colours (every channel 100 or more), so the hole's colour appears nowhere else. */
	private static BufferedImage background() {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		for (int i = 0; i < WIDTH; i += 20) {
			g.setColor(lightColour());
			g.fillRect(i, 0, 20, HEIGHT);
		}
		for (int i = 0; i < 12; i++) {
			g.setColor(lightColour());
			g.fillOval(RANDOM.nextInt(WIDTH), RANDOM.nextInt(HEIGHT), 20 + RANDOM.nextInt(60), 20 + RANDOM.nextInt(60));
		}
		g.dispose();
		return image;
	}

	private static Color lightColour() {
		return new Color(100 + RANDOM.nextInt(156), 100 + RANDOM.nextInt(156), 100 + RANDOM.nextInt(156));
	}

	private static void log(String phone, String text) throws IOException {
		System.out.println("[appserver] SMS to " + phone + ": " + text);
		File file = new File(SMS_LOG);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Files.write(file.toPath(), (phone + "\t" + text + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static String png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
