package com.normeria.yth.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.SafeWebView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateObject;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.image.BitmapRenderer;
import app.image.BitmapUtils;
import app.label.element.Block;
import app.label.element.LabelData;
import app.label.element.TextBlock;
import app.permission.PermissionHelper;
import app.printer.label.Align;
import app.printer.label.PrintManager;
import app.printer.label.TextFormat;
import app.printer.label.VerticalAlign;
import standin.printer.LabelPrinterStandIn;
import testsupport.Launch;

/**
 * The page's print actions (plugin BluetoothPrinter) turn the print XML into labels, show the copies
 * dialog and print through PrintManager and the printer SDK to the printer stand-in on loopback.
 * Labels are 203 dpi (7.99 dots per mm) and turned a quarter: a 75 x 25 mm label arrives 199 dots
 * wide and 599 high.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelPrintTest {
	private LabelPrinterStandIn printer;
	private NetMobileActivity activity;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PermissionHelper.PERMISSIONS);
		shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		WifiInfo address = ShadowWifiInfo.newInstance();
		shadowOf(address).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(address);
		System.setProperty("ixvodor.printer.broadcastAddress", "127.0.0.1");
		printer = new LabelPrinterStandIn("P50-STANDIN", "127.0.0.1");
		activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
	}

	@After
	public void tearDown() throws InterruptedException {
		ixvodorPrinterOperateAPI api = ixvodorPrinterOperateAPI.getInstance(activity);
		for (int i = 0; i < 100 && (api.isPrinting() || api.isConnecting()); i++) Thread.sleep(100);
		PrintManager.getInstance(activity).close();
		for (int i = 0; i < 100 && api.isConnected(); i++) Thread.sleep(100);
		printer.close();
		System.clearProperty("ixvodor.printer.broadcastAddress");
	}

	@Test
	public void pigtailLabelShowsCopiesAndPrintsToTheConnectedPrinter() throws Exception {
		connectDirectly();
		callFromPage("ixvodorPrintPigtailIdentification", new JSONObject().put("entityTypeId", "1002").put("code", "GX-0042")
				.put("local", "ODF-01").put("peer", "OLT-07").put("access_number", "0571123"));

		awaitDialog("打印预览").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		LabelPrinterStandIn.Label label = awaitLabel();
		// The SDK's progress dialog ("Printing 1/1") has its background picture.
		Dialog progress = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.getClass() == Dialog.class) {
				progress = shown;
			}
		}
		assertNotNull("the progress dialog", progress);
		assertNotNull(((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0).getBackground());
		assertEquals("75 x 25 mm, turned", 25, label.widthBytes);
		assertEquals(599, label.height);
		assertEquals("GX-0042", readQrCode(label));
	}

	@Test
	public void receiptOffersBothSizesAndPrintsTheChosenOne() throws Exception {
		connectDirectly();
		callFromPage("ixvodorPrintBaseData", new JSONObject().put("entityTypeId", "1001").put("code", "CP-7")
				.put("name", "米饭").put("address", "二号窗口"));

		AlertDialog choice = awaitDialog(null);
		assertNotNull(find(choice.getWindow().getDecorView(), "UN25-75"));
		click(choice, "UN50-80");
		awaitDialog("打印预览").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		LabelPrinterStandIn.Label label = awaitLabel();
		assertEquals("80 x 50 mm, turned, cut to the 48 mm head", 48, label.widthBytes);
		assertEquals(639, label.height);
		assertEquals("CP-7", readQrCode(label));
	}

	@Test
	public void withoutAPrinterTheSearchDialogFindsTheStandInOnItsLanTab() throws Exception {
		callFromPage("ixvodorPrintLightCat", new JSONObject().put("entityTypeId", "1003").put("code", "LC-9")
				.put("account", "zj0571").put("password", "8866").put("phone_number", "13800000000"));
		awaitDialog("打印预览").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AlertDialog search = awaitDialog(null);
		click(search, "局域网");
		ListView list = null;
		for (int i = 0; i < 100; i++) {
			idle();
			list = findList(search.getWindow().getDecorView());
			if (list.getAdapter() != null && list.getAdapter().getCount() > 0) break;
			Thread.sleep(50);
		}
		assertEquals("the stand-in is listed", 1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		LabelPrinterStandIn.Label label = awaitLabel();
		assertEquals("38 x 25 mm, turned", 25, label.widthBytes);
		assertEquals(303, label.height);
		assertEquals("LC-9", readQrCode(label));
	}

	@Test
	public void withoutPermissionsThePreviewOnlyAsksForThem() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionHelper.PERMISSIONS);
		callFromPage("ixvodorPrintPigtailIdentification", new JSONObject().put("entityTypeId", "1002").put("code", "GX-1")
				.put("local", "a").put("peer", "b").put("access_number", "c"));
		idle();

		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(PermissionHelper.PERMISSIONS),
				Arrays.asList(request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
		assertNull("no copies dialog", ShadowDialog.getLatestDialog());
	}

	@Test
	public void autoWrappedTextStopsShrinkingWhenItsLineSpacingAloneOverflowsTheBox() throws Exception {
		TextPaint paint = new TextPaint();
		paint.setTextSize(24);
		Bitmap[] rendered = new Bitmap[1];
		Thread render = new Thread(() -> rendered[0] = BitmapUtils.createTextBitmap("a\nb\nc", paint, 200, 40, 30, 0,
				Align.Left, VerticalAlign.Top, true, 0, TextFormat.wwTextFormatNormal, ":", -1, false, false));
		render.setDaemon(true);
		render.start();
		render.join(10000);
		assertNotNull("three lines 30 px apart in a 40 px box", rendered[0]);
	}

	@Test
	public void aLabelRenderedTwiceKeepsItsWidthAndItsTextBlocks() {
		LabelData label = new LabelData();
		label.width = 40;
		label.height = 20;
		label.extraSpace = 5;
		label.blocks = new Block[0];
		TextBlock text = new TextBlock();
		text.text = "A1";
		label.textBlocks = new TextBlock[] {text};
		for (int i = 1; i <= 2; i++) {
			assertEquals("page width, render " + i, 45 * 8, BitmapRenderer.renderPage(label, 8, false, false).getWidth());
		}
		assertEquals(1, label.blocks.length);
	}

	@Test
	public void aLabelWithAMissingBackgroundAndAnEmptyTextRendersItsOtherTextAtItsSize() {
		LabelData label = new LabelData();
		label.width = 40;
		label.height = 20;
		label.context = activity;
		label.hasBackground = true;
		label.backgroundPath = "no-such-background.png";
		label.blocks = new Block[0];
		TextBlock text = new TextBlock();
		text.text = "A1";
		TextBlock empty = new TextBlock();
		empty.text = "";
		label.textBlocks = new TextBlock[] {text, empty};
		assertNotNull(BitmapRenderer.renderPage(label, 8, false, false));
		assertEquals(3, text.fontSize, 0.01);
	}

	@Test
	public void theProgressDialogsWorkerThreadEndsOnceItsTaskIsDone() throws Exception {
		LinkedBlockingQueue<Thread> workers = new LinkedBlockingQueue<>();
		ixvodorPrinterAsyncProgress.progressRingShowCancelButton(activity, "", "Searching...", "", "", () -> workers.add(Thread.currentThread()), null, null);
		Thread worker = workers.poll(10, TimeUnit.SECONDS);
		assertNotNull("the task ran", worker);
		worker.join(5000);
		idle();
		assertFalse("the worker thread has ended", worker.isAlive());
	}

	@Test
	public void theProgressDialogWithoutATitleShowsNewMessagesAndClosesWhenItsTaskFails() throws Exception {
		CountDownLatch fail = new CountDownLatch(1);
		CountDownLatch completed = new CountDownLatch(1);
		ixvodorPrinterAsyncProgress.progressRingShowCancelButton(activity, null, "Searching...", "", "", () -> {
			try {
				fail.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			throw new IllegalStateException("no printer");
		}, completed::countDown, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ixvodorPrinterAsyncProgress.showMessage = "Found 1";
		for (int i = 0; i < 100 && find(dialog.getWindow().getDecorView(), "Found 1") == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertNotNull("the new message", find(dialog.getWindow().getDecorView(), "Found 1"));
		fail.countDown();
		for (int i = 0; i < 250 && completed.getCount() > 0; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("complete ran", 0, completed.getCount());
		assertFalse(dialog.isShowing());
	}

	private void connectDirectly() throws InterruptedException {
		ixvodorPrinterOperateAPI api = ixvodorPrinterOperateAPI.getInstance(activity);
		CountDownLatch connected = new CountDownLatch(1);
		api.setIPrinterConnectionInterface(new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
			@Override
			public void OnPrinterConnectionChangeListener(boolean isConnected, ixvodorPrinterOperateObject printerObject) {
				if (isConnected) connected.countDown();
			}

			@Override
			public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {
			}

			@Override
			public void OnPrinterGetDPIListener(byte[] dpi) {
			}
		});
		ixvodorPrinterOperateObject device = new ixvodorPrinterOperateObject();
		device.deviceName = printer.getName();
		device.deviceAddress = "127.0.0.1";
		device.devicePort = printer.getPort();
		api.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.network, device);
		assertTrue(connected.await(10, TimeUnit.SECONDS));
	}

	/** What the page-side script sends: PluginManager.exec(action, callback, [json]). */
	private void callFromPage(String action, JSONObject params) throws Exception {
		IpuWebView webView = activity.getCurrentWebView();
		String prompt = SafeWebView.PROMPT_PREFIX + new JSONObject().put("obj", "PluginManager").put("func", "exec")
				.put("args", new JSONArray().put(action).put("cb").put(new JSONArray().put(params.toString()).toString()));
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), prompt, "", result));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a new showing dialog; with a title, for the one showing it. */
	private static AlertDialog awaitDialog(String title) throws InterruptedException {
		Dialog seen = null;
		for (int i = 0; i < 200; i++) {
			idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest instanceof AlertDialog && latest.isShowing() && !(latest instanceof android.app.ProgressDialog)
					&& (title == null || find(latest.getWindow().getDecorView(), title) != null)) {
				seen = latest;
				break;
			}
			Thread.sleep(20);
		}
		assertNotNull("dialog " + title, seen);
		return (AlertDialog) seen;
	}

	private static void click(Dialog dialog, String text) {
		View view = find(dialog.getWindow().getDecorView(), text);
		assertNotNull("button " + text, view);
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}



	private LabelPrinterStandIn.Label awaitLabel() throws InterruptedException {
		List<LabelPrinterStandIn.Label> labels = printer.getLabels();
		for (int i = 0; i < 400 && labels.isEmpty(); i++) {
			idle();
			labels = printer.awaitLabels(1, 50);
		}
		assertEquals("one label reaches the printer", 1, labels.size());
		return labels.get(0);
	}

	private static String readQrCode(LabelPrinterStandIn.Label label) throws Exception {
		int width = label.widthBytes * 8;
		int[] pixels = new int[width * label.height];
		for (int y = 0; y < label.height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = label.isBlack(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, label.height, pixels)));
		return new QRCodeReader().decode(bitmap).getText();
	}
}
