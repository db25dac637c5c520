/*
 * Static helpers that read the device's network state through ConnectivityManager and WifiManager,
 * plus a reachability test that runs an external ping. They keep no state and can be called in any
 * order; most return a neutral value (false, -1, null or an empty string) when the Context or a
 * system service is missing. getWifiSSID builds on isWifiConnected, and getIPAddress uses
 * formatIpAddress to turn the Wi-Fi integer address into dotted text.
 */
package com.ixvodor.wewinprinter_utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

 //获取网络相关信息
public class ixvodorPrinterNetWorkUtil {

    //获取手机是否可以访问互联网
    public static boolean isNetworkAvailable() {

        try {

            // Runs the system ping with a one-second deadline against a public host; an exit code
            // of 0 is taken as reachable.
            Process process = Runtime.getRuntime().exec("ping -w 1 " + "www.baidu.com");
            // waitFor blocks the calling thread until the ping process exits.
            return (process.waitFor() == 0);

        } catch (Exception Ex) {
            System.out.println("ping操作异常，原因：" + Ex.getMessage());
            // Any failure to start or wait for the process counts as no network.
            return false;
        }

    }

    //获取手机的IP
    public static String getIPAddress(Context context) {

        if (context == null)
            return null;

        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();

        if (info != null && info.isConnected()) {

            // On mobile data this returns the first non-loopback IPv4 address found on any
            // interface, which need not be the cellular one.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

                try {

                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface ni = en.nextElement();
                        for (Enumeration<InetAddress> enIps = ni.getInetAddresses(); enIps.hasMoreElements(); ) {

                            InetAddress inetAddress = enIps.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }

                        }
                    }

                } catch (SocketException Ex) {
                    // After a SocketException the Wi-Fi check below does not match a mobile
                    // network, so the method returns null.
                    Ex.printStackTrace();
                }

            }

            if (info.getType() == ConnectivityManager.TYPE_WIFI) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // WifiManager reports the address as an int; formatIpAddress turns it into dotted
                // text.
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

                return formatIpAddress(ipAddress);

            }

        }

        // Also reached when there is no connection, for other network types, or when no IPv4
        // address was found.
        return null;
    }

    //将ipInt转换为字符类型的ip值
    private static String formatIpAddress(int ipInt) {

        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        // Masking after each shift keeps every part in 0..255, even though >> copies the sign bit
        // into the high bits.
        sb.append((ipInt >> 24) & 0xFF);

        return sb.toString();

    }

    //获取当前系统连接的WIFI的网络标识id
    public static int getNetworkId(Context context) {

        // -1 is returned for a missing Context, WifiManager or WifiInfo.
        if (context == null)
            return -1;

        WifiManager wifiManager = ((WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE));

        if (wifiManager == null)
            return -1;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null)
            return wifiInfo.getNetworkId();
        else
            return -1;
    }

    //判断WIFI是否已连接
    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected(Context context) {

        if (context == null) {
            System.out.println("判断WIFI是否已连接失败，Context为null！");
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            System.out.println("获取网络管理服务ConnectivityManager失败！");
            return false;
        }

        // Asks about the Wi-Fi network specifically, not whichever network is active.
        NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }

    //判断是否启用WiFi模块
    public static boolean isEnableWIFIAdapter(Context context) {

        if (context == null)
            return false;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    //获取WIFI的SSID（WIFI名称）
    @SuppressLint("MissingPermission")
    public static String getWifiSSID(Context context) {

        // Returns "" unless Wi-Fi is connected, which also covers a null Context.
        if (!isWifiConnected(context))
            return "";

        WifiManager wifiManager = ((WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE));

        if (wifiManager == null) {
            System.out.println("获取网络管理服务WifiManager失败！");
            return "";
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null) {
            System.out.println("获取WIFI信息失败！");
            return "";
        }

        // The platform wraps SSIDs in double quotes; every quote is removed.
        String wifiName = wifiInfo.getSSID() != null ? wifiInfo.getSSID().replace("\"", "") : "";

        //兼容部分设备无法获取SSID的问题
        if (wifiName.isEmpty() || wifiName.toLowerCase(Locale.US).contains("<unknown ssid>")) {

            // When the SSID is empty or reads "<unknown ssid>" in any letter case, the name is
            // looked up among the configured networks by the current network id. No match or no
            // list gives "".
            int targetNetworkId = wifiInfo.getNetworkId();

            List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();

            if (wifiConfigurationList != null) {

                for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                    if (wifiConfiguration.networkId == targetNetworkId)
                        return wifiConfiguration.SSID.replace("\"", "");
                }

            } else
                System.out.println("获取WIFI配置列表失败！");

            return "";
        }

        return wifiName;
    }


    //在指定的网络中断开连接
    public static void disconnectConfiguration(Context context, int networkId) {

        WifiManager wifiManager = ((WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE));

        if (wifiManager == null)
            return;

        // Disables the given network and then drops the current connection; both return values are
        // ignored.
        wifiManager.disableNetwork(networkId);
        wifiManager.disconnect();
    }

    //判断是否有网络连接
    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {

        if (context == null)
            return false;

        //获取网络管理服务
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // Counts as connected only if the active network is available, connected and in state
        // CONNECTED; no active network gives false.
        if (cm != null) {

            //获取当前最活动的网络信息
            NetworkInfo info = cm.getActiveNetworkInfo();

            //判断网络是否连接，判断返回的状态码是否为NetworkInfo.State.CONNECTED
            return (info != null && info.isAvailable() && info.isConnected() &&
                    info.getState() == NetworkInfo.State.CONNECTED);

        }

        return false;
    }


}
