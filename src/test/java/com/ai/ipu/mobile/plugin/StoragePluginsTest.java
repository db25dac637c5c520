package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.util.DirectionUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import testsupport.AppServerSupport;
import testsupport.Launch;
import testsupport.Page;

/**
 * Pages keep rows in SQLite through MobileDB, files through MobileFile, and fetch files and images from the app
 * server through DownloadFile and ImageCache.
 */
@RunWith(RobolectricTestRunner.class)
public class StoragePluginsTest {
	private IpuWebView webView;

	@Before
	public void setUp() throws Exception {
		webView = Launch.behindLicenceCheck(NetMobileActivity.class, null).getCurrentWebView();
	}

	private String ask(String action, Object... args) throws Exception {
		JSONArray params = new JSONArray();
		for (Object arg : args) {
			params.put(arg == null ? JSONObject.NULL : arg);
		}
		String answer = Page.ask(webView, action, action + System.nanoTime(), params);
		return answer.substring(answer.indexOf(':') + 1);
	}

	private JSONArray select(String condition, String cvData) throws Exception {
		return new JSONArray(ask("select", "work.db", "orders", "[NAME,STATE]", condition, cvData, "", ""));
	}

	@Test
	public void rowsAreInsertedSelectedUpdatedAndDeletedThroughMobileDB() throws Exception {
		assertEquals("YES", ask("execSQL", "work.db", "create table orders (id integer primary key, name text, state text)", "", "", ""));
		assertEquals("YES", ask("insert", "work.db", "orders", "{\"NAME\":\"光猫更换\",\"STATE\":\"NEW\"}"));
		assertEquals("YES", ask("insert", "work.db", "orders", "{\"NAME\":\"线路巡检\",\"STATE\":\"NEW\"}"));
		assertEquals(2, select("state = :Vstate", "{\"state\":\"NEW\"}").length());

		assertEquals("YES", ask("update", "work.db", "orders", "{\"STATE\":\"DONE\"}", "name = ?", "{\"name\":\"光猫更换\"}"));
		JSONArray done = select("state = :Vstate", "{\"state\":\"DONE\"}");
		assertEquals(1, done.length());
		assertEquals("光猫更换", done.getJSONObject(0).getString("NAME"));

		assertEquals("YES", ask("delete", "work.db", "orders", "state = :Vstate", "{\"state\":\"DONE\"}"));
		assertEquals("线路巡检", select(null, null).getJSONObject(0).getString("NAME"));
		// no condition: every row goes
		assertEquals("YES", ask("delete", "work.db", "orders", null, null));
		assertEquals(0, select(null, null).length());
	}

	@Test
	public void aFileIsWrittenReadListedAndDeletedThroughMobileFile() throws Exception {
		assertEquals("", ask("writeFile", "第一行\n", "a.txt", "notes", "true"));
		assertEquals("", ask("appendFile", "第二行\n", "a.txt", "notes", "true"));
		assertEquals("第一行\n第二行\n", ask("readFile", "a.txt", "notes", "true", true));
		assertEquals("[{\"name\":\"a.txt\",\"type\":\"F\"}]", ask("listFiles", "notes"));

		Page.call(webView, "deleteFile", "del", new JSONArray().put("a.txt").put("notes").put("true"));
		assertEquals("[]", ask("listFiles", "notes"));
	}

	@Test
	public void downloadFileSavesTheServersFile() throws Exception {
		AppServerSupport.start();
		assertEquals("0", ask("downloadFile", "http://127.0.0.1:18080/normeria-server/files/manual.txt", "manuals"));
		File saved = new File(DirectionUtil.getInstance(webView.getContext()).getDirection("manuals", true), "manual.txt");
		assertEquals("装维手册\n第一章 开通流程\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void anImageFromTheServerIsCachedAndItsFileGivenToThePage() throws Exception {
		AppServerSupport.start();
		// A list of images is answered by events; the call after it still gets its own answer.
		Page.call(webView, "setImageWithURLs", "list", new JSONArray().put(new JSONArray().put("http://127.0.0.1:18080/normeria-server/img/logo.png")));
		for (int i = 0; i < 200 && !String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("ipuImgDownload"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("ipuImgDownload"));
		String uri = ask("setImageWithURL", "http://127.0.0.1:18080/normeria-server/img/logo.png", false);
		BufferedImage image = ImageIO.read(new File(Uri.parse(uri).getPath()));
		assertEquals(12, image.getWidth());
		assertEquals(8, image.getHeight());
		assertEquals(0x2E7D32, image.getRGB(5, 5) & 0xFFFFFF);
	}
}
