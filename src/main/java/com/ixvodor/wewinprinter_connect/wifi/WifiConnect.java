/*
 * Connects the phone to a printer over Wi‑Fi and a TCP socket, then exposes the socket's input and
 * output streams for printing. doConnectDeviceByWifi stores the listener, reports the start and
 * runs connectDevice on a new thread. For a printer-operation object it uses the given address and
 * port on the Wi‑Fi network already joined. For an SSID, WifiConfiguration or ScanResult it turns
 * Wi‑Fi on, joins that network through connectWifiNetwork and addAndEnableNetwork, and derives the
 * printer address from the SSID prefix or the phone's IP. The socket, streams, Wi‑Fi lock and
 * printer fields are filled by connectDevice and cleared by doCloseConnect, and stopConnection is
 * the cancel flag that the wait steps check.
 */
package com.ixvodor.wewinprinter_connect.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateObject;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterNetWorkUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @功能: 通过Wifi连接打印机类
 */
public class WifiConnect {

    //WIFI管理类
    private WifiManager wifiManager;
    //WIFI锁
    private WifiManager.WifiLock wifiLock;
    //提供Socket连接功能的Socket对象
    private Socket socket = null;
    //提供Socket通信功能的输出流
    private OutputStream outStream = null;
    //提供Socket通信功能的输入流
    private InputStream inStream = null;
    //当前通信的打印机名
    private String printerName = "";
    //当前通信的打印机IP地址
    private String printerAddress = "";
    //当前通信的打印机端口
    private int printerPort = -1;
    //是否要关闭网络连接的标识
    private boolean stopConnection = false;
    //连接超时
    private int connectionTimeout = 3000;
    //读数据超时
    private int readDataTimeout = 5000;
    //全局Context
    private Context context;
    //handler对象，用于延时发消息使用
    private Handler mainHandler;
    //网络连接回调接口实例
    private IWifiConnectionInterface connectionInterface;

    /**
     * 构造方法
     * @param inputContext
     */
    public WifiConnect(Context inputContext) {
        // A null context is ignored, which leaves the field null; connectDevice then fails at its
        // first check and getWifiManager returns null.
        this.setContext(inputContext);
        // Bound to the main looper, so the delayed cancel callback posted by setStopConnection
        // runs on the UI thread whatever thread calls it.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取指定SSID的网络配置
     * @param inputSSID
     * @return
     */
    @SuppressLint("MissingPermission")
    private WifiConfiguration findConfiguration(String inputSSID) {
        // Returns the first configured network whose SSID matches, or null if there is no manager,
        // no match, or an exception.
        WifiConfiguration config = null;
        if (this.getWifiManager() == null) {
            System.out.println("获取指定SSID的网络配置失败，未获取到WifiManager！");
            return null;
        }

        try {
            //根据SSID获取WIFI配置
            List<WifiConfiguration> configurations = this.getWifiManager().getConfiguredNetworks();
            // If getConfiguredNetworks gives back null, this loop throws and the catch below turns
            // that into a null result.
            for (WifiConfiguration tmpConfig : configurations) {
                if (tmpConfig != null) {
                    // Stored SSIDs carry surrounding quotes, so quotes are stripped on both sides:
                    // a stored "\"P50\"" matches an input of P50.
                    if (tmpConfig.SSID.replace("\"", "").equals(inputSSID.replace("\"", ""))) {
                        config = tmpConfig;
                        break;
                    }
                }
            }
        }catch (Exception e){
            System.out.println("获取WIFI设备异常，原因：" + e.getMessage());
            return null;
        }
        return config;
    }

    /**
     * @description 创建一个Socket连接打印机的任务
     * @param ipAddress
     * @param port
     * @return
     */
    private Runnable createSocketConnector(final String ipAddress,final String port) {
        // The task is run directly on the calling worker thread, not on a new thread, and its only
        // output is the socket field. On any failure the socket is closed and set to null, which
        // is how connectDevice detects failure.
        Runnable temp = new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket();
                    socket.setKeepAlive(true);
                    // The read timeout is set before connect and applies to later reads from
                    // inStream; a change to readDataTimeout only affects sockets created after it.
                    socket.setSoTimeout(getReadDataTimeout());
                    // Integer.parseInt can throw for a non-numeric port; that and a connect
                    // timeout both land in the catch below.
                    socket.setTcpNoDelay(true);
                    //生成IP对象
                    InetSocketAddress remoteAddr = new InetSocketAddress(ipAddress,Integer.parseInt(port));
                    //建立一个Socket连接
                    socket.connect(remoteAddr, getConnectionTimeout());
                } catch (Exception e) {
                    if (socket != null){
                        try {
                            socket.close();
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                        socket = null;
                    }
                    System.out.println("创建WIFI通信失败，原因：" + e.getMessage());
                }
            }
        };

        return temp;
    }

    /**
     * 申请WIFI锁
     */
    private void acquireWifiLock(){
        // Acquires only when not already held, so repeated connects do not stack acquisitions on
        // the same lock.
        if (wifiLock != null) {
            if (!wifiLock.isHeld()){
                wifiLock.acquire();
            }
        }
    }

    /**
     * 通过SSID判断网络认证类型
     * @param inputSSID
     * @return
     */
    private int getSecurityType(String inputSSID) {
        // Maps a scanned network to the type codes used by createWifiConfiguration: 3 for WPA, 2
        // for WEP, 1 for open, and -1 if there is no manager or the SSID is not in the scan
        // results.
        int type = -1;
        if (getWifiManager() == null) {
            System.out.println("获取WIFI的加密方式失败，未获取到WifiManager！");
            return type;
        }

        List<ScanResult> scanResults = this.getWifiManager().getScanResults();
        for (ScanResult res : scanResults) {
            if (res != null) {
                // The SSID is compared exactly, with no quote stripping, unlike findConfiguration.
                if (res.SSID != null && !res.SSID.isEmpty() && res.SSID.equals(inputSSID)) {
                    String cap = res.capabilities;
                    // An entry with empty capabilities is skipped, so a later scan entry with the
                    // same SSID can still decide the type.
                    if (cap == null || cap.isEmpty()) {
                        continue;
                    }

                    // WPA is tested first, so capabilities such as "[WPA2-PSK-CCMP][ESS]" give 3,
                    // and "[ESS]" alone gives 1.
                    if (cap.contains("WPA") || cap.contains("wpa")) {
                        return 3;
                    } else if (cap.contains("WEP") || cap.contains("wep")) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            }
        }
        return type;
    }

    /**
     * 创建WIFI配置
     * @param inputSsid
     * @param inputBssid
     * @param inputPass
     * @param inputType
     * @return
     */
    private WifiConfiguration createWifiConfiguration(String inputSsid, String inputBssid, String inputPass, int inputType) {
        // Builds a fresh configuration from the type code; a code other than 1, 2 or 3 leaves key
        // management empty.
        WifiConfiguration configuration = new WifiConfiguration();
        //清空配置中的加密信息
        configuration.allowedAuthAlgorithms.clear();
        // All allowed-bit sets are cleared first so that only the bits chosen below are present.
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
        //设置进来的SSID
        configuration.SSID = "\"" + inputSsid + "\"";
        //设置进来的MAC
        if (!inputBssid.isEmpty()) {
            // inputBssid must be non-null; an empty string means the configuration is not pinned
            // to one access point.
            configuration.BSSID = inputBssid;
        }
        //设置网络为隐藏的
        configuration.hiddenSSID = true;
        //设置加密信息
        if (inputType == 1) {
            //不设置密码
            configuration.allowedKeyManagement.set(KeyMgmt.NONE);
        }
        // WEP keys of 10, 26 or 58 hex digits are passed raw as hex; any other key is quoted as
        // ASCII text, so a five-character "ABCDE" becomes "\"ABCDE\"".
        if (inputType == 2) {
            int p = inputPass.length();
            if ((p == 10 || p == 26 || p == 58) && inputPass.matches("[0-9A-Fa-f]*")) {
                //设置WEP加密
                configuration.wepKeys[0] = inputPass;
            } else {
                configuration.wepKeys[0] = "\"" + inputPass + "\"";
            }
            //设置WEP安全相关参数
            configuration.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
            // Group ciphers for both WPA and WEP are allowed along with no key management, so the
            // WEP key alone authenticates.
            configuration.allowedGroupCiphers.set(GroupCipher.CCMP);
            configuration.allowedGroupCiphers.set(GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(GroupCipher.WEP104);
            configuration.allowedKeyManagement.set(KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        }
        // A 64-digit hex string is taken as a raw pre-shared key; any other password is quoted as
        // a passphrase.
        if (inputType == 3) {
            //设置WPA密码
            if (inputPass.matches("[0-9A-Fa-f]{64}")) {
                configuration.preSharedKey = inputPass;
            } else {
                configuration.preSharedKey = "\""+ inputPass +"\"";
            }
            //设置WPA安全相关参数
            configuration.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            // TKIP and CCMP are both allowed for group and pairwise ciphers, so WPA and WPA2
            // access points can match.
            configuration.allowedGroupCiphers.set(GroupCipher.TKIP);
            configuration.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
            configuration.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
            configuration.allowedGroupCiphers.set(GroupCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
            //设置状态为可用
            configuration.status = WifiConfiguration.Status.ENABLED;
        }
        return configuration;
    }

    /**
     * 创建WIFI锁
     */
    private void createWifiLock() {
        if (getWifiManager() == null) {
            System.out.println("创建WIFI锁失败，未获取到WifiManager！");
            return;
        }
        // Each call replaces the field with a new lock object.
        wifiLock = getWifiManager().createWifiLock("MyWifiLock");
    }

    /**
     * @description 获取Context对象
     * @param
     * @return
     */
    private Context getContext(){
        return this.context;
    }

    /**
     * @description 释放WIFI锁
     * @param
     * @return
     */
    private void releaseWifiLock(){
        // The field is cleared only when the lock was held; an unheld lock stays referenced and is
        // replaced by the next createWifiLock.
        if (wifiLock != null && wifiLock.isHeld()){
            wifiLock.release();
            wifiLock = null;
        }
    }

    /**
     * 关闭WIFI网络和资源
     */
    public void doCloseConnect() {
        //释放WIFI锁
        releaseWifiLock();
        //关闭输入流
        if (inStream != null) {
            // Each stream and the socket are closed in their own try, and the field is nulled even
            // on failure, so a second call does nothing.
            try {
                inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            inStream = null;
        }
        //关闭输出流
        if (outStream != null) {
            try {
                // The output stream is flushed before closing so that buffered print data is
                // pushed out.
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            outStream = null;
        }
        //关闭Socket
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = null;
        }
        //清除WIFI管理对象
        if (wifiManager != null){
            // Only the cached reference is cleared; getWifiManager fetches the service again on
            // its next use.
            wifiManager = null;
        }
        //重置公共变量
        printerName = "";
        printerAddress = "";
        printerPort = -1;
        // Passing false clears the cancel flag without posting the delayed cancel callback, so the
        // next connect does not start out cancelled.
        setStopConnection(false);
    }

    /**
     * 关闭WIFI设备
     */
    public void doCloseWifi() {
        if (getWifiManager() == null) {
            System.out.println("关闭WIFI设备失败，未获取到WifiManager");
            return;
        }
        getWifiManager().setWifiEnabled(false);
    }

    /**
     * 处理WIFI连接
     * @param inputInfo
     */
    private void connectDevice(Object inputInfo) {
        //通过WIFI连接网络类型的设备，Socket类型的端口为8899
        String deviceName = "";
        String deviceAddress = "";
        // Port used by the Wi‑Fi-join path; the printer-object path overrides it with the object's
        // port.
        String devicePort = "8899";

        //获取全局Context对象
        Context tempContext = getContext();
        if (tempContext == null) {
            System.out.println("启动WIFI或网络连接失败，Context为null！");
            if (connectionInterface != null) {
                connectionInterface.OnWifiConnectOver(false);
            }
            return;
        }

        if (inputInfo == null) {
            System.out.println("启动WIFI或网络连接失败，未获取到远程设备！");
            if (connectionInterface != null) {
                connectionInterface.OnWifiConnectOver(false);
            }
            return;
        }

        // The printer-object path does not join any network; it needs a complete address and port
        // and an existing Wi‑Fi connection.
        if (inputInfo instanceof ixvodorPrinterOperateObject) { //传进来的参数是打印操作类时
            //获取打印机IP和端口号
            deviceName = ((ixvodorPrinterOperateObject) inputInfo).deviceName;
            deviceAddress = ((ixvodorPrinterOperateObject) inputInfo).deviceAddress;
            // A port of -1 becomes the string "-1" here and is rejected by the check below.
            devicePort = String.valueOf(((ixvodorPrinterOperateObject) inputInfo).devicePort);
            //判断是否已经获取了对应的连接设备信息
            if (deviceName == null || deviceAddress == null
                    || deviceName.isEmpty() || deviceAddress.isEmpty()
                    || devicePort.isEmpty() || devicePort.equals("-1")) {
                System.out.println("获取连接对象失败！");
                if (connectionInterface != null){
                    connectionInterface.OnWifiConnectOver(false);
                }
                return;
            }

            //判断是否连接网络
            if (!ixvodorPrinterNetWorkUtil.isWifiConnected(this.getContext())){
                System.out.println("启动网络连接失败，未检测到网络连接！");
                if (connectionInterface != null){
                    connectionInterface.OnWifiConnectOver(false);
                }
                return;
            }

        } else {
            //打开WIFI设备
            doOpenWifi();
            //判断WIFI管理对象是否为空
            if (getWifiManager() == null) {
                System.out.println("启动WIFI连接失败，未获取到WifiManager！");
                if (connectionInterface != null) {
                    connectionInterface.OnWifiConnectOver(false);
                }
                return;
            }
            //判断WIFI设备是否开启
            if (!getWifiManager().isWifiEnabled()) {
                System.out.println("启动WIFI设备失败！");
                if (connectionInterface != null) {
                    connectionInterface.OnWifiConnectOver(false);
                }
                return;
            }

            //如果传入的是WIFI配置，则取其SSID
            if (inputInfo instanceof WifiConfiguration) {
                deviceName = ((WifiConfiguration) inputInfo).SSID;
                deviceName = deviceName.replace("\"", "");
            }
            //如果传入的是String类型，则直接为WIFI名称
            if (inputInfo instanceof String) {
                deviceName = (String) inputInfo;
            }
            if (inputInfo instanceof ScanResult) {
                deviceName = ((ScanResult) inputInfo).SSID;
                deviceName = deviceName.replace("\"", "");
            }
            if (deviceName.isEmpty()) {
                System.out.println("获取连接对象失败！");
                if (connectionInterface != null) {
                    connectionInterface.OnWifiConnectOver(false);
                }
                return;
            }

            //开始连接网络
            System.out.println("开始网络连接！");
            //先获判断加密方式，如果获取不到加密方式，默认为WPA加密
            int netType = this.getSecurityType(deviceName);
            if (netType == -1) {
                netType = 3;
            }
            String netPass = "";
            //判断网络是否加密，无加密连接方式为不需要密码，否则使用默认密码
            if (netType != 1) {
                netPass = "12345678";
            }
            //开始尝试网络连接
            boolean connectResult = this.connectWifiNetwork(deviceName, netPass, netType);
            if (!connectResult) {
                String msg;
                // Cancel and failure differ only in the log message; the listener gets false in
                // both cases.
                if (isStopConnection()){
                    msg = "网络连接被取消！";
                }else {
                    msg = "连接网络" + deviceName + "失败！";
                }
                System.out.println(msg);
                if (connectionInterface != null) {
                    connectionInterface.OnWifiConnectOver(false);
                }
                return;
            }
            System.out.println("连接网络" + deviceName + "成功！");

            //不同的打印机生成的IP端口会不同
            if ((deviceName.toLowerCase(Locale.US).startsWith("p70") && !deviceName.toLowerCase(Locale.US).startsWith("p70s"))
                    || deviceName.toLowerCase(Locale.US).startsWith("p30") || deviceName.toLowerCase(Locale.US).startsWith("p50")
                    || deviceName.toLowerCase(Locale.US).startsWith("p1200") || deviceName.toLowerCase(Locale.US).startsWith("h50")) {
                // 打印机热点地址（系统属性ixvodor.printer.apAddress可改，测试时指向127.0.0.1）
                deviceAddress = System.getProperty("ixvodor.printer.apAddress", "10.10.100.254");
            } else {
                //获取手机当前的IP地址
                String curIpAddress = ixvodorPrinterNetWorkUtil.getIPAddress(tempContext);
                //以手机IP所在网段的.1地址作为打印机地址
                curIpAddress = curIpAddress.substring(0, curIpAddress.lastIndexOf('.') + 1) + "1";
                deviceAddress = curIpAddress;
            }
        }

        System.out.println("开始Socket连接！");
        // Cancellation is checked again here because the network join may have taken seconds.
        if (isStopConnection()){
            String msg = "Socket连接被取消！";
            System.out.println(msg);
            if (connectionInterface != null) {
                connectionInterface.OnWifiConnectOver(false);
            }
            return;
        }

        boolean initRes = true;
        //创建Socket对象连接设备
        createSocketConnector(deviceAddress, devicePort).run();
        if (socket == null){
            System.out.println("创建Socket失败！");
            if (connectionInterface != null){
                connectionInterface.OnWifiConnectOver(false);
            }
            return;
        }

        //如果Socket对象创建失败，则返回连接失败
        if (socket.isClosed() || !socket.isConnected()) {
            System.out.println("连接Socket失败！");
            initRes = false;
        } else {
            // 缓存通信流
            try {
                //获取socket的输入输出流
                outStream = socket.getOutputStream();
                inStream = socket.getInputStream();
            } catch (Exception e) {
                System.out.println("获取数据流失败！");
                initRes = false;
            }
        }

        if (initRes) {
            //保存本次连接的设备名、IP和端口
            printerName = deviceName;// 设置连接上的打印机名
            printerAddress = deviceAddress;// 设置连接上的打印机IP地址
            // Parsing cannot fail here, because devicePort came either from an int or from the
            // default "8899".
            printerPort = Integer.parseInt(devicePort);// 设置连接上的打印机端口号
            System.out.println("连接Socket成功！");
            //开启WIFI锁，进行网络通信
            try {
                // A failure to create or acquire the Wi‑Fi lock only releases it and does not
                // change the connection result.
                createWifiLock();
                acquireWifiLock();
            } catch (Exception e) {
                releaseWifiLock();
            }
        }
        //返回连接结果
        if (connectionInterface != null) {
            // Final report for this attempt, reached after every early return has been passed.
            connectionInterface.OnWifiConnectOver(initRes);
        }
    }

    /**
     * 连接WIFI网络
     * @param inputSsid
     * @param inputPass
     * @param inputType
     * @return
     */
    @SuppressLint("NewApi")
    private boolean connectWifiNetwork(String inputSsid, String inputPass, int inputType) {
        boolean result = false;
        if (getWifiManager() == null) {
            System.out.println("加入网络失败，未获取到WifiManager！");
            return result;
        }

        //如果当前连接上的网络名等于要连接的网络，直接返回成功
        if (ixvodorPrinterNetWorkUtil.isWifiConnected(this.getContext())) {
            String netSSID = ixvodorPrinterNetWorkUtil.getWifiSSID(this.getContext());
            if (netSSID.equals(inputSsid.replace("\"", ""))) {
                return true;
            }
        }

        //连接网络
        result = addAndEnableNetwork(inputSsid, "", inputPass, inputType);
        return result;
    }

    /**
     * 添加并启用网络
     * @param inputSsid
     * @param inputBssid
     * @param inputPass
     * @param inputType
     * @return
     */
    @SuppressLint("MissingPermission")
    private boolean addAndEnableNetwork(String inputSsid, String inputBssid, String inputPass, int inputType) {
        boolean result = false;
        if (getWifiManager() == null) {
            System.out.println("连接网络" + inputSsid + "失败，未获取到WifiManager！");
            return false;
        }

        // 先根据SSID获取该WIFI的网络记录，如果已经存在该记录，直接移除
        WifiConfiguration existingNet = findConfiguration(inputSsid);
        // 根据SSID创建一个新的配置
        WifiConfiguration newNet = createWifiConfiguration(inputSsid, inputBssid, inputPass, inputType);

        //移除原有网络
        int netId = -1;
        if (existingNet != null) {
            //如果移除网络失败，则覆盖更新网络记录
            if (!getWifiManager().removeNetwork(existingNet.networkId)) {
                System.out.println("移除网络" + inputSsid + "配置失败！");
                netId = getWifiManager().updateNetwork(newNet);
                if (netId < 0) {
                    System.out.println("更新网络" + inputSsid + "配置失败！");
                    netId = existingNet.networkId;
                }
            }
        }

        //添加新的网络记录
        if (netId < 0) {
            // A negative id from addNetwork means the system refused the configuration, and the
            // method gives up.
            netId = getWifiManager().addNetwork(newNet);
            if (netId < 0) {
                System.out.println("添加网络" + inputSsid + "配置失败！");
                return false;
            }
        }

        //保存网络记录
        if (!getWifiManager().saveConfiguration()) {
            System.out.println("保存网络" + inputSsid + "配置失败！");
        }

        //禁用其他正在使用的网络
        getWifiManager().disableNetwork(getWifiManager().getConnectionInfo().getNetworkId());
        List<WifiConfiguration> netConfigList = getWifiManager().getConfiguredNetworks();
        for (WifiConfiguration conf : netConfigList) {
            if (netId == conf.networkId) {
                continue;
            }
            //禁用SSID对应的网络
            getWifiManager().disableNetwork(conf.networkId);
        }

        //开启指定的网络，true表示关闭其他网络
        if (!getWifiManager().enableNetwork(netId, true)) {
            System.out.println("切换网络" + inputSsid + "失败！");
            if (!getWifiManager().reconnect()) {
                System.out.println("重连网络" + inputSsid + "失败！");
                return false;
            }
        }

        //等待十秒连接网络
        boolean idMatched = false;
        Date startDate = new Date();
        Date endDate = new Date();
        long timeStart = startDate.getTime();
        long timeEnd = endDate.getTime();
        // Polls every 100 ms in two phases: first until the active network id equals netId, then
        // until the active SSID matches. Setting stopConnection ends the loop with false.
        while (!isStopConnection()) {
            //判断SSID是否已经匹配
            if (!idMatched) {
                int netPosition = ixvodorPrinterNetWorkUtil.getNetworkId(this.getContext());
                if (netPosition == netId) {
                    idMatched = true;
                    // This resets timeStart to the same startDate value taken before the loop, so
                    // both phases share one time window.
                    timeStart = startDate.getTime();
                }
            } else {
                String netSSID = ixvodorPrinterNetWorkUtil.getWifiSSID(this.getContext());
                if (netSSID.equals(inputSsid.replace("\"", ""))) {
                    return true;
                }
            }

            //等待十秒
            endDate = new Date();
            timeEnd = endDate.getTime();
            // The elapsed time is divided with integer division, so the loop goes on while whole
            // seconds are ten or fewer: 10999 ms still sleeps and 11000 ms times out.
            if ((timeEnd - timeStart) / 1000 <= 10) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("连接网络" + inputSsid + "超时！");
                break;
            }
        }

        return false;
    }

    /**
     * 获取连接超时，单位毫秒
     * @return
     */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * 获取当前连接的输入流，用于获取打印机数据
     * @return
     */
    public InputStream getInStream() {
        return inStream;
    }

    /**
     * 获取当前连接的输出流，用于输送打印要求
     * @return
     */
    public OutputStream getOutStream() {
        return outStream;
    }

    /**
     * 获取打印机地址
     * @return
     */
    public String getPrinterAddress() {
        return printerAddress;
    }

    /**
     * 获取打印机名称
     * @return
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * 获取打印机连接端口
     * @return
     */
    public int getPrinterPort() {
        return printerPort;
    }

    /**
     * 获取读数据超时，单位毫秒
     * @return
     */
    public int getReadDataTimeout() {
        return readDataTimeout;
    }

    /**
     * 获取WIFI信息
     */
    public WifiInfo getWifiInfo() {
        // Uses the lazily fetched manager from getWifiManager.
        return this.getWifiManager().getConnectionInfo();
    }

    /**
     * 获取WIFI管理类
     * @return
     */
    public WifiManager getWifiManager() {
        // Fetched from the application context on first use and cached. It stays null while no
        // context is set, and it is fetched again after doCloseConnect clears it.
        if (wifiManager == null) {
            if (this.getContext() != null) {
                wifiManager = (WifiManager) this.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
        }
        return wifiManager;
    }

    /**
     * 是否要返回取消
     * @return
     */
    public boolean isStopConnection(){
        return this.stopConnection;
    }

    /**
     * 处理WIFI自动连接
     * @param inputInfo     连接的名称(P50)或含有名称的对象
     * @param inputListener
     */
    public void doConnectDeviceByWifi(final Object inputInfo, IWifiConnectionInterface inputListener) {
        // The listener is kept in a shared field, replacing any earlier one, and is used by
        // connectDevice and by the cancel callback.
        this.connectionInterface = inputListener;
        //进入等待
        if (inputListener != null) {
            // Called on the caller's thread before any work starts; OnWifiConnectOver later comes
            // from the worker thread or the main thread.
            inputListener.OnWifiConnectStart();
        }
        //重置连接状态
        this.setStopConnection(false);
        //启动新线程处理连接
        new Thread(new Runnable() {
            public void run() {
                connectDevice(inputInfo);
            }
        }).start();
    }

    /**
     * 处理WIFI自动连接
     * @param inputInfo
     * @param inputListener
     * @param inputTimeout
     */
    public void doConnectDeviceByWifi(Object inputInfo, IWifiConnectionInterface inputListener, int inputTimeout) {
        // Only a positive value replaces the socket connect timeout (3000 ms by default); zero or
        // a negative value keeps the current one. The Wi‑Fi join wait is not affected.
        if (inputTimeout > 0) {
            this.setConnectionTimeout(inputTimeout);
        }
        this.doConnectDeviceByWifi(inputInfo, inputListener);
    }

    /**
     * 打开WIFI设备
     */
    public void doOpenWifi() {
        if (getWifiManager() == null) {
            System.out.println("打开WIFI设备失败，未获取到WifiManager！");
            return;
        }

        try {
            // Returns at once if Wi‑Fi is already on, so an already enabled adapter causes no
            // wait.
            if(getWifiManager().isWifiEnabled()){
                return;
            }
            getWifiManager().setWifiEnabled(true);
            Date startDate = new Date();
            Date endDate = new Date();
            //开启WIFI超过5秒，视为失败
            while (!getWifiManager().isWifiEnabled()) {
                endDate = new Date();
                if ((endDate.getTime() - startDate.getTime()) / 1000 > 5) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            System.out.println("启动WIFI设备失败，原因：" + e.getMessage());
        }
    }

    /**
     * 设置连接超时，单位毫秒
     * @param inputMillSecond
     */
    public void setConnectionTimeout(int inputMillSecond) {
        // No check is made: Socket.connect treats 0 as no timeout and throws for a negative value,
        // which the connector's catch turns into a failed connection. doConnectDeviceByWifi with a
        // timeout only calls this for positive values.
        connectionTimeout = inputMillSecond;
    }

    /**
     * @description 设置Context对象
     * @param inputContext
     * @return
     */
    public void setContext(Context inputContext){
        if (inputContext == null){
            return;
        }
        // Only the application context is kept, via the helper, so the caller's context can be
        // released.
        this.context = ixvodorPrinterCommonUtil.getApplicationContext(inputContext);
    }

    /**
     * 设置读数据超时，单位毫秒
     * @param inputMillSecond
     */
    public void setReadDataTimeout(int inputMillSecond) {
        // Applies to sockets created after this call, since it is read only when the connector
        // sets up a new socket.
        readDataTimeout = inputMillSecond;
    }

    /**
     * 设定返回取消
     * @param inputValue
     */
    public void setStopConnection(boolean inputValue){
        // Setting true raises the flag that addAndEnableNetwork polls and that connectDevice
        // checks before the socket step. It also posts a false result to the listener on the main
        // thread after 1000 ms, even if the worker is still blocked, for example in
        // Socket.connect. The worker may still send its own result later.
        this.stopConnection = inputValue;
        if (inputValue == false){
            return;
        }
        Runnable runnable = new Runnable() {
            public void run() {
                System.out.println("连接取消！");
                if(connectionInterface != null){
                    connectionInterface.OnWifiConnectOver(false);
                }
            }
        };
        // Posted to the main looper handler, so the callback fires on the UI thread one second
        // after the cancel.
        mainHandler.postDelayed(runnable,1000);
    }

    /**
     * WIFI连接接口
     */
    public interface IWifiConnectionInterface {

        /**
         * 进入等待状态
         */
        void OnWifiConnectStart();

        /**
         * 连接完成
         */
        void OnWifiConnectOver(boolean inputResult);

    }
}
