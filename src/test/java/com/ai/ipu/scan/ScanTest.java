package com.ai.ipu.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.scan.activity.CaptureBaseActivity;
import com.ai.ipu.scan.activity.CaptureMultipleActivity;
import com.ai.ipu.scan.activity.CaptureSingleActivity;
import com.ai.ipu.scan.camera.CameraManager;
import com.ai.ipu.scan.encoding.EncodingHandler;
import com.ai.ipu.scan.rn.plugin.ScanRn;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import testsupport.CameraFrames;
import testsupport.Launch;
import testsupport.Page;

/**
 * Scanning through Robolectric's camera: a page (or a React Native page) opens the scan screen, preview frames holding
 * QR codes are decoded, and the text comes back; codes made by createQrCode decode back to their text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

	@Before
	public void camera() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Silent: the scan screens vibrate instead of beeping.
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	@Test
	public void scanSingleReturnsTheTextOfTheQrCodeInThePreview() throws Exception {
		NetMobileActivity page = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		Page.call(page.getCurrentWebView(), "scanSingle", "s1", new JSONArray());
		ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();

		CaptureSingleActivity scan = open(CaptureSingleActivity.class, opened.intent);
		showFrame(qrFrame(null));
		showFrame(qrFrame("WO-2026-0042"));
		assertTrue(scan.isFinishing());

		shadowOf(page).receiveResult(opened.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("callback:WO-2026-0042", Page.answer(page.getCurrentWebView(), "s1"));
	}

	@Test
	public void scanMultipleCollectsEachNewCodeOnce() throws Exception {
		NetMobileActivity page = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		Page.call(page.getCurrentWebView(), "scanMultiple", "m1", new JSONArray());
		ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();

		CaptureMultipleActivity scan = open(CaptureMultipleActivity.class, opened.intent);
		showFrame(qrFrame("BOX-1"));
		showFrame(qrFrame("BOX-2"));
		scan.findViewById(R.id.btn_call_result).performClick();

		shadowOf(page).receiveResult(opened.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("callback:[BOX-2, BOX-1]", Page.answer(page.getCurrentWebView(), "m1"));
	}

	@Test
	public void scanMultipleGoesOnAfterTheRepeatNoticeIsDismissed() throws Exception {
		NetMobileActivity page = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		Page.call(page.getCurrentWebView(), "scanMultiple", "m2", new JSONArray());
		ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();

		CaptureMultipleActivity scan = open(CaptureMultipleActivity.class, opened.intent);
		showFrame(qrFrame("BOX-1"));
		showFrame(qrFrame("BOX-1"));
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		showFrame(qrFrame("BOX-2"));
		scan.findViewById(R.id.btn_call_result).performClick();

		shadowOf(page).receiveResult(opened.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("callback:[BOX-2, BOX-1]", Page.answer(page.getCurrentWebView(), "m2"));
	}

	@Test
	public void theScanScreenAsksForTheCameraWhenItMayNotUseIt() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		CaptureSingleActivity scan = Robolectric.buildActivity(CaptureSingleActivity.class).setup().get();
		assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void aQrCodePickedFromTheAlbumDecodes() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		FileOutputStream out = new FileOutputStream(picture);
		EncodingHandler.createQRCode("SN-77;127.0.0.1:9100", 600).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		AlbumProvider.path = picture.getPath();
		Robolectric.setupContentProvider(AlbumProvider.class, MediaStore.AUTHORITY);

		CaptureSingleActivity scan = open(CaptureSingleActivity.class, null);
		scan.findViewById(R.id.btn_photoalbum).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));

		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("SN-77;127.0.0.1:9100", shadowOf(scan).getResultIntent().getStringExtra("CALLBACK_RESULT"));
	}

	@Test
	public void createQrCodeGivesAPictureThatDecodesToItsText() throws Exception {
		NetMobileActivity page = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		String answer = Page.ask(page.getCurrentWebView(), "createQrCode", "q1", new JSONArray().put("工单 WO-9"));
		assertTrue(answer.startsWith("callback:"));
		assertEquals("工单 WO-9", decodePng(answer.substring("callback:".length())));
	}

	@Test
	public void theReactNativeModuleScansAndMakesCodes() throws Exception {
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		ReactApplicationContext rn = new ReactApplicationContext(host);
		rn.onResume(host);
		ScanRn module = new ScanRn(rn);
		List<Object[]> answers = new ArrayList<Object[]>();

		module.execute("createQR", new Strings("PORT 9100"), record(answers));
		assertEquals(null, answers.get(0)[0]);
		assertEquals("PORT 9100", decodePng((String) answers.get(0)[1]));
		module.execute("createQR", new Strings(""), record(answers));
		assertEquals("生成二维码参数不能为空", answers.get(1)[0]);

		module.execute("scanSingle", new Strings(), record(answers));
		ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
		CaptureSingleActivity scan = open(CaptureSingleActivity.class, opened.intent);
		showFrame(qrFrame("RN-1"));
		rn.onActivityResult(opened.requestCode, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals(null, answers.get(2)[0]);
		assertEquals("RN-1", answers.get(2)[1]);
	}

	private static <T extends CaptureBaseActivity> T open(Class<T> cls, Intent intent) {
		T scan = Robolectric.buildActivity(cls, intent).setup().get();
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return scan;
	}

	/** The camera hands the frame to the scanner, which decodes it and answers on the main looper. */
	private static void showFrame(byte[] frame) throws Exception {
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		shadowOf(camera).invokePreviewCallback(frame);
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static byte[] qrFrame(String text) throws Exception {
		return CameraFrames.qrFrame((Camera) ReflectionHelpers.getField(CameraManager.get(), "camera"), text);
	}

	private static String decodePng(String base64) throws Exception {
		byte[] png = Base64.decode(base64, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	private static Callback record(final List<Object[]> answers) {
		return new Callback() {
			@Override
			public void invoke(Object... args) {
				answers.add(args);
			}
		};
	}

	/** The picture library: every picture is the file at path. */
	public static class AlbumProvider extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A React Native array of strings, as a page passes them. */
	private static class Strings implements ReadableArray {
		private final String[] values;

		Strings(String... values) {
			this.values = values;
		}

		public int size() {
			return values.length;
		}

		public boolean isNull(int index) {
			return values[index] == null;
		}

		public String getString(int index) {
			return values[index];
		}

		public ReadableType getType(int index) {
			return ReadableType.String;
		}

		public boolean getBoolean(int index) {
			throw new UnsupportedOperationException();
		}

		public double getDouble(int index) {
			throw new UnsupportedOperationException();
		}

		public int getInt(int index) {
			throw new UnsupportedOperationException();
		}

		public ReadableArray getArray(int index) {
			throw new UnsupportedOperationException();
		}

		public ReadableMap getMap(int index) {
			throw new UnsupportedOperationException();
		}
	}
}
