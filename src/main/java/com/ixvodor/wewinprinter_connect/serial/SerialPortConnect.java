/*
 * Binds to an external printer service over AIDL, keeps its proxy and the connection state, and
 * reports progress to a listener supplied by the caller. doBindService fires the start callback
 * and asks the system to bind. The result arrives later in the ServiceConnection, which stores the
 * proxy, resolves the printer name, registers a client that shows service messages as toasts, and
 * fires the finish callback. getService, getPrinterName and isSerialPortWorking read state that
 * those callbacks write, so they only give useful results after a successful connect.
 */
package com.ixvodor.wewinprinter_connect.serial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixvodor.wewinprinter2015_interface.IPrinterClient;
import com.ixvodor.wewinprinter2015_interface.IPrinterService;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterMessageBox;

/**
 * 连接串口打印机服务类
 */
public class SerialPortConnect {

    /**
     * Set in onServiceConnected and set back to null on disconnect or unbind, so it is null before
     * the first connection.
     */
    private IPrinterService printerService = null;
    private Context context;
    /**
     * unBindService only unbinds while this is true.
     */
    private boolean connected = false;
    /**
     * Stays empty until a connection supplies a name or falls back to the default.
     */
    private String printerName = "";

    private ISerialPortConnectionInterface l_SerialPortConnectionInterface;

    public SerialPortConnect(Context context) {
        setContext(context);
    }

    private Context getContext() {
        return context;
    }

    /**
     * 绑定业务服务
     */
    public void doBindService(ISerialPortConnectionInterface serialPortConnectionInterface) {
        // The listener stored here is also used by the later connection callbacks, including the
        // one for a disconnect.
        this.l_SerialPortConnectionInterface = serialPortConnectionInterface;
        if (this.l_SerialPortConnectionInterface != null) {
            l_SerialPortConnectionInterface.OnSerialPortConnectStart();
        }
        try {
            if (getContext() != null) {
                // setAction replaces the action passed to the constructor. The explicit package is
                // needed because Android rejects implicit intents for services.
                Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                intent.setAction("com.ixvodor.wewinprinter.service.ixvodorPrinterService");
                intent.setPackage("com.ixvodor.wewinprinter.service");
                boolean bRet = getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                if (bRet) {
                    System.out.println("获取串口服务成功！");
                    // A true result only means the bind was requested; the finish callback comes
                    // later from the connection object.
                    return;
                } else {
                    System.out.println("获取串口服务失败！");
                }
            } else {
                System.out.println("获取串口服务失败，原因：Context为null！");
            }
        } catch (Exception e) {
            System.out.println("获取串口服务失败，原因：" + e.getMessage());
        }

        // Reached when the context is null, bindService returns false or an exception is thrown,
        // so the listener hears false right away.
        if (this.l_SerialPortConnectionInterface != null) {
            l_SerialPortConnectionInterface.OnSerialPortConnectOver(false);
        }
    }

    /**
     * 定义与服务链接的接口对象，提供服务与activity传递数据
     */
    private ServiceConnection connection = new ServiceConnection() {
        /** 当服务单元被创建时调用的函数 */
        public void onServiceConnected(ComponentName className, IBinder serviceObj) {
            try {
                // 获取到AIDL接口
                printerService = IPrinterService.Stub.asInterface(serviceObj);
                if (printerService == null) {
                    System.out.println("连接串口失败，未获取到串口服务！");
                } else {
                    try {
                        printerName = printerService.getPrinterName();
                        // A null or blank name, such as "  ", is replaced with "H50_SerialPort",
                        // as is any exception raised by the remote call.
                        if (printerName == null || printerName.trim().isEmpty()) {
                            printerName = "H50_SerialPort";
                        }
                    } catch (Exception ex) {
                        printerName = "H50_SerialPort";
                    }
                    connected = true;
                    // Registering this client lets the service push text messages back, and
                    // ClientCallback shows them as toasts.
                    printerService.register(new ClientCallback(getContext()));
                    System.out.println("连接串口成功！");
                    if (l_SerialPortConnectionInterface != null) {
                        l_SerialPortConnectionInterface.OnSerialPortConnectOver(true);
                    }
                    return;
                }
            } catch (RemoteException e) {
                System.out.println("连接串口失败，原因：" + e.getMessage());
            }
            if (l_SerialPortConnectionInterface != null) {
                l_SerialPortConnectionInterface.OnSerialPortConnectOver(false);
            }
        }

        /** 当服务单元的连接中断时调用此函数 */
        public void onServiceDisconnected(ComponentName className) {
            // 销毁已经断开的连接接口的内存对象
            printerService = null;
            // The listener is told false again here, so OnSerialPortConnectOver can fire more than
            // once for one bind.
            connected = false;
            System.out.println("断开串口连接！");
            if (l_SerialPortConnectionInterface != null) {
                l_SerialPortConnectionInterface.OnSerialPortConnectOver(false);
            }
        }
    };

    // 定义对服务器端的实现类
    static class ClientCallback extends IPrinterClient.Stub {

        private Context context;

        private ClientCallback(Context context) {
            this.context = context;
        }

        @Override
        public void callIxvodorPrinterClient(String message) throws RemoteException {
            // Empty messages and a missing context are ignored.
            if (context == null || message.length() <= 0) {
                return;
            }
            ixvodorPrinterMessageBox.ToastMessage(message, context, ixvodorPrinterMessageBox.timeType.longTime);
        }
    }

    /**
     * 获取串口打印名称，此方法需要在串口打印机连接完毕后（或同时）来调用，否则得到的将是空字符串。
     *
     * @return 串口打印机名称
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * 获取打印服务，以便调用打印服务函数使用
     */
    public IPrinterService getService() {
        return printerService;
    }

    /**
     * Returns true only when there is a proxy, the flag is set and queryWorkingDev does not return
     * -1. Any exception, such as a remote failure, gives false.
     */
    public boolean isSerialPortWorking() {
        try {
            return printerService != null && connected && printerService.queryWorkingDev() != -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setContext(Context context) {
        // A null argument is ignored, so the previous context is kept.
        if (context == null) return;
        this.context = ixvodorPrinterCommonUtil.getApplicationContext(context);
    }

    /**
     * 断开业务服务
     */
    public void unBindService() {
        if (getContext() == null) {
            System.out.println("断开串口打印服务失败，Context为null！");
            return;
        }
        try {
            // Skips unbinding when no connection was made, because unbindService throws on an
            // unregistered connection. An explicit unbind does not trigger onServiceDisconnected,
            // so the listener is not notified.
            if (connected) {
                getContext().unbindService(connection);
                connected = false;
                printerService = null;
            }
        } catch (Exception e) {
            System.out.println("断开打印服务异常，原因：" + e.getMessage());
        }
    }

    /**
     * OnSerialPortConnectStart runs before the bind attempt, and OnSerialPortConnectOver carries
     * the result.
     */
    public interface ISerialPortConnectionInterface {
        public void OnSerialPortConnectStart();

        public void OnSerialPortConnectOver(boolean isYes);
    }
}
