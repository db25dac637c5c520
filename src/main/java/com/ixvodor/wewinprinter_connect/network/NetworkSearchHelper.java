/*
 * Finds printers on the local network by UDP broadcast. search first checks the context, whether a
 * search is already running, and the local IP. It then hands off to startSearchThread, which on a
 * new thread binds a socket, sends one request packet, and collects replies for up to 15 seconds.
 * Every outcome reaches the listener through a Handler on the main looper, so callbacks run on the
 * UI thread. The idle and cancelled flags are shared between the caller and the worker: stopSearch
 * sets cancelled, the worker polls it, and reset restores both flags when a run ends.
 */
package com.ixvodor.wewinprinter_connect.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter_utils.ixvodorPrinterNetWorkUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * UDP网络请求封装类
 */
public class NetworkSearchHelper {

    /**
     * Bound to the main looper in the constructor, and every listener call is posted through it.
     */
    private Handler handler;

    /**
     * 发送端口
     */
    private short broadcastPort = 10000;

    /**
     * 广播地址
     */
    private String broadcastAddress = "255.255.255.255";

    /**
     * 接收端口
     */
    private int searchPort = 59999;

    /**
     * 可以搜索标志
     */
    private boolean idle = true;

    /**
     * 是否取消扫描
     */
    private boolean cancelled = false;

    /**
     * 开启线程发送和搜索数据包
     */
    private void startSearchThread(final String currentIp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("网络启动搜索");
                /**
                 * UDP发送消息和接收请求
                 */
                // 禁止进行搜索
                idle = false;
                cancelled = false;
                // This one start time bounds the whole bind-and-send phase; the receive phase gets
                // its own 15 seconds below.
                long searchStartTime = new Date().getTime();
                byte[] data = new byte[1024];
                DatagramSocket socket = null;
                // Starts at 10000 and goes up by one after each failed bind, so the request
                // reports the port that was actually bound.
                int bindPort = broadcastPort;
                // The loop repeats only through the SocketException continue. Every other path
                // returns, so at most one broadcast is sent per search.
                while (!isCancelled()) {
                    if (new Date().getTime() - searchStartTime > 15 * 1000) {
                        // 搜索超过15秒无结果，结束
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSearchNetworkFailed(ErrorType.SEARCH_NETWORK_TIMEOUT);
                                }
                            }
                        });
                        reset();
                        return;
                    }

                    try {
                        // Binding to the local IP ties the socket to that address. If the port is
                        // in use or the address cannot be bound, a SocketException leads to the
                        // retry below.
                        socket = new DatagramSocket(new InetSocketAddress(currentIp, bindPort));
                        // The one-second receive timeout lets the receive loop recheck
                        // cancellation and its deadline about once a second instead of blocking.
                        socket.setSoTimeout(1000);
                        NetworkRequestData data1 = new NetworkRequestData();
                        data1.setIp(currentIp); // 发送指令的设备IP
                        data1.setPort((short) bindPort); // 发送指令的设备端口
                        byte[] buf = data1.toArrayByte();
                        DatagramPacket sendPacket = new DatagramPacket(buf, buf.length, InetAddress.getByName(System.getProperty("ixvodor.printer.broadcastAddress", broadcastAddress)), searchPort);
                        socket.send(sendPacket);
                    } catch (SocketException e) {
                        e.printStackTrace();
                        // Retries are paced at 50 ms, so the 15-second limit above stops them
                        // after no more than about 300 attempts, long before the short cast could
                        // wrap past 32767.
                        bindPort++; // 端口绑定失败时，端口号自增后重试
                        bindPort = (short) bindPort;
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                        continue;
                    } catch (Exception e) {
                        // Like the other failure paths, this posts the listener call to the
                        // handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSearchNetworkFailed(ErrorType.SEND_BROADCAST_ERROR);
                                }
                            }
                        });
                        reset();
                        return;
                    }

                    /*
                     * 后续是对接收数据的处理
                     */
                    final List<NetworkResult> results = new ArrayList<>();
                    // The same 1024-byte buffer is reused for every reply.
                    DatagramPacket recvPacket = new DatagramPacket(data, data.length);
                    long receiveStartTime = new Date().getTime();
                    while (true) {
                        if (isCancelled()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSearchNetworkFailed(ErrorType.SEARCH_NETWORK_CANCEL);
                                    }
                                }
                            });
                            break;
                        }
                        // Measured from when the broadcast was sent, so incoming replies do not
                        // extend it.
                        if (new Date().getTime() - receiveStartTime > 15 * 1000) {
                            // 接收超过15秒无结果，结束
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A timeout is reported as a failure only when no device
                                    // replied; in either case onSearchNetworkOver follows.
                                    if (listener != null && results.size() <= 0) {
                                        listener.onSearchNetworkFailed(ErrorType.SEARCH_NETWORK_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        }
                        try {
                            try {
                                // Blocks for at most one second because of the socket timeout; on
                                // timeout the loop returns to the cancel and deadline checks.
                                socket.receive(recvPacket);
                            } catch (SocketTimeoutException e) {
                                e.printStackTrace();
                                // 本次没有收到响应，继续等待
                                continue;
                            }
                            byte[] buffer1 = recvPacket.getData();
                            // Parses from the start of the shared buffer; toStruct reads its first
                            // 121 bytes.
                            NetworkResponseData networkResponseData = NetworkResponseData.toStruct(buffer1);
                            // Each reply becomes one entry holding the reply's ip, its port, and
                            // its sn as the device name. A device that answers twice is listed
                            // twice.
                            NetworkResult result = new NetworkResult();
                            result.setAddress(networkResponseData.getIp());
                            result.setPort(networkResponseData.getPort());
                            result.setDeviceName(networkResponseData.getSn());
                            results.add(result);
                            final List<NetworkResult> snapshot = new ArrayList<>(results);

                            // A copy of the list is posted after every reply, so the listener
                            // never sees later additions made off the UI thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSearchNetworkSuccess(snapshot);
                                    }
                                }
                            });
                            // Pauses 50 ms between replies; an interrupt is caught below and the
                            // loop carries on.
                            Thread.sleep(50);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            // 捕获上面sleep到中断异常
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached after a cancel or the receive deadline; the socket is closed before
                    // the final callback is queued.
                    socket.close();
                    // 结束本次UDP回合(操作)，释放所有操作类型标志位
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // Passes the live results list. The worker adds nothing to it
                                // after leaving the loop, so the list does not change afterwards.
                                listener.onSearchNetworkOver(results);
                            }
                        }
                    });
                    reset();
                    System.out.println("网络搜索结束");
                    return; // 结束线程的搜索
                }
                // Reached only if stopSearch was called while binds were still being retried,
                // since a successful send always returns from inside the loop.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSearchNetworkFailed(ErrorType.SEARCH_NETWORK_CANCEL);
                        }
                    }
                });
                reset();
            }
        }).start();
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called on every exit path of the worker, so a new search can start and a leftover cancel
     * does not stop it.
     */
    private void reset() {
        idle = true;
        cancelled = false;
    }

    /**
     * 检查是否在扫描状态中
     *
     * @return 是否在扫描状态
     */
    public boolean isScanning() {
        return !idle;
    }

    /**
     * Replaced on every call to search, even one that is ignored because a search is already
     * running. Callbacks read this field when they run, so they go to the latest listener.
     */
    private SearchNetworkListener listener;

    /**
     * All five values are posted: SEARCH_NETWORK_TIMEOUT, SEARCH_NETWORK_CANCEL and
     * SEND_BROADCAST_ERROR by the worker, and NO_IP_ADDRESS and NO_CONTEXT by search.
     */
    public enum ErrorType {
        /**
         * 搜索网络超时
         */
        SEARCH_NETWORK_TIMEOUT,
        /**
         * 搜索网络任务被人为取消
         */
        SEARCH_NETWORK_CANCEL,
        /**
         * 没有获取到IP地址
         */
        NO_IP_ADDRESS,
        /**
         * 没有获取到上下文
         */
        NO_CONTEXT,
        /**
         * 发送的广播数据包失败
         */
        SEND_BROADCAST_ERROR
    }

    /**
     * onSearchNetworkSuccess receives a fresh copy after each reply. onSearchNetworkOver comes
     * once, when the receive phase ends by cancel or timeout, and onSearchNetworkFailed may come
     * just before it.
     */
    public interface SearchNetworkListener {

        /**
         * 搜索网络设备成功
         *
         * @param networkResults 搜索到的设备结果集合
         */
        void onSearchNetworkSuccess(List<NetworkResult> networkResults);

        /**
         * 搜索网络设备结束
         *
         * @param networkResults 搜索到的设备结果集合
         */
        void onSearchNetworkOver(List<NetworkResult> networkResults);

        /**
         * 搜索网络设备失败
         *
         * @param errorType 失败原因
         */
        void onSearchNetworkFailed(ErrorType errorType);
    }

    /**
     * 初始化
     */
    public NetworkSearchHelper() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 搜索网络设备
     *
     * @param context 上下文
     * @param l       回调监听
     */
    synchronized public void search(Context context, SearchNetworkListener l) {
        // Set before the checks, so failures reported from this method also reach l.
        listener = l;
        if (context == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSearchNetworkFailed(ErrorType.NO_CONTEXT);
                    }
                }
            });
            return;
        }

        // 如果已经在搜索了就不重复
        if (isScanning()) {
            // A second call while scanning returns with no callback; the running search then
            // reports to the new listener.
            return;
        }

        // A null result is the only IP failure checked. The returned string is used both as the
        // bind address and as the IP sent in the request.
        String currentIp = ixvodorPrinterNetWorkUtil.getIPAddress(context);
        // 没有获取到IP地址
        if (currentIp == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSearchNetworkFailed(ErrorType.NO_IP_ADDRESS);
                    }
                }
            });
            return;
        }

        // Returns at once; results arrive later through the listener.
        startSearchThread(currentIp);
    }

    /**
     * 停止UDP搜索
     */
    synchronized public void stopSearch() {
        // The worker notices this at its next check. During receive that is within about a second,
        // because of the socket timeout; before the send it is after the current bind attempt.
        cancelled = true;
    }

}
