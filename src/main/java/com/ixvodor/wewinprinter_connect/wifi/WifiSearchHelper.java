/*
 * Runs a Wi-Fi scan for a printer-connection flow on a worker thread and also offers helpers to
 * read the current SSID, report a scan entry's connection state, disconnect, and forget saved
 * networks. search() checks the context, the WifiManager and location services, turns Wi-Fi on,
 * then registers scanReceiver and starts a scan. The receiver adds each new BSSID to the shared
 * scanResults list and reports it to the listener on the main thread. The worker waits on
 * searchCondition until stopSearch() signals it or 15 seconds pass. It then posts a final success,
 * timeout or cancel callback, and searchGeneration keeps an older search from ending a newer one.
 */
package com.ixvodor.wewinprinter_connect.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WifiSearchHelper
{
    /**
     * WIFI搜索错误类型
     */
    public enum ErrorType
    {
        /**
         * Reported only when the wait ended with an empty result list while searchStopped was
         * still false, meaning await ran out of time rather than being signalled.
         */
        SEARCH_WIFI_TIMEOUT,        //搜索WIFI超时
        WIFI_ENABLE_ERROR,          //WIFI设备开启失败
        WIFI_ADAPTER_ERROR,         //未连接WIFI适配器
        NO_CONTEXT,                 //Context参数为null
        /**
         * Reported when the result list is empty but stopSearch() ran during the wait, for example
         * from a second search() call or from the caller.
         */
        SEARCH_WIFI_CANCEL,         //搜索WIFI被取消
        LOCATION_SERVICE_UNENABLE,  //未开启GPS定位服务
    }

    /**
     * WIFI连接情况
     */
    public enum StateType
    {
        connected,          //已连接
        unconnected,        //未连接
        /**
         * Returned when there is no WifiManager, when nothing is connected, or when the scanned
         * SSID is neither connected nor among the saved configurations.
         */
        unknown             //未知
    }

    /**
     * WIFI搜索回调接口
     */
    public static interface SearchWifiListener
    {
        /**
         * 搜索到新的WIFI结果
         * @param scanResults 所有搜索到的WIFI
         */
        void onSearchWifiSuccess(List<ScanResult> scanResults);

        /**
         * 搜索WIFI完成
         * @param scanResults 所有搜索到的WIFI
         */
        void onSearchWifiOver(List<ScanResult> scanResults);

        /**
         * 搜索WIFI失败
         * @param errorType 错误类型
         */
        void onSearchWifiFailed(ErrorType errorType);
    }

    /**
     * Holds the application context from setContext(), so a long-lived helper does not keep the
     * caller's Activity.
     */
    private Context applicationContext;                 //上下文
    private Context getContext()
    {
        return applicationContext;
    }
    /**
     * A null argument leaves the previous context in place, so a later search(null, …) still runs
     * with the context from an earlier call.
     */
    private void setContext(Context context)
    {
        if (context == null)
        {
            return;
        }
        applicationContext = ixvodorPrinterCommonUtil.getApplicationContext(context);
    }

    /**
     * Filled lazily by getWifiManager() and then reused. Once a manager is obtained, later context
     * changes do not replace it.
     */
    private WifiManager wifiManager;            //WIFI连接管理器
    /**
     * Replaced on every search() call. The posted callbacks read this field when they run, so
     * callbacks still queued from an earlier search go to the newest listener.
     */
    private SearchWifiListener searchListener;  //WIFI搜索回调
    /**
     * Set false only after the scan has started and the list has been cleared. Set true by
     * stopSearch(). The final callback uses it to tell a cancel from a timeout.
     */
    private boolean searchStopped = true;           //WIFI搜索是否已停止
    /**
     * One list is shared by all searches and passed as is to every callback. It is cleared under
     * searchLock before each wait.
     */
    private List<ScanResult> scanResults = new ArrayList<>();   //扫描过程中搜索到的所有WIFI
    private boolean receiverRegistered = false;     //WIFI搜索状态变化广播接收器是否已经注册
    /**
     * Set by the worker before it toggles Wi-Fi off and on. The receiver clears it on
     * WIFI_STATE_CHANGED_ACTION, which ends the worker's polling loop.
     */
    private boolean wifiStateChangePending = false; //WIFI是否正在切换状态（启动WIFI，停止WIFI）

    /**
     * WIFI扫描结果接收
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The receiver runs for both registered actions, so it needs the manager to read scan
            // results.
            final WifiManager wifiManager = getWifiManager();
            if (wifiManager == null)
            {
                return;
            }
            if (intent == null || intent.getAction() == null)
            {
                return;
            }
            // Locks on the receiver instance itself, not on searchLock, so it does not block or
            // wait on the worker's lock.
            synchronized (this)
            {
                if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
                {
                    // getScanResults() returns the full current list each time. Entries are matched
                    // by BSSID, so an access point from a later broadcast is not added again.
                    for (ScanResult result : wifiManager.getScanResults())
                    {
                        if (containsScanResult(result))
                        {
                            continue;
                        }
                        // A new access point is appended and then announced to the listener. One
                        // broadcast that brings three new BSSIDs posts three callbacks, and each
                        // gets the whole list.
                        scanResults.add(result);
                        //主线程回调找到设备回调
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    if (searchListener != null)
                                    {
                                        //主线程回调找到设备回调
                                        searchListener.onSearchWifiSuccess(scanResults);
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                // The broadcast arrives for any Wi-Fi state change, not only the toggle done in
                // search(). Any such change lets the waiting loop continue.
                if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
                {
                    wifiStateChangePending = false;
                }
            }
        }
    };



    /**
     * Linear search by BSSID. The SSID is ignored, so two access points that share one network
     * name are both kept.
     */
    private boolean containsScanResult(ScanResult result)
    {
        for (ScanResult existing : scanResults)
        {
            // Treats two null BSSIDs as equal, so at most one entry without a BSSID is stored.
            if (existing.BSSID == null ? result.BSSID == null : existing.BSSID.equals(result.BSSID))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Incremented under searchLock for each search that gets past the checks. A worker or its
     * final callback acts on shared state only while its own number is still the latest.
     */
    private int searchGeneration = 0;   //当前搜索序号

    /**
     * Receiver callbacks and search results are posted through this handler, so listener methods
     * run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());  //主线程Handler
    /**
     * Guards searchGeneration, searchStopped and the wait. await() releases it while waiting,
     * which lets stopSearch() take it and signal.
     */
    private Lock searchLock = new ReentrantLock();      //新建锁
    private Condition searchCondition = searchLock.newCondition();  //新建条件

    /**
     * 断开当前连接的网络
     */
    public void disconnectConfiguration()
    {
        // Uses getWifiManager(), so nothing happens before a context has been set by search().
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null)
        {
            System.out.println("断开当前网络连接失败，未获取到WIFI设备！");
            return;
        }
        final int targetNetworkId = wifiManager.getConnectionInfo().getNetworkId();
        // A network id of -1 means no network is connected. The current network is disabled first
        // and then disconnected.
        if (targetNetworkId != -1)
        {
            wifiManager.disableNetwork(targetNetworkId);
            wifiManager.disconnect();
        }
    }

    /**
     * 忘记指定SSID的网络，已连接的则先断开连接
     * @param configSSID 指定SSID
     */
    @SuppressLint("MissingPermission")
    public void forgetConfiguration(String configSSID)
    {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null)
        {
            System.out.println("忘记指定SSID网络失败，未获取到WIFI设备！");
            return;
        }
        // Stays -1 until a network matching configSSID is found. -1 at the end means there is
        // nothing to remove.
        int targetNetworkId = -1;
        int currentNetworkId = wifiManager.getConnectionInfo().getNetworkId();
        // Quotes are stripped because the connected SSID is reported in double quotes: "Printer"
        // with quotes compares equal to Printer.
        if (currentNetworkId != -1 && wifiManager.getConnectionInfo().getSSID().replace("\"", "").equals(configSSID))
        {
            // The connected network's id is used directly, so the saved configuration list is
            // searched only when the target is not the current connection.
            disconnectConfiguration();
            targetNetworkId = currentNetworkId;
        }
        if (targetNetworkId == -1)
        {
            // getConfiguredNetworks() can return null on newer platform versions or without
            // permission. That case is taken as no saved networks.
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration configuration: configurations != null ? configurations : new ArrayList<WifiConfiguration>())
            {
                if (configuration == null)
                {
                    continue;
                }
                // The first saved entry whose unquoted SSID matches wins. Later duplicates with
                // the same name are left in place.
                if (configuration.SSID.replace("\"", "").equals(configSSID))
                {
                    targetNetworkId = configuration.networkId;
                    break;
                }
            }
        }
        if (targetNetworkId != -1)
        {
            // Removes the configuration by id, then persists the saved list.
            wifiManager.removeNetwork(targetNetworkId);
            wifiManager.saveConfiguration();
        }
    }

    /**
     * 获取当前WIFI管理器已连接的WIFI名
     * @return WIFI具备返回WIFI名，否则返回""
     */
    public String getConnectedSSID()
    {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null)
        {
            System.out.println("获取当前连接的SSID失败，未获取到WIFI设备！");
            return "";
        }
        // An empty string is returned both when there is no manager and when no SSID is reported.
        String targetSSID = wifiManager.getConnectionInfo().getSSID();
        if (targetSSID == null || targetSSID.isEmpty())
        {
            return "";
        }
        //返回去除前后的""字符串
        String resultSSID = targetSSID.replace("\"", "");
        return resultSSID;
    }

    /**
     * 获取WIFI信号状态
     * @param scanResult WIFI信号扫描结果
     * @return WIFI信号状态
     */
    @SuppressLint("MissingPermission")
    public StateType getScanResultState(ScanResult scanResult)
    {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null)
        {
            System.out.println("获取WIFI扫描结果状态失败，未获取到WIFI设备！");
            return StateType.unknown;
        }
        StateType resultState = StateType.unknown;
        // Both sides are compared after quote stripping, so a quoted connection SSID matches an
        // unquoted scan SSID.
        String targetSSID = scanResult.SSID.replace("\"", "");
        String currentSSID = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        //当前连接SSID为空
        if (currentSSID.isEmpty())
        {
            return resultState;
        }
        //当前连接SSID不等于目标SSID，则要看是不是配置过了目标SSID
        if (!targetSSID.equals(currentSSID))
        {
            // A saved but not connected network gives unconnected. A network neither connected nor
            // saved stays unknown.
            List<WifiConfiguration> configurationList = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration configuration: configurationList)
            {
                if (targetSSID.equals(configuration.SSID.replace("\"", "")))
                {
                    resultState = StateType.unconnected;
                    break;
                }
            }
        }
        //当前连接SSID就是搜到的目标SSID
        else
        {
            resultState = StateType.connected;
        }
        return resultState;
    }

    /**
     * 获取WIFI连接管理器
     * @return WIFI连接管理器（未获取到为null）
     */
    public WifiManager getWifiManager()
    {
        // The service is looked up once from the application context and then cached.
        if (wifiManager == null && getContext() != null)
        {
            wifiManager = (WifiManager)getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    /**
     * 判断是否开启了GPS定位或网络定位
     * @param context 调用Activity
     * @return gps状态
     */
    public boolean isEnabledLocationService(Context context)
    {
        if (context == null)
        {
            System.out.println("判断是否启动了GPS定位失败，Context为null！");
            return false;
        }
        boolean isOpened = false;
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
        {
            return false;
        }
        //gps定位
        isOpened = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isOpened)
        {
            return true;
        }
        //网络定位
        isOpened = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isOpened)
        {
            return true;
        }
        return false;
    }



    /**
     * True from the moment results are cleared and the wait begins until stopSearch() runs, either
     * from the caller or from the final callback of the current generation.
     */
    public boolean isScanning()
    {
        return !searchStopped;
    }

    /**
     * 搜索WIFI
     *
     * @param context Context为null时回调错误提示
     * @param listener WIFI搜索回调
     */
    public void search(Context context, final SearchWifiListener listener)
    {
        // Listener and context are stored before the thread starts, so the worker and all posted
        // callbacks read these fields.
        searchListener = listener;
        setContext(context);
        //开启子线程搜索
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Gives the worker thread its own Looper.
                Looper.prepare();
                // Stays -1 if the thread returns before registering, so the cleanup check matches
                // the current generation only when a search has really started.
                int generation = -1;
                System.out.println("Wifi启动搜索");
                try
                {
                    //获取上下文
                    if (getContext() == null)
                    {
                        System.out.println("启动WIFI搜索失败，Context为null！");
                        //主线程回调搜索结束回调
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (searchListener != null)
                                {
                                    //主线程回调搜索结束回调
                                    searchListener.onSearchWifiFailed(ErrorType.NO_CONTEXT);
                                }
                            }
                        });
                        return;
                    }
                    WifiManager wifiManager = getWifiManager();
                    if (wifiManager == null)
                    {
                        System.out.println("启动WIFI搜索失败，未获取到WIFI设备！");
                        //主线程回调搜索结束回调
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (searchListener != null)
                                {
                                    //主线程回调搜索结束回调
                                    searchListener.onSearchWifiFailed(ErrorType.WIFI_ADAPTER_ERROR);
                                }
                            }
                        });
                        return;
                    }
                    //安卓6.0以上版本需要GPS服务
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if (!isEnabledLocationService(getContext()))
                        {
                            //主线程回调搜索结束回调
                            System.out.println("GPS定位未开启！");
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (searchListener != null)
                                    {
                                        //主线程回调搜索结束回调
                                        searchListener.onSearchWifiFailed(ErrorType.LOCATION_SERVICE_UNENABLE);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    //wifi设备未开启则开启，并等待最多3s
                    if (!wifiManager.isWifiEnabled())
                    {
                        wifiManager.setWifiEnabled(true);
                    }
                    Date wifiOpenBeginDate = new Date();
                    // The elapsed time is divided to whole seconds, so the loop polls every 100 ms
                    // until the integer quotient reaches 4. After 3,999 ms it still loops (3 <= 3)
                    // and at 4,000 ms it stops, so the wait lasts about 4 seconds.
                    while (!wifiManager.isWifiEnabled() && (new Date().getTime() - wifiOpenBeginDate.getTime()) / 1000 <= 3)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    //启动失败则提示
                    if (!wifiManager.isWifiEnabled())
                    {
                        System.out.println("WIFI设备未开启！");
                        //主线程回调搜索结束回调
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (searchListener != null)
                                {
                                    //主线程回调搜索结束回调
                                    searchListener.onSearchWifiFailed(ErrorType.WIFI_ENABLE_ERROR);
                                }
                            }
                        });
                        return;
                    }
                    // Ends any earlier search still waiting, so that search posts its final
                    // callback before this one starts.
                    stopSearch();
                    searchLock.lock();
                    // Taking a new number makes the older worker skip unregistering the receiver
                    // and its final callback skip stopSearch().
                    generation = ++searchGeneration;
                    searchLock.unlock();
                    try
                    {
                        // Set before registering so cleanup knows to unregister. It is reset only
                        // when registration throws.
                        receiverRegistered = true;
                        //注册
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                        // Registration comes before startScan() so the scan-results broadcast, and
                        // the state change used by the toggle below, can reach the receiver.
                        getContext().registerReceiver(scanReceiver, filter);
                    }
                    catch (Exception e)
                    {
                        receiverRegistered = false;
                        System.out.println("注册WIFI接收器异常，原因：" + e.getMessage());
                    }

                    //启动扫描失败则重启WIFI后再扫描
                    if (!wifiManager.startScan())
                    {
                        // When startScan() returns false, Wi-Fi is turned off and on again. The
                        // worker waits up to 15 seconds for a state-change broadcast to clear this
                        // flag.
                        wifiStateChangePending = true;
                        //关闭
                        wifiManager.setWifiEnabled(false);
                        //开启
                        wifiManager.setWifiEnabled(true);
                        //等待切换中
                        long wifiStateChangeStartTime = new Date().getTime();
                        while (wifiStateChangePending && new Date().getTime() - wifiStateChangeStartTime <= 15 * 1000)
                        {
                            try
                            {
                                Thread.sleep(100);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        //切换后还未成功则放弃
                        if (!wifiStateChangePending)
                        {
                            // A second scan is started only after a state change was seen. On
                            // timeout, the worker goes on to wait without a new scan.
                            wifiManager.startScan();
                        }
                    }
                    //开启锁定
                    searchLock.lock();
                    // Clearing happens after the scan was started, so entries the receiver adds
                    // before this point are dropped from this search.
                    scanResults.clear();
                    searchStopped = false;
                    //等待停止信号或超时
                    try
                    {
                        // Returns when stopSearch() signals or after 15 seconds, and the lock is
                        // held again on return. The return value is ignored; searchStopped tells
                        // the two cases apart later.
                        searchCondition.await(15, TimeUnit.SECONDS);
                    }
                    catch (InterruptedException e)
                    {
                        System.out.println("搜索WIFI时阻塞异常，原因：" + e.getMessage());
                    }
                    final int endGeneration = generation;
                    //主线程回调搜索结束回调
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //主线程回调搜索结束回调
                            if (searchListener != null)
                            {
                                // Any result at all counts as success, whether the wait timed out
                                // or was cancelled.
                                if (scanResults.isEmpty())
                                {
                                    //超时因此结束，否则是手动取消
                                    if (!searchStopped)
                                    {
                                        searchListener.onSearchWifiFailed(ErrorType.SEARCH_WIFI_TIMEOUT);
                                    }
                                    else
                                    {
                                        searchListener.onSearchWifiFailed(ErrorType.SEARCH_WIFI_CANCEL);
                                    }
                                }
                                else
                                {
                                    searchListener.onSearchWifiOver(scanResults);
                                }
                            }
                            // Called after the result callback so isScanning() returns false
                            // afterwards, unless a newer search has started since. The signal it
                            // sends finds no waiter, because this thread has already left await.
                            searchLock.lock();
                            if (endGeneration == searchGeneration)
                            {
                                stopSearch();
                            }
                            searchLock.unlock();
                        }
                    });
                    //解锁
                    searchLock.unlock();
                }
                catch (Exception e)
                {
                    System.out.println("搜索WIFI线程异常，原因：" + e.getMessage());
                }
                finally
                {
                    try
                    {
                        //解注册
                        searchLock.lock();
                        try
                        {
                            // Only the current generation unregisters. When a newer search has
                            // taken over, the shared receiver object stays registered for it.
                            if (receiverRegistered && getContext() != null && generation == searchGeneration)
                            {
                                getContext().unregisterReceiver(scanReceiver);
                            }
                        }
                        finally
                        {
                            searchLock.unlock();
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println("卸载WIFI接收器异常，原因：" + e.getMessage());
                    }
                }
                System.out.println("Wifi搜索结束");
                // Looper.prepare() above pairs with this loop(). quit() is called first, so loop()
                // returns at once and the worker thread ends after the search.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 停止WIFI搜索
     */
    public void stopSearch()
    {
        //开启锁定
        searchLock.lock();
        // Under the lock, the flag is set before signalAll(), so a woken worker and its final
        // callback see the search as stopped.
        searchStopped = true;
        searchCondition.signalAll();
        //解锁
        searchLock.unlock();
    }
}
