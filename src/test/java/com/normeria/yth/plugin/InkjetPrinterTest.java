package com.normeria.yth.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.SafeWebView;
import com.normeria.yth.renew.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import standin.inkjet.InkjetPrinterStandIn;
import testsupport.Launch;

/**
 * A page prints a file on the inkjet printer over Wi-Fi: the file goes in packets to port 6080 of the typed address.
 */
@RunWith(RobolectricTestRunner.class)
public class InkjetPrinterTest {
	private static final String SEND_DONE = "发送完成";
	private static final String CONNECT_FAILED = "客户端连接服务器失败,请输入正确的IP地址，并检查设备网络状态";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private NetMobileActivity activity;

	@Before
	public void setUp() {
		// The phone: binding starts the real service, and receivers registered for the app alone must say so.
		System.setProperty("robolectric.bindRealServices", "true");
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.bindRealServices");
		System.clearProperty("robolectric.validateReceiverExportFlags");
	}

	/** The page's call, then the user picks Wi-Fi and types an address into the dialog that follows. */
	private void printOverWifi(String fileName, byte[] content, String address) throws Exception {
		String params = new JSONObject().put("fileName", fileName)
				.put("base64", Base64.getEncoder().encodeToString(content)).toString();
		IpuWebView webView = activity.getCurrentWebView();
		String prompt = SafeWebView.PROMPT_PREFIX + new JSONObject().put("obj", "PluginManager").put("func", "exec")
				.put("args", new JSONArray().put("printByInkjetPrinters").put("cb").put(new JSONArray().put(params).toString()));
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), prompt, "", result);
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "WIFI"
		AlertDialog wifiDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) wifiDialog.findViewById(R.id.et_ip)).setText(address);
		wifiDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the toast shows (the socket works on its own threads meanwhile). */
	private void awaitToast(String text) throws InterruptedException {
		for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private boolean inkjetReceiverRegistered() {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction("com.example.socket.ACTION_SOCKET_CONNECTED")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void fileTypedToThePrintersAddressArrivesWhole() throws Exception {
		// two full socket packets' worth: the last content packet must stay within the printer's 65535 bytes
		byte[] content = new byte[2 * InkjetPrinterStandIn.MAX_PACKET];
		new Random(13).nextBytes(content);
		File outDir = folder.newFolder();
		try (InkjetPrinterStandIn printer = new InkjetPrinterStandIn(InkjetPrinterStandIn.PORT, outDir)) {
			printOverWifi("标签.prn", content, "127.0.0.1");
			awaitToast(SEND_DONE);
			File received = new File(outDir, "标签.prn");
			for (int i = 0; i < 250 && !received.exists(); i++) {
				Thread.sleep(20);
			}
			assertArrayEquals(content, Files.readAllBytes(received.toPath()));
		}
		assertFalse(inkjetReceiverRegistered());
	}

	@Test
	public void addressWhereNothingListensIsReported() throws Exception {
		printOverWifi("a.prn", new byte[] {1, 2, 3}, "127.0.0.1");
		awaitToast(CONNECT_FAILED);
		assertFalse(inkjetReceiverRegistered());
	}

	@Test
	public void emptyAddressAsksForOne() throws Exception {
		printOverWifi("a.prn", new byte[] {1, 2, 3}, "");
		assertEquals("请输入IP地址", ShadowToast.getTextOfLatestToast());
		assertFalse(inkjetReceiverRegistered());
	}

	@Test
	public void pageClosedWhenThePhoneHasNoBleUnbindsNothing() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		InkjetPrinter plugin = activity.getPluginManager().getPlugin(InkjetPrinter.class);
		plugin.printByInkjetPrinters(new JSONArray().put("{\"fileName\":\"a.prn\",\"base64\":\"AQID\"}"));
		assertEquals("本机不支持低功耗蓝牙！", ShadowToast.getTextOfLatestToast());
		assertTrue(inkjetReceiverRegistered());

		// as on a phone: unbinding a connection that was never bound throws
		ShadowApplication shadowApp = shadowOf(app);
		shadowApp.setUnbindServiceShouldThrowIllegalArgument(true);
		plugin.onDestroy();
		assertFalse(inkjetReceiverRegistered());
	}
}
