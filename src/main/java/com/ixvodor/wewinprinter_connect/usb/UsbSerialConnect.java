/*
 * Drives a USB serial link to a printer on Android. doConnectDeviceByUSB picks the first attached
 * device that the default or custom prober recognizes and opens its port 0; if USB permission is
 * needed it first asks the user, then retries from the broadcast receiver. It reports start and
 * finish through IUsbSerialConnectionInterface, and a Timer reports failure after connectTimeout.
 * Once connected, SendData and SendDataPro write a command and block in waitForResponse on a lock
 * condition, while onNewData assembles the reply in receivedBuffer and clears the reading flag to
 * wake the waiter. Write failures, I/O manager errors and timeouts lead to onConnectFailed, which
 * closes the port and resets the connection state.
 */
package com.ixvodor.wewinprinter_connect.usb;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;
import com.ixvodor.wewinprinter_connect.usb.usbserial.driver.CdcAcmSerialDriver;
import com.ixvodor.wewinprinter_connect.usb.usbserial.driver.ProbeTable;
import com.ixvodor.wewinprinter_connect.usb.usbserial.driver.UsbSerialDriver;
import com.ixvodor.wewinprinter_connect.usb.usbserial.driver.UsbSerialPort;
import com.ixvodor.wewinprinter_connect.usb.usbserial.driver.UsbSerialProber;
import com.ixvodor.wewinprinter_connect.usb.usbserial.util.SerialInputOutputManager;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the manager's Listener, so onNewData and onRunError are called by the
 * SerialInputOutputManager that connectDevice starts, while the main-looper handler is used for
 * delayed retries and cancellation.
 */
public class UsbSerialConnect implements SerialInputOutputManager.Listener {

    /**
     * Start is reported once per doConnectDeviceByUSB call; over is reported with true from
     * onConnectSuccess, or with false from onConnectFailed or when no device is found.
     */
    public interface IUsbSerialConnectionInterface {
        void OnUsbSerialConnectStart();
        void OnUsbSerialConnectOver(boolean success);
    }

    private IUsbSerialConnectionInterface connectionListener;
    private Context context;

    private Handler handler;

    /**
     * Created and started on each successful connect; doCloseConnect stops it and sets it back to
     * null.
     */
    private SerialInputOutputManager serialIoManager;
    /**
     * Picked in connectDevice before the port is opened; writeBytes and printControlLines use it,
     * and doCloseConnect closes it and sets it to null.
     */
    private UsbSerialPort serialPort;

    /**
     * Unknown allows one permission request per connection attempt, Requested keeps a second
     * request from being sent while the dialog is pending, and the receiver sets Granted or
     * Denied; doCloseConnect resets it to Unknown.
     */
    private enum ConnectPermission { Unknown, Requested, Granted, Denied}

    //USB操作权限状态
    private ConnectPermission permissionState = ConnectPermission.Unknown;
    //是否已连接，用于发送时判断
    private boolean connected = false;
    //是否正在连接，仅在连接时使用，用于标识连接完成
    private boolean connecting = false;

    //连接定时器，用于超时返回
    private Timer connectTimer = new Timer();

    /**
     * Guards the handoff of reading and receivedBuffer: waitForResponse waits on condition while
     * it holds the lock, onNewData takes the lock for each chunk, and setReadingState(false)
     * signals. The lock is reentrant because handleNewData calls setReadingState while it already
     * holds it.
     */
    private Lock lock;
    private Condition condition;

    /**
     * Set from the USB product name on connect and cleared on close; handleNewData passes it to
     * IsNewProtocolPrinter to choose between a one-byte and a two-byte reply length.
     */
    private String printerName = "";

    /**
     * Timeouts in milliseconds: writeTimeout is passed to each serialPort.write, readTimeout
     * bounds waitForResponse, and connectTimeout delays the task that reports a stalled
     * connection.
     */
    private int writeTimeout = 2000;
    private int readTimeout = 5000;
    private int connectTimeout = 5000;

    //接收数据缓存
    private byte[] receivedBuffer = null;
    /**
     * Set by waitForResponse until a full reply arrives or the read times out; while it is set,
     * SendData and SendDataPro sleep in 10 ms steps, and while it is clear, handleNewData defers
     * incoming data.
     */
    private boolean reading = false;
    /**
     * Chunks received that do not yet form a complete reply; handleNewData joins them on each new
     * chunk and puts back only the part that starts at the first 0x66 byte.
     */
    private List<byte[]> pendingChunks = new ArrayList<>();
    /**
     * Saved by connectDevice so the permission receiver can retry the same device and port after
     * access is granted; doCloseConnect sets both back to -1.
     */
    private int deviceId = -1;
    private int portIndex = -1;
    /**
     * Applied with 8 data bits, 1 stop bit and no parity when the port is opened, so setBaudRate
     * only affects the next connection.
     */
    private int baudRate = 2000000;
    //连接是否停止标识
    private boolean stopRequested = false;
    //调试标识
    private boolean outputDebug = false;

    /**
     * Runs on the waiting thread inside waitForResponse once the wait ends with the flag still
     * set. Setting receivedBuffer to null makes SendData return null, and clearing pendingChunks
     * drops any partial reply.
     */
    private final Runnable readTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isReadingBuffer()) {
                //标识数据接收状态完成
                setReadingState(false);
                //清空接收内容
                receivedBuffer = null;
                //清除缓存数据
                pendingChunks.clear();
            }

            System.out.println("USB读取数据超时！");
        }
    };

    /**
     * 连接设备超时
     */
    private final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the Timer's thread and acts only while a connection is still in progress;
            // onConnectSuccess and doCloseConnect clear connecting, so a late firing is ignored.
            if (!connecting) {
                return;
            }
            System.out.println("USB连接超时！");
            onConnectFailed();
        }
    };

    /***
     * USB权限广播接收器
     **/
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Must match the action used to build the PendingIntent in requestUsbPermission.
            if ("com.android.usb.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    if (getContext() != null){
                        // Unregistered at once because requestUsbPermission registers it again for
                        // every request.
                        getContext().unregisterReceiver(permissionReceiver);
                    }
                    //获取权限结果
                    permissionState = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)? ConnectPermission.Granted : ConnectPermission.Denied;
                    System.out.println("设置USB操作权限：" + permissionState);
                    // Only a grant continues, by rerunning connectDevice with the saved device and
                    // port. A denial reports nothing here, so the connect timer's task reports the
                    // failure once connectTimeout has passed.
                    switch (permissionState){
                        case Granted:
                            connectDevice(deviceId, portIndex);
                            break;
                    }
                }
            }
        }
    };

    public UsbSerialConnect(Context context) {
        setContext(context);
        // The main-looper handler is used to defer early data in handleNewData and to post the
        // cancellation in setStopConnection.
        handler = new Handler(Looper.getMainLooper());
        lock = new ReentrantLock();
        condition = lock.newCondition();
    }

    private UsbSerialProber createProber() {
        ProbeTable customTable = new ProbeTable();
        // Fallback table that maps two vendor and product id pairs to the CDC ACM driver, for
        // devices the default prober does not match.
        customTable.addProduct(0x16d0, 0x087e, CdcAcmSerialDriver.class);
        customTable.addProduct(0x0525, 0xa4b6,  CdcAcmSerialDriver.class);

        return new UsbSerialProber(customTable);
    }


    /**
     * 获取支持USB串口设备列表
     * @return 支持USB串口设备列表
     */
    @SuppressLint("NewApi")
    private List<UsbDevice> listUsbDevices() {
        // A device is kept when the default prober, or failing that the custom one, gives a driver
        // with at least one port; the list is empty when no context is set.
        List<UsbDevice> result = new ArrayList<>();
        if (this.getContext() == null){
            System.out.println("获取USB列表失败，Context为null！");
            return result;
        }

        UsbManager usbManager = (UsbManager) this.getContext().getSystemService(Context.USB_SERVICE);
        // Find all available drivers from attached devices.

        UsbSerialProber defaultProber = UsbSerialProber.getDefaultProber();
        UsbSerialProber customProber = createProber();

        for (final UsbDevice device : usbManager.getDeviceList().values()) {
            // Use the default prober
            UsbSerialDriver driver = defaultProber.probeDevice(device);

            // If default prober fails, try the custom prober
            if (driver == null) {
                driver = customProber.probeDevice(device);
            }

            // Keep the device if there is a valid driver with ports
            if (driver != null && driver.getPorts().size() > 0) {
                result.add(device);
            }
        }

        return result;
    }

    /**
     * Logs the control lines the open port supports, joined with 、, and only in debug mode. It
     * reads serialPort, so connectDevice calls it after the port is opened.
     */
    private void printControlLines() {
        try {
            if(isOutputDebugMessage()){
                StringBuilder builder = new StringBuilder();
                EnumSet<UsbSerialPort.ControlLine> controlLines = serialPort.getSupportedControlLines();
                if (controlLines.contains(UsbSerialPort.ControlLine.RTS)) {
                    builder.append("RTS");
                }
                if (controlLines.contains(UsbSerialPort.ControlLine.CTS)) {
                    if(!builder.toString().isEmpty()){
                        builder.append("、");
                    }
                    builder.append("CTS");
                }
                if (controlLines.contains(UsbSerialPort.ControlLine.DTR)) {
                    if(!builder.toString().isEmpty()){
                        builder.append("、");
                    }
                    builder.append("DTR");
                }
                if (controlLines.contains(UsbSerialPort.ControlLine.DSR)) {
                    if(!builder.toString().isEmpty()){
                        builder.append("、");
                    }
                    builder.append("DSR");
                }
                if (controlLines.contains(UsbSerialPort.ControlLine.CD)) {
                    if(!builder.toString().isEmpty()){
                        builder.append("、");
                    }
                    builder.append("CD");
                }
                if (controlLines.contains(UsbSerialPort.ControlLine.RI)) {
                    if(!builder.toString().isEmpty()){
                        builder.append("、");
                    }
                    builder.append("RI");
                }
                System.out.println(String.format("USB已支持的ControlLines：%s", builder.toString()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRunError(Exception e) {
        System.out.println("连接断开，原因: " + e.getMessage());
        // Errors from the I/O manager and IOExceptions from writeBytes both end the connection
        // here.
        onConnectFailed();
    }

    @Override
    public void onNewData(final byte[] data) {
        // Holds the lock for the whole chunk, so buffer updates and the wake-up in setReadingState
        // cannot interleave with waitForResponse.
        lock.lock();
        try {
            handleNewData(data);
        } finally {
            lock.unlock();
        }
    }

    private void handleNewData(final byte[] data) {
        // Data that arrives before waitForResponse has set the reading flag is posted again to the
        // main looper every 20 ms until a read is pending, so an early reply is not dropped.
        if(!isReadingBuffer()){
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onNewData(data);
                }
            }, 20);
            return;
        }

        //如果数据为空
        if (data == null || data.length < 1) {
            //检测是否为调试模式
            if(isOutputDebugMessage()){
                System.out.println("无数据回调！");
            }
            return;
        }

        //检测是否为调试模式
        if(isOutputDebugMessage()){
            System.out.print("系统回调内容：===========>");
            ixvodorPrinterByteHelper.printHexString(data);
        }

        //将收到的数据加入到临时集合中
        pendingChunks.add(data);
        //计算全部的数据数量
        int totalLen = 0;
        for (byte[] b : pendingChunks) {
            totalLen += b.length;
        }
        //判断是否可以达到功能码最小数量，没有达到就直接返回，继续接收数据
        if (totalLen < 3) {
            //检测是否为调试模式
            if(isOutputDebugMessage()){
                System.out.println("数据未接收完，当前接收：" + totalLen);
            }
            return;
        }
        //定义数据对象
        byte[] temp = new byte[totalLen];
        //定义字节偏移量
        int dstIdx = 0;
        //遍历赋值
        for (byte[] b : pendingChunks) {
            System.arraycopy(b, 0, temp, dstIdx, b.length);
            dstIdx += b.length;
        }
        //清除临时集合内容
        pendingChunks.clear();

        //判断是否为以0x2A 0x2A开头的数据，是则直接返回全部内容
        if (temp.length >= 9 && temp[0] == 0x2A && temp[1] == 0x2A) {
            receivedBuffer = temp;
            setReadingState(false);
            return;
        }

        //从数据对象中查找功能码为0x66的起始数据
        int start = -1;
        for (int s = 0; s < temp.length; s++) {
            if (temp[s] == 0x66) {
                start = s;
                break;
            }
        }
        //是否没有提取到起始功能码，也就是没有收到数据
        if (start == -1) {
            //检测是否为调试模式
            if(isOutputDebugMessage()){
                System.out.println("数据未接收完，接收总数：" + temp.length + "，当前接收：0");
            }
            return;
        }

        //得到一帧完整的数据（从起始位开始）
        byte[] frame = new byte[temp.length - start];
        System.arraycopy(temp, start, frame, 0, frame.length);

        //检测长度若小于目标长度，直接加入临时集合
        if(frame.length < 3){
            pendingChunks.add(frame);
            //检测是否为调试模式
            if(isOutputDebugMessage()){
                System.out.println("数据未接收完，缓存字节：===========>");
                ixvodorPrinterByteHelper.printHexString(temp);
            }
            return;
        }

        //判断接收对象是否为空，空则说明生成接收容器
        if(receivedBuffer == null || receivedBuffer.length == 0){
            int tempLen = 0;
            //判断是否为新打印机协议，则取功能码对应的两个字节数据，否则为获取一个字节数据
            if(ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())){
                // New-protocol length is two bytes, low byte at frame[1] and high at frame[2];
                // each byte is read unsigned, e.g. frame[1]=0x05, frame[2]=0x01 gives 0x105.
                tempLen = ((frame[2] & 0xFF) << 8) | (frame[1] & 0xFF);
            }else{
                // Old protocol: one unsigned length byte. For example frame[1]=0x05 gives a 5-byte
                // buffer, and because the copy starts at frame[0], that count includes the 0x66
                // byte and the length byte.
                tempLen = frame[1] & 0xFF;
            }

            //创建数据接收容器
            receivedBuffer = new byte[tempLen];
        }

        //如果状态信息（长度为0）或长度字节大于接收到数据字节时，放入缓存
        if(receivedBuffer.length == 0 || frame.length < receivedBuffer.length){
            //将当前数据加入到临时集合中
            pendingChunks.add(frame);

            //检测是否为调试模式
            if(isOutputDebugMessage()){
                System.out.println("数据未接收完，接收总数：" + receivedBuffer.length + "，当前接收：" + totalLen);
            }
            return;
        }

        //将数据拷贝到字节缓存中
        System.arraycopy(frame, 0, receivedBuffer, 0, receivedBuffer.length);

        //标识数据接收状态完成
        setReadingState(false);
    }

    /**
     * 等待设备返回
     */
    private synchronized byte[] waitForResponse(){
        // Sets the flag while it holds the lock and then waits. awaitNanos releases the lock so
        // onNewData can run, and the loop goes on after spurious wake-ups until the flag clears or
        // the remaining time reaches zero.
        lock.lock();
        //标识数据接收状态
        setReadingState(true);
        try {
            //等待返回信号量
            long remaining = TimeUnit.MILLISECONDS.toNanos(readTimeout);
            while(isReadingBuffer() && remaining > 0){
                remaining = condition.awaitNanos(remaining);
            }
        } catch (InterruptedException e) {
            System.out.println("读取USB数据超时阻塞异常，原因：" + e.getMessage());
        }

        //检测是否超时，超时则执行超时任务
        if(readTimeout > 0) {
            if(isReadingBuffer()) {
                readTimeoutTask.run();
            }
        }

        lock.unlock();

        //返回接收数据
        return receivedBuffer;
    }

    /**
     * 设置读取状态
     * @param reading 读取标识
     */
    private void setReadingState(boolean reading){
        lock.lock();
        this.reading = reading;
        //判断读取完毕时触发
        if(!reading){
            condition.signalAll();
        }
        lock.unlock();
    }

    /***
     * 申请USB操作权限
     * @param usbManager
     * @param device
     * @return
     *
     */
    private boolean requestUsbPermission(UsbManager usbManager, UsbDevice device){
        // True means only that the request was sent; the user's answer arrives later in
        // permissionReceiver.
        System.out.println("申请USB操作权限！");
        String action = "com.android.usb.USB_PERMISSION";

        if (this.getContext() == null){
            System.out.println("申请USB权限失败，Context为null！");
            return false;
        }

        try {
            // The PendingIntent is mutable, so the system can add the grant result, and names this
            // app, as Android 12+ and 14+ require; the receiver is registered (not exported, as
            // Android 14 requires) before the request so the result broadcast is not missed.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(this.getContext(), 0, new Intent(action).setPackage(this.getContext().getPackageName()), PendingIntent.FLAG_MUTABLE);
            IntentFilter filter = new IntentFilter(action);
            if (Build.VERSION.SDK_INT >= 33) this.getContext().registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else this.getContext().registerReceiver(permissionReceiver, filter);
            // Shows the system dialog and returns at once.
            usbManager.requestPermission(device, permissionIntent);
        }catch (Exception e){
            System.out.println("申请USB权限失败，" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 根据指定的设备ID号连接USB填充端口
     *
     * @param vendorId
     */
    private void connectDevice(int vendorId, int portNum) {
        // The parameter holds a UsbDevice id, matched against getDeviceId below, and is saved
        // together with the port for the permission retry. Any earlier stop request is cleared, so
        // only a stop set while this method runs aborts it.
        deviceId = vendorId;
        portIndex = portNum;
        this.setStopConnection(false);

        if (this.getContext() == null){
            System.out.println("启动USB连接失败，Context为null！");
            onConnectFailed();
            return;
        }

        System.out.println("开始USB连接！");

        //判断连接是否被取消
        if (this.isStopped()){
            System.out.println("连接取消！");
            onConnectFailed();
            return;
        }

        // Get UsbManager from Android.
        UsbManager manager = (UsbManager)this.getContext().getSystemService(Context.USB_SERVICE);

        // Find the device with the given id.
        UsbDevice usbDevice = null;
        for (UsbDevice usb : manager.getDeviceList().values()) {
            //判断连接是否被取消
            if (this.isStopped()){
                System.out.println("连接取消！");
                onConnectFailed();
                return;
            }

            if (usb.getDeviceId() == vendorId) {
                usbDevice = usb;
                break;
            }
        }

        // This return, and those for no driver, too few ports and a null connection, do not call
        // onConnectFailed. connecting stays set, so the connect timer's task reports the failure
        // later.
        if(usbDevice == null){
            System.out.println("连接USB失败，未发现设备！");
            return;
        }

        UsbSerialProber defaultProber = UsbSerialProber.getDefaultProber();
        UsbSerialProber customProber = createProber();

        // Use the default prober
        UsbSerialDriver driver = defaultProber.probeDevice(usbDevice);

        // If default prober fails, try the custom prober
        if (driver == null) {
            driver = customProber.probeDevice(usbDevice);
        }

        // Check if there is a valid driver
        if (driver == null) {
            System.out.println("连接USB失败，没有此设备驱动！");
            return;
        }

        // portNum must be less than the port count; doConnectDeviceByUSB always passes 0.
        if (driver.getPorts().size() <= portNum){
            System.out.println("连接USB失败，设备上没有足够的端口！");
            return;
        }

        //判断连接是否被取消
        if (this.isStopped()){
            System.out.println("连接取消！");
            onConnectFailed();
            return;
        }

        serialPort = driver.getPorts().get(portNum);
        UsbDeviceConnection description = null;
        try {
            // openDevice gives null when the device cannot be opened, for example without
            // permission; an exception is logged and leaves the connection null in the same way.
            description = manager.openDevice(driver.getDevice());
        }catch (Exception e){
            e.printStackTrace();
        }

        //判断申请USB连接权限
        if(description == null && permissionState == ConnectPermission.Unknown && !manager.hasPermission(driver.getDevice())){
            permissionState = ConnectPermission.Requested;

            //申请USB设备权限
            if (!requestUsbPermission(manager, usbDevice)){
                onConnectFailed();
                return;
            }

            //退出当前连接操作，当前连接结束，重新申请权限调用连接，再次重复连接逻辑
            return;
        }

        if(description == null){
            if (!manager.hasPermission(driver.getDevice())){
                System.out.println("连接USB失败，没有操作权限！");
            }else{
                System.out.println("连接USB失败，建立连接失败！");
            }

            return;
        }

        //判断连接是否被取消
        if (this.isStopped()){
            System.out.println("连接取消！");
            onConnectFailed();
            return;
        }

        try {
            // Opens and configures the port, then starts the I/O manager that reads it, and
            // reports success only once that reader is running, so replies to the first send reach
            // onNewData.
            serialPort.open(description);
            serialPort.setParameters(baudRate, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

            serialIoManager = new SerialInputOutputManager(serialPort, this);
            serialIoManager.start();

            onConnectSuccess();
            printControlLines();
        } catch (Exception e) {
            System.out.println("连接USB失败，原因：" + e.getMessage());
            onConnectFailed();
        }
    }

    /**
     * 连接成功
     */
    @SuppressLint("NewApi")
    private void onConnectSuccess() {
        System.out.println("连接USB成功！");
        connected = true;
        connecting = false;
        // Sets printerName from the device's product name.
        printerName = this.serialPort.getDevice().getProductName();
        // Cancelling drops the pending timeout task; a cancelled java.util.Timer cannot schedule
        // again, so a new one is made for the next connect.
        this.connectTimer.cancel();
        this.connectTimer = new Timer();

        //连接成功通知
        if(connectionListener != null){
            connectionListener.OnUsbSerialConnectOver(true);
        }
    }

    /**
     * 连接失败
     */
    private void onConnectFailed() {
        // Closes and resets the state first, then replaces the timer as onConnectSuccess does, and
        // only then notifies the listener.
        doCloseConnect();
        this.connectTimer.cancel();
        this.connectTimer = new Timer();
        //连接结束通知
        if(connectionListener != null){
            connectionListener.OnUsbSerialConnectOver(false);
        }
    }
    /**
     * 连接第一个可用的USB设备
     * @param dataListener 连接状态回调
     */
    public void doConnectDeviceByUSB(IUsbSerialConnectionInterface dataListener){

        connectionListener = dataListener;
        //开始连接通知
        if(connectionListener != null){
            connectionListener.OnUsbSerialConnectStart();
        }

        List<UsbDevice> usbDevices = this.listUsbDevices();
        // With no device the listener gets false at once, and no timer is scheduled.
        if(usbDevices.size() <= 0){
            System.out.println("连接USB失败，未查找到USB连接的打印机！");
            //连接失败通知
            if(dataListener != null){
                dataListener.OnUsbSerialConnectOver(false);
            }
            return;
        }

        // Sets connecting and schedules the timeout before connectDevice, so a stall at any stage,
        // including the permission dialog, is reported after connectTimeout ms.
        this.connecting = true;
        this.connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                UsbSerialConnect.this.connectTimeoutTask.run();
            }
        }, connectTimeout);

        this.connectDevice(usbDevices.get(0).getDeviceId(), 0);
    }

    /**
     * 发送数据（支持分包）并获取返回值
     * @param lpSendInfo 发送数组
     * @param nSendLen 接收长度
     * @return 接收数据
     */
    public synchronized byte[] SendData(byte[] lpSendInfo, int nSendLen) {
        // Needs a completed connect. Waits in 10 ms sleeps for any read still in progress, then
        // sizes the reply buffer to nSendLen, which handleNewData fills starting at the 0x66 byte.
        if(!connected){
            System.out.println("USB发送数据失败，未连接！");
            return null;
        }

        //判断是否为接收状态
        while(isReadingBuffer()){
            try {
                Thread.sleep(10);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        //新生成临时缓存数组
        receivedBuffer = new byte[nSendLen];

        //清除缓存集合
        pendingChunks.clear();

        // 写入数据
        if(!this.writeBytes(lpSendInfo)){
            System.out.println("发送数据失败，并执行重发！");
            //执行重发1次
            if(!this.writeBytes(lpSendInfo)){
                System.out.println("发送数据失败！");
                onConnectFailed();
                return null;
            }
        }

        //等待接收完毕，并返回接收数据
        return waitForResponse();
    }

    /**
     * 发送数据（支持分包）
     * @param lpSendInfo 发送数组
     */
    public synchronized void SendDataPro(byte[] lpSendInfo) {
        // Works like SendData but with an empty reply buffer, so handleNewData takes the reply
        // length from the frame; the reply is waited for and then discarded.
        if(!connected){
            System.out.println("USB发送数据失败，未连接！");
            return;
        }

        //判断是否为接收状态
        while(isReadingBuffer()){
            try {
                Thread.sleep(10);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        //新生成临时缓存数组
        receivedBuffer = new byte[0];

        //清除缓存集合
        pendingChunks.clear();

        // 写入数据
        if(!this.writeBytes(lpSendInfo)){
            System.out.println("发送数据失败，并执行重发！");
            //执行重发1次
            if(!this.writeBytes(lpSendInfo)){
                System.out.println("发送数据失败！");
                onConnectFailed();
                return;
            }
        }

        //等待接收完毕
        waitForResponse();
    }

    /**
     * 发送byte数组
     * @param data byte数组
     * @return 是否发送成功
     */
    private boolean writeBytes(byte[] data){
        // Null or empty data and a missing port return false and leave the connection open; only
        // an IOException from write closes it, through onRunError.
        if(data == null || data.length <= 0){
            System.out.println("USB发送数据失败，未获取到发送内容！");
            return false;
        }

        if(serialPort == null){
            System.out.println("USB发送数据失败，未获取到发送端口！");
            return false;
        }

        try {
            serialPort.write(data, this.writeTimeout);
        } catch (IOException e) {
            System.out.println("USB写入数据失败！");
            onRunError(e);
            return false;
        }
        return true;
    }

    /**
     * 关闭连接并释放资源
     */
    public void doCloseConnect(){
        // Resets the permission state and the saved device and port, so the next connect starts
        // over, and can also ask for permission again.
        permissionState = ConnectPermission.Unknown;
        deviceId = -1;
        portIndex = -1;

        this.printerName = "";

        connected = false;
        connecting = false;
        if(serialIoManager != null){
            // The I/O manager's listener is cleared before the manager is stopped.
            serialIoManager.setListener(null);
            serialIoManager.stop();
        }
        serialIoManager = null;

        try {
            if(serialPort != null){
                serialPort.close();
                serialPort = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Clears any stop request so it cannot abort the next connect.
        setStopConnection(false);
    }

    /**
     * 获取系统上下文
     * @return 系统上下文
     */
    private Context getContext(){
        return context;
    }

    /**
     * 获取打印机名称
     * @return 打印机名称
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * 是否为调试输出
     * @return 调试状态
     */
    public boolean isOutputDebugMessage() {
        return outputDebug;
    }

    /**
     * 获取是否正在读取缓存中
     * @return 读取状态
     */
    public boolean isReadingBuffer() {
        return reading;
    }

    /**
     * 判断连接是否中断
     * @return 中断状态
     */
    private boolean isStopped(){
        return this.stopRequested;
    }

    /**
     * 设置上下文对象
     * @param context 上下文
     */
    public void setContext(Context context) {
        // A null context is ignored and the previous one is kept; what is stored is the result of
        // ixvodorPrinterCommonUtil.getApplicationContext.
        if(context == null)return;
        this.context = ixvodorPrinterCommonUtil.getApplicationContext(context);
    }

    /**
     * 设置写入超时时长
     * @param writeDataTimeout 超时时长
     */
    public void setWriteDataTimeout(int writeDataTimeout) {
        // Values of zero or less fall back to the 2000 ms default.
        if(writeDataTimeout <= 0 ){
            writeDataTimeout = 2000;
        }
        this.writeTimeout = writeDataTimeout;
    }

    /**
     * 设置读取缓存超时时长
     * @param readDataTimeout 超时时长
     */
    public void setReadDataTimeout(int readDataTimeout) {
        // Values of zero or less fall back to the 5000 ms default.
        if(readDataTimeout <= 0 ){
            readDataTimeout = 5000;
        }
        this.readTimeout = readDataTimeout;
    }

    /**
     * 设置是否为调试
     * @param debug
     */
    public void setOutputDebugMessage(boolean debug) {
        this.outputDebug = debug;
        // Passes the flag to the I/O manager if one exists; this class also reads it for its own
        // log output.
        if(serialIoManager != null){
            serialIoManager.setDEBUG(debug);
        }
    }

    /**
     * 设置波特率
     * @param baudRate 波特率
     */
    public void setBaudRate(int baudRate) {
        // Takes effect the next time connectDevice opens a port.
        this.baudRate = baudRate;
    }

    /**
     * 停止连接
     * @param isStop 是否停止
     */
    public void setStopConnection(boolean isStop) {
        // Sets the flag that connectDevice checks at several points. Stopping also posts
        // onConnectFailed to the main looper after 1 second, which closes and reports false
        // whether or not a connection has been made by then.
        this.stopRequested = isStop;
        if(!isStop){
            return;
        }

        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("连接取消！");
                //取消连接
                onConnectFailed();
            }
        }, 1000);
    }
}
