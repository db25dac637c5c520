package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ai.ipu.mobile.app.ApkUtil;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testsupport.AppServerSupport;
import testsupport.Launch;
import testsupport.Page;

/**
 * Pages reach the app server through MobileNetWork (the stand-in answers) and share the app by Bluetooth, and
 * MobileJsConfig moves later requests to another host.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileNetWorkTest {
	private IpuWebView webView;

	@Before
	public void setUp() throws Exception {
		AppServerSupport.start();
		resetJsConfig();
		webView = Launch.behindLicenceCheck(NetMobileActivity.class, null).getCurrentWebView();
	}

	@After
	public void resetJsConfig() {
		JsMobileConfig.setJsReqHost("");
		JsMobileConfig.setJsReqPath("");
		JsMobileConfig.setJsReqServlet("");
		JsMobileConfig.setJsResPath("");
	}

	private static JSONObject result(String answer) throws Exception {
		assertTrue(answer, answer.startsWith("callback:"));
		return new JSONObject(answer.substring("callback:".length()));
	}

	@Test
	public void dataRequestReachesTheServerAndItsAnswerReachesThePage() throws Exception {
		JSONObject result = result(Page.ask(webView, "dataRequest", "q1",
				new JSONArray().put("QueryNotices").put("{\"AREA\":\"HZ\",\"STATE\":\"OPEN\"}")));
		assertEquals("0", result.getString("X_RESULTCODE"));
		assertEquals(1, result.getInt("COUNT"));
		assertEquals("西湖区光缆割接通知", result.getJSONArray("NOTICES").getJSONObject(0).getString("TITLE"));
	}

	@Test
	public void aHostThatDoesNotAnswerGivesTheErrorResult() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		JSONObject result = result(Page.ask(webView, "dataRequestWithHost", "q2",
				new JSONArray().put("http://127.0.0.1:" + port + "/normeria-server/mobiledata").put("QueryNotices").put("{}")));
		assertEquals(-1, result.getInt("X_RESULTCODE"));
	}

	@Test
	public void httpGetPrefixesTheRequestHost() throws Exception {
		JSONObject notice = result(Page.ask(webView, "httpGet", "g1", new JSONArray().put("normeria-server/notice?ID=3").put("")));
		assertEquals("鄞州区宽带资源核查", notice.getString("TITLE"));
	}

	@Test
	public void aFileUploadedThroughTheServletComesBackByDownload() throws Exception {
		File local = new File(webView.getContext().getCacheDir(), "report-" + System.nanoTime() + ".txt");
		Files.write(local.toPath(), "巡检记录 7 处\n".getBytes(StandardCharsets.UTF_8));

		JSONObject uploaded = result(Page.ask(webView, "uploadWithServlet", "u1",
				new JSONArray().put(new JSONArray().put(local.getPath())).put("UploadNetFiles").put("{}")));
		assertEquals("0", uploaded.getString("X_RESULTCODE"));
		assertEquals(local.getName(), uploaded.getJSONArray("FILES").getJSONObject(0).getString("NAME"));

		String answer = Page.ask(webView, "downloadWithServlet", "d1",
				new JSONArray().put("net/back.txt").put("DownloadNetFile").put("{\"NAME\":\"" + local.getName() + "\"}"));
		File back = new File(answer.substring("callback:".length()));
		assertEquals("巡检记录 7 处\n", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aSingleFileUploadedFromThePageArrivesWhole() throws Exception {
		File local = new File(webView.getContext().getCacheDir(), "photo-" + System.nanoTime() + ".txt");
		byte[] content = "光缆井 3 号，盖板破损\n".getBytes(StandardCharsets.UTF_8);
		Files.write(local.toPath(), content);

		JSONObject uploaded = result(Page.ask(webView, "uploadFile", "u2", new JSONArray().put(local.getPath())));
		assertEquals("0", uploaded.getString("X_RESULTCODE"));
		JSONObject kept = uploaded.getJSONArray("FILES").getJSONObject(0);
		assertEquals(local.getName(), kept.getString("NAME"));
		assertEquals(content.length, kept.getInt("SIZE"));
	}

	@Test
	public void shareByBluetoothHandsTheAppsOwnApkToBluetooth() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Page.call(webView, "shareByBluetooth", "bt", new JSONArray());

		Intent share = shadowOf((Activity) webView.getContext()).getNextStartedActivity();
		assertEquals("com.android.bluetooth.opp.BluetoothOppLauncherActivity", share.getComponent().getClassName());
		Uri apk = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.normeria.yth.renew", apk.getAuthority());
		try (InputStream in = webView.getContext().getContentResolver().openInputStream(apk)) {
			assertArrayEquals(Files.readAllBytes(ApkUtil.getCurrApk().toPath()), in.readAllBytes());
		}
	}

	@Test
	public void theHostSetThroughMobileJsConfigTakesTheNextRequest() throws Exception {
		StringBuilder posted = new StringBuilder();
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/other/mobiledata", exchange -> {
			posted.append(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
			byte[] body = "{\"X_RESULTCODE\":\"0\",\"X_RESULTINFO\":\"other host\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		other.start();
		try {
			String host = "http://127.0.0.1:" + other.getAddress().getPort();
			Page.call(webView, "setMobileConfig", "c1", new JSONArray().put(host).put("/other").put("").put("/mobiledata"));

			JSONObject result = result(Page.ask(webView, "dataRequest", "q3", new JSONArray().put("QueryNotices").put("{}")));
			assertEquals("other host", result.getString("X_RESULTINFO"));
			assertTrue(posted.toString(), posted.toString().contains("action=QueryNotices"));
		} finally {
			other.stop(0);
		}
	}

	@Test
	public void aNewHostWhoseResourcesCannotBeCheckedClosesTheCheckDialog() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		String answer = Page.ask(webView, "setMobileConfigNoRestart", "c2",
				new JSONArray().put("http://127.0.0.1:" + port).put("/other").put("").put("/mobiledata"));
		assertEquals("callback:2", answer);
		// The check dialog shown for the new host goes away with the failure.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aHostThatFailsInMobileJsConfigLeavesTheNextRequestOnTheConfiguredHost() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		assertEquals("callback:2", Page.ask(webView, "setMobileConfigNoRestart", "c2",
				new JSONArray().put("http://127.0.0.1:" + port).put("").put("").put("")));

		JSONObject result = result(Page.ask(webView, "dataRequest", "q4",
				new JSONArray().put("QueryNotices").put("{\"AREA\":\"HZ\",\"STATE\":\"OPEN\"}")));
		assertEquals("0", result.getString("X_RESULTCODE"));
	}
}
