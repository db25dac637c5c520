package com.ixvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_connect.network.NetworkResult;
import com.ixvodor.wewinprinter_connect.network.NetworkSearchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import standin.printer.LabelPrinterStandIn;

/** The SDK's LAN search, pointed at loopback by its setting, finds the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanSearchTest {

	@Test
	public void lanSearchFindsTheStandIn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		WifiInfo address = ShadowWifiInfo.newInstance();
		shadowOf(address).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(address);
		System.setProperty("ixvodor.printer.broadcastAddress", "127.0.0.1");
		ixvodorPrinterOperateAPI api = ixvodorPrinterOperateAPI.getInstance(context);
		List<NetworkResult> found = new ArrayList<>();
		try (LabelPrinterStandIn printer = new LabelPrinterStandIn("H50-LAN", "127.0.0.1")) {
			api.doSearchNetwork(context, new NetworkSearchHelper.SearchNetworkListener() {
				@Override
				public void onSearchNetworkSuccess(List<NetworkResult> results) {
					found.addAll(results);
				}

				@Override
				public void onSearchNetworkOver(List<NetworkResult> results) {
				}

				@Override
				public void onSearchNetworkFailed(NetworkSearchHelper.ErrorType errorType) {
				}
			});
			for (int i = 0; i < 100 && found.isEmpty(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			api.doStopSearch();
			NetworkResult result = found.isEmpty() ? null : found.get(0);
			assertNotNull("the stand-in answers the search", result);
			assertEquals("H50-LAN", result.getDeviceName());
			assertEquals("127.0.0.1", result.getAddress());
			assertEquals(printer.getPort(), result.getPort());
		} finally {
			System.clearProperty("ixvodor.printer.broadcastAddress");
		}
	}
}
