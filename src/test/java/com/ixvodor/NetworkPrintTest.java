package com.ixvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.printer.LabelPrinterStandIn;

/**
 * A label printed through ixvodorPrinterOperateAPI over the network connection, old protocol,
 * against the printer stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkPrintTest {
	private static final int WIDTH = 61, HEIGHT = 30;

	private final Context context = RuntimeEnvironment.getApplication();
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	private LabelPrinterStandIn printer;
	private ixvodorPrinterOperateAPI api;

	@Before
	public void connect() throws Exception {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		printer = new LabelPrinterStandIn("P50-STANDIN", "127.0.0.1");
		api = ixvodorPrinterOperateAPI.getInstance(context);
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
		api.setIPrinterOperationInterface(new ixvodorPrinterOperateAPI.IPrinterOperationInterface() {
			@Override
			public void OnPrinterOperateOverEvent() {
				events.add("over");
			}

			@Override
			public void OnPrinterOperateSuccessEvent(int count) {
				events.add("printed " + count);
			}

			@Override
			public void OnPrinterOperateFailedEvent(int a, int b, String message) {
				events.add("failed " + message);
			}
		});
		api.setIPrinterAutoPauseInterface(new ixvodorPrinterOperateAPI.IPrinterAutoPauseInterface() {
			@Override
			public void OnPrinterRestoredEvent() {
				events.add("restored");
			}

			@Override
			public void OnPrinterPausedEvent(int a, int b, String message) {
				events.add("paused " + message);
			}
		});
		open();
		assertTrue("the SDK connects and takes the printer's dpi", connected.await(10, TimeUnit.SECONDS));
	}

	@After
	public void disconnect() throws InterruptedException {
		api.doStopOperatePrinter();
		for (int i = 0; i < 100 && (api.isPrinting() || api.isConnecting()); i++) Thread.sleep(100);
		api.doCloseConnection();
		for (int i = 0; i < 100 && api.isConnected(); i++) Thread.sleep(100);
		printer.close();
	}

	private void open() {
		ixvodorPrinterOperateObject device = new ixvodorPrinterOperateObject();
		device.deviceName = printer.getName();
		device.deviceAddress = "127.0.0.1";
		device.devicePort = printer.getPort();
		api.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.network, device);
	}

	private Bitmap label() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				if (x == y || x == WIDTH - 1 || (y > 20 && x % 3 == 0)) bitmap.setPixel(x, y, Color.BLACK);
			}
		}
		return bitmap;
	}

	private void print(int copies) {
		api.setPrintListCount(1);
		api.setPrintCounts(copies);
		api.setIPrinterSetLabelParamInterface((labelParam, index) -> {
			labelParam.setLabelWidth(WIDTH);
			labelParam.setLabelHeight(HEIGHT);
			labelParam.setBackground(label());
		});
		api.doOperatePrinter(context);
	}

	private String next() throws InterruptedException {
		String event = events.poll(20, TimeUnit.SECONDS);
		return event == null ? "nothing" : event;
	}

	@Test
	public void labelBitmapReachesTheStandInRowForRow() throws Exception {
		print(1);
		assertEquals("printed 1", next());
		assertEquals("over", next());
		List<LabelPrinterStandIn.Label> labels = printer.getLabels();
		assertEquals(1, labels.size());
		LabelPrinterStandIn.Label received = labels.get(0);
		assertEquals((WIDTH + 7) / 8, received.widthBytes);
		assertEquals(HEIGHT, received.height);
		Bitmap expected = label();
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < received.widthBytes * 8; x++) {
				boolean black = x < WIDTH && expected.getPixel(x, y) == Color.BLACK;
				assertEquals("dot " + x + "," + y, black, received.isBlack(x, y));
			}
		}
	}

	@Test
	public void aFaultThePrinterReportsEndsTheJobWithThatError() throws Exception {
		printer.setStatus(LabelPrinterStandIn.STATUS_MEMORY_FAILED);
		print(1);
		assertEquals("failed Data memory failure, please try again!", next());
		assertEquals("over", next());
		assertTrue(printer.getLabels().isEmpty());
	}

	@Test
	public void coverOpenPausesTheJobUntilItIsClosed() throws Exception {
		printer.setStatus(LabelPrinterStandIn.STATUS_COVER_OPEN);
		print(1);
		assertEquals("paused Cover or locking lever open", next());
		for (int i = 0; i < 50 && !api.isPausePrintThread(); i++) Thread.sleep(100);
		printer.setStatus(LabelPrinterStandIn.STATUS_READY);
		api.doRestoreOperatePrinter();
		assertEquals("printed 1", next());
		assertEquals("over", next());
		assertEquals(1, printer.getLabels().size());
	}

	@Test
	public void anExitFromThePrinterWithCopiesLeftSendsItTheCancel() throws Exception {
		api.doCloseConnection();
		for (int i = 0; i < 100 && api.isConnected(); i++) Thread.sleep(100);
		printer.close();
		printer = new LabelPrinterStandIn("P31-STANDIN", "127.0.0.1");
		printer.useNewProtocol();
		printer.setExitOnData(true);
		open();
		for (int i = 0; i < 100 && !api.isConnected(); i++) Thread.sleep(100);
		print(2);
		assertEquals("printed 1", next());
		assertTrue(next().startsWith("failed"));
		assertEquals("over", next());
		assertEquals("cancel frames", 1, printer.getCancels());
	}

	@Test
	public void aLabelWithoutContentReportsTheFailureOnce() throws Exception {
		api.setPrintListCount(1);
		api.setPrintCounts(1);
		api.setIPrinterSetLabelParamInterface((labelParam, index) -> {
			labelParam.setLabelWidth(WIDTH);
			labelParam.setLabelHeight(HEIGHT);
		});
		api.doOperatePrinter(context);
		int failures = 0;
		for (String event; (event = events.poll(3, TimeUnit.SECONDS)) != null; ) {
			if (event.startsWith("failed")) failures++;
		}
		assertEquals("failures reported", 1, failures);
		assertTrue(printer.getLabels().isEmpty());
	}
}
