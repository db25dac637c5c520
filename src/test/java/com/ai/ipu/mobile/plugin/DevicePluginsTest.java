package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;

import com.ai.ipu.mobile.common.nfc.activity.NfcActivity;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import testsupport.Launch;
import testsupport.Page;

/**
 * MobileDevice: the device status (Wi-Fi, GPS) and an NFC card read through NfcActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePluginsTest.Card.class)
public class DevicePluginsTest {

	/** The card held to the phone: a file of 4 bytes under 3F00, read with SELECT then READ BINARY. */
	@Implements(IsoDep.class)
	public static class Card extends ShadowIsoDep {
		private boolean selected;

		@Implementation
		protected byte[] transceive(byte[] apdu) {
			String cmd = hex(apdu);
			if (cmd.equals("00A40000023F00")) {
				selected = true;
				return bytes("9000");
			}
			if (cmd.equals("00B0000004") && selected) {
				return bytes("CAFE01029000");
			}
			return bytes("6A82");
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}

	static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	@Test
	public void theDeviceStatusReportsWifiAndGps() throws Exception {
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = activity.getCurrentWebView();
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		JSONArray both = new JSONArray().put("[\"WIFI_STS\",\"GPS_STS\"]");

		wifi.setWifiEnabled(true);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals("callback:{\"WIFI_STS\":true,\"GPS_STS\":false}", Page.ask(webView, "getDeviceStatus", "d1", both));

		wifi.setWifiEnabled(false);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals("callback:{\"WIFI_STS\":false,\"GPS_STS\":true}", Page.ask(webView, "getDeviceStatus", "d2", both));
	}

	@Test
	public void anNfcCardReadReturnsItsDataToThePageFunction() throws Exception {
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = activity.getCurrentWebView();
		String cmds = new JSONArray().put("00A40000023F00").put("00B0000004").toString();
		Page.call(webView, "initNfc", "n", new JSONArray().put(cmds).put("onCard"));
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
		ActivityController<NfcActivity> controller = Robolectric.buildActivity(NfcActivity.class, opened.intent).setup();
		NfcActivity nfc = controller.get();

		Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
				ClassParameter.from(byte[].class, bytes("04A1B2C3")), ClassParameter.from(int[].class, new int[] {3}),
				ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}), ClassParameter.from(long.class, 0L));
		controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		for (int i = 0; i < 100 && !nfc.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(nfc.isFinishing());
		shadowOf(activity).receiveResult(opened.intent, shadowOf(nfc).getResultCode(), shadowOf(nfc).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("if(window['onCard']){onCard(unescape('%7B%22ID%22%3A%2204A1B2C3%22%2C%22DATA%22%3A%5B%229000%22%2C%22CAFE01029000%22%5D%7D'));}else{alert('请设置获取NFC的回调方法');};",
				shadowOf(webView).getLastEvaluatedJavascript());
	}
}
