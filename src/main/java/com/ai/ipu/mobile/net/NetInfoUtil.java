/*
 * Works out the device's current network state and type from Android's ConnectivityManager.
 * getNetStateType reads the active network and reports none, connecting or connected. getNetType
 * only classifies when that state is connected: Wi-Fi is checked first, then the active network's
 * mobile subtype is mapped to a generation, and every other case falls back to a general label.
 */
package com.ai.ipu.mobile.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetInfoUtil {

	/**
	 * Carries a numeric code per state (0 none, 1 connecting, 2 connected) that getType returns.
	 */
	public enum NetState {

		NET_NONE(0),
		NET_CONNECTING(1),
		NET_CONNECTED(2);
		
		private int code;
		
		NetState(int code) {
		    this.code = code;
		}

		public int getType() {
			return this.code;
		}

	}
	

	/**
	 * Each constant carries the lower-case label that getType returns; labels are kept exactly as
	 * written.
	 */
	public enum NetType {
		NET_2G("2g"),
		NET_3G("3g"),
		NET_4G("4g"),
		NET_WIFI("wifi"),
		NET_MOBILE("mobile"),
		NET_UNKONWN("unkown"),
		NET_NONE("unconnected");
		
		private String typeName;
		
		NetType(String typeName) {
		    this.typeName = typeName;
		}

		public String getType() {
			return this.typeName;
		}
		
	}

	/**
	 * 获取当前网络连接状态
	 * 
	 * @param context
	 * @return
	 */
	public static NetState getNetStateType(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service there is nothing to query, so the state is reported as
		// none.
		if (connManager == null)
			return NetState.NET_NONE;

		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// No active network, or one marked unavailable, counts as none before any connection
		// check.
		if (networkInfo == null || !networkInfo.isAvailable())
			return NetState.NET_NONE;
		// isConnected is tested before isConnectedOrConnecting because a connected network also
		// satisfies the second test and would otherwise be reported as connecting.
		if (networkInfo.isConnected())
			return	NetState.NET_CONNECTED;
		if (networkInfo.isConnectedOrConnecting())
			return	NetState.NET_CONNECTING;

		return NetState.NET_NONE;

	}

	/**
	 * 获取当前网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static NetType getNetType(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 判断网络连接
		if (NetState.NET_CONNECTED == getNetStateType(context)) {
			// 判断wifi网络
			NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State state = wifiInfo.getState();
			// Wi-Fi takes priority: if the Wi-Fi network reports CONNECTED, the mobile subtype is
			// never examined.
			if (null != state && state == NetworkInfo.State.CONNECTED)
				return NetType.NET_WIFI;

			// 判断移动网络
			NetworkInfo mobileInfo = connManager.getActiveNetworkInfo();
			// The subtype and its name come from the active network, which is mobile here since
			// Wi-Fi was ruled out above.
			int mobileType = mobileInfo.getSubtype();
			String typeName = mobileInfo.getSubtypeName();

			switch (mobileType) {
			case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2G
			case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2G
			case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2G
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NetType.NET_2G;

			case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3G
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA: // 联通3G
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA: // 联通3G
			case TelephonyManager.NETWORK_TYPE_UMTS:  // 联通3G
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return NetType.NET_3G;

			case TelephonyManager.NETWORK_TYPE_LTE:
				return NetType.NET_4G;	

			// Unlisted subtypes fall back to a case-insensitive match on the subtype name, so for
			// example a subtype named "wcdma" still yields NET_3G.
			default:
				// 卡类型猜测
				if (typeName.equalsIgnoreCase("TD-SCDMA") || typeName.equalsIgnoreCase("WCDMA")
						|| typeName.equalsIgnoreCase("CDMA2000"))
					return NetType.NET_3G;
			}

			// Any mobile subtype that matched neither the switch nor the name check is reported as
			// generic mobile.
			return NetType.NET_MOBILE;
		}
		return NetType.NET_NONE;
	}
	
	

}
