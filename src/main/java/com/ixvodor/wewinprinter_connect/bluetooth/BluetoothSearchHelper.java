/*
 * Finds nearby classic Bluetooth devices and reports them to a listener on the main thread. search
 * stores the listener and context, then runs searchTask either behind a cancellable progress ring
 * or on a new thread. The task turns the adapter on, registers two broadcast receivers, starts
 * discovery and blocks on a condition for up to 15 seconds. foundReceiver fills the shared device
 * list and posts each addition. discoveryFinishedReceiver, the cancel action and stopSearch all
 * wake the blocked task by setting idle and signalling. A generation counter, read and bumped
 * under the same lock, lets an older task see that a newer search has taken over, so it leaves
 * that search's discovery and receivers alone.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothSearchHelper {

    /**
     * Resolves the adapter once and caches it. With a context on API 18 or later it asks
     * BluetoothManager, and it falls back to the default adapter if that gives null. A null result
     * is not cached, so a later call after a context is set tries again.
     */
    @SuppressLint("NewApi")
    public BluetoothAdapter getBluetoothAdapter() {
        if (adapter == null) {
            if (getContext() != null && Build.VERSION.SDK_INT >= 18) {
                BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    adapter = bluetoothManager.getAdapter();
                }
            }
            if (adapter == null) {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
        return adapter;
    }

    private Context context;

    private Context getContext() {
        return context;
    }

    /**
     * A null context is ignored, so the context from an earlier search stays in use.
     */
    private void setContext(Context context) {
        if (context == null) {
            return;
        }
        this.context = ixvodorPrinterCommonUtil.getApplicationContext(context);
    }

    private BluetoothAdapter adapter;

    /**
     * Returns a boxed Boolean that is true once any adapter has been found.
     */
    public Boolean hasAdapter() {
        return null != getBluetoothAdapter();
    }

    // 蓝牙设备搜索结果监听
    public interface SearchBluetoothListener {
        void onSearchBluetoothSuccess(List<BluetoothDevice> devices);   // 调用search方法后，每找到一个新设备时触发

        void onSearchBluetoothFailed(BluetoothErrorType errorType);     // 搜索失败时触发

        void onSearchBluetoothOver(List<BluetoothDevice> devices);      // 搜索到了设备，并且已经搜索结束
    }

    // 蓝牙错误类型
    public enum BluetoothErrorType {
        /**
         * Only SEARCH_BLUETOOTH_TIMEOUT and SEARCH_BLUETOOTH_CANCEL come from a search that
         * started discovery; the others report failures before that point.
         */
        SEARCH_BLUETOOTH_TIMEOUT, BLUETOOTH_ENABLE_ERROR, BLUETOOTH_ADAPTER_ERROR, NO_CONTEXT, SEARCH_BLUETOOTH_CANCEL
    }

    /**
     * Shared list filled by foundReceiver and passed to the listener as-is on every callback; each
     * search clears it after discovery starts.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * False only while a search waits for results; stopSearch sets it back, and the result
     * callback reads it to tell a stop (CANCEL) from a timeout.
     */
    private boolean idle = true;
    private boolean receiverRegistered = false;
    /**
     * Makes sure only the first of discoveryFinishedReceiver or the end of searchTask handles the
     * end of the search; searchTask resets it when it starts.
     */
    private boolean searchFinished = false;
    /**
     * Bumped under the lock each time a task gets as far as starting discovery; each task compares
     * its own copy against it to learn whether it is still the latest search.
     */
    private int searchGeneration = 0;
    private SearchBluetoothListener listener;

    private final Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            // -1 never matches searchGeneration, which starts at 0 and only grows, so a task that
            // returns before claiming a generation skips the receiver cleanup below.
            int generation = -1;
            try {
                System.out.println("蓝牙启动搜索");
                searchFinished = false;
                if (!hasAdapter()) {
                    System.out.println("获取蓝牙设备失败！");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onSearchBluetoothFailed(BluetoothErrorType.BLUETOOTH_ADAPTER_ERROR);
                            }
                        }
                    });
                    return;
                }
                BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }
                // Polls every 100 ms for the adapter to come on. The elapsed time is counted in
                // whole seconds and must exceed 3, so the wait ends after about 4 seconds; at 3.9
                // s the value is still 3 and polling continues.
                Date bluetoothenable = new Date();
                while (true) {
                    if (bluetoothAdapter.isEnabled()) {
                        break;
                    }
                    long tmpmillisecond = (new Date().getTime() - bluetoothenable.getTime()) / 1000;
                    if (tmpmillisecond > 3) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (!bluetoothAdapter.isEnabled()) {
                    System.out.println("蓝牙设备未开启！");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onSearchBluetoothFailed(BluetoothErrorType.BLUETOOTH_ENABLE_ERROR);
                            }
                        }
                    });
                    return;
                }
                // Wakes any older task still blocked on the condition before this one claims a new
                // generation, so that task finishes and posts its result.
                stopSearch();
                lock.lock();
                generation = ++searchGeneration;
                lock.unlock();
                final int endGeneration = generation;
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                try {
                    // Marked registered before the calls so cleanup knows to unregister. A failed
                    // registration clears the flag and returns from run at once, with no listener
                    // callback and no cleanup.
                    receiverRegistered = true;
                    IntentFilter discoveryFinishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    getContext().registerReceiver(discoveryFinishedReceiver, discoveryFinishedFilter);
                    IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    getContext().registerReceiver(foundReceiver, foundFilter);
                } catch (Exception ex) {
                    receiverRegistered = false;
                    System.out.println("注册蓝牙接收器异常，原因：" + ex.getMessage());
                    return;
                }
                bluetoothAdapter.startDiscovery();
                // The list and idle are reset while the lock is held, so stopSearch cannot run
                // between this reset and the wait. await releases the lock while blocked and takes
                // it back on wake-up, which comes from stopSearch's signalAll or the 15-second
                // limit.
                lock.lock();
                devices.clear();
                idle = false;
                try {
                    condition.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                    System.out.println("搜索蓝牙时阻塞异常，原因：" + ex.getMessage());
                }
                // On the main thread, an empty list reports CANCEL if stopSearch woke the task and
                // TIMEOUT if the 15 seconds ran out; otherwise the found devices are reported.
                // Only the newest search's callback calls stopSearch, so an older result cannot
                // mark a newer search idle.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            if (devices.isEmpty()) {
                                if (idle) {
                                    listener.onSearchBluetoothFailed(BluetoothErrorType.SEARCH_BLUETOOTH_CANCEL);
                                } else {
                                    listener.onSearchBluetoothFailed(BluetoothErrorType.SEARCH_BLUETOOTH_TIMEOUT);
                                }
                            } else {
                                listener.onSearchBluetoothOver(devices);
                            }
                        }
                        lock.lock();
                        if (endGeneration == searchGeneration) {
                            stopSearch();
                        }
                        lock.unlock();
                    }
                });
                // The result callback is posted to the main thread before the lock is released. It
                // runs later, after any devices added in between. A newer search's discovery is
                // left running.
                try {
                    if (endGeneration == searchGeneration && bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                } finally {
                    lock.unlock();
                }
            } catch (Exception ex) {
                // Any exception above is logged here, and the task still goes on to the receiver
                // cleanup below.
                System.out.println("搜索蓝牙线程异常，原因：" + ex.getMessage());
            }
            // The receivers are left to a newer search that has started since.
            lock.lock();
            try {
                // Unregisters only while this task still owns the latest generation; errors from
                // unregistering are logged, and the lock is released in every case.
                if (receiverRegistered && generation == searchGeneration) {
                    receiverRegistered = false;
                    getContext().unregisterReceiver(foundReceiver);
                    getContext().unregisterReceiver(discoveryFinishedReceiver);
                }
            } catch (Exception ex) {
                System.out.println("卸载蓝牙接收器异常，原因：" + ex.getMessage());
            } finally {
                lock.unlock();
            }
            // Prints the end message unless discoveryFinishedReceiver has already done so.
            if (searchFinished) {
                return;
            }
            searchFinished = true;
            System.out.println("蓝牙搜索结束");
        }
    };

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        private boolean isLowEnergyDevice(BluetoothDevice device) {
            // Only devices whose type is DEVICE_TYPE_LE count, so classic and dual-mode devices
            // pass.
            return device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            synchronized (this) {
                try {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Devices whose name is null or empty are skipped.
                    if (null == device) {
                        return;
                    } else if (device.getName() == null) {
                        return;
                    } else if (device.getName().isEmpty()) {
                        return;
                    }
                    if (isLowEnergyDevice(device)) {
                        return;
                    }
                    // contains relies on BluetoothDevice equality, which compares addresses, so a
                    // device that discovery reports again is added only once.
                    if (devices.contains(device)) {
                        return;
                    }
                    devices.add(device);
                    // The whole shared list is posted, so the listener sees every device found so
                    // far, not just the new one.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onSearchBluetoothSuccess(devices);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Ends the wait early when the system reports that discovery is finished, instead of waiting
     * out 15 seconds. Because stopSearch sets idle, an empty result is then reported as CANCEL.
     */
    private final BroadcastReceiver discoveryFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                if (searchFinished) {
                    return;
                }
                searchFinished = true;
                System.out.println("蓝牙搜索结束");
                stopSearch();
            }
        }
    };

    /**
     * Guards idle, searchGeneration and the wait; searchTask waits on the condition and stopSearch
     * signals it.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    public void openBluetooth() {
        if (getBluetoothAdapter() != null && !getBluetoothAdapter().isEnabled()) {
            getBluetoothAdapter().enable();
        }
    }

    public void closeBluetooth() {
        if (getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled()) {
            getBluetoothAdapter().disable();
        }
    }

    public boolean isEnabled() {
        return getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled();
    }

    /**
     * Bound to the main looper, so every listener callback runs on the main thread, whatever
     * thread the search runs on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True only between searchTask clearing idle and the next stopSearch.
     */
    public boolean isScanning() {
        return !this.idle;
    }

    // 搜索方式
    public enum SearchType {
        Search, SearchByThread
    }

    /**
     * 调用该方法开启蓝牙搜索功能，由调用方提供监听，当搜索完成或者发生异常时触发自定义的回调。
     *
     * @param context  上下文
     * @param listener 监听自定义的回调
     * @param type     搜索方式
     */
    @SuppressWarnings("static-access")
    public void search(Context context, SearchBluetoothListener listener, SearchType type) {
        // The listener and context are stored before the null check, so the NO_CONTEXT report
        // reaches this listener.
        this.listener = listener;
        setContext(context);
        try {
            if (getContext() == null) {
                System.out.println("启动蓝牙SPP搜索失败，Context为null！");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != BluetoothSearchHelper.this.listener) {
                            BluetoothSearchHelper.this.listener.onSearchBluetoothFailed(BluetoothErrorType.NO_CONTEXT);
                        }
                    }
                });
                return;
            }

            switch (type) {
                case Search:
                    // The cancel action stops discovery and calls stopSearch to wake the task,
                    // which then reports CANCEL if nothing was found. The prompt is Chinese when
                    // the default locale language contains "zh", and English otherwise.
                    ixvodorPrinterAsyncProgress.progressRingShowCancelButton(getContext(), "", this.language.contains("zh") ? "正在搜索..." : "Searching...", "", "", searchTask, new Runnable() {
                        @Override
                        public void run() {
                            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
                            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                                bluetoothAdapter.cancelDiscovery();
                            }
                            stopSearch();
                        }
                    }, null);
                    break;
                default:
                    // The worker thread prepares a Looper so that code needing one on this thread
                    // can run. Looper.loop() then runs the messages already queued and quits.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            searchTask.run();
                            new Handler(Looper.myLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Looper.myLooper().quit();
                                }
                            });
                            Looper.loop();
                        }
                    }).start();
            }
        } catch (Exception ex) {
            System.out.println("搜索蓝牙设备列表异常，原因：" + ex.getMessage());
        }
    }

    /**
     * Read once when the helper is built, so a later locale change does not alter the prompt.
     */
    private final String language = Locale.getDefault().getLanguage();

    /**
     * 停止搜索
     */
    public void stopSearch() {
        // Does not cancel discovery or unregister receivers. The lock is reentrant, so this can be
        // called while the lock is already held, as the result callback does.
        lock.lock();
        this.idle = true;
        condition.signalAll();
        lock.unlock();
    }

}
