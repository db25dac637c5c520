/*
 * Public entry point for driving a label printer: connecting by one of the connection kinds listed
 * in ixvodorPrinterOperatePrinterType, searching, printing, querying status, sending commands and
 * updating firmware. Nearly every method overrides one in ixvodorPrinterOperateHelper and only
 * forwards its arguments, so the behavior lives in that superclass. The exceptions are the
 * one-argument doOperatePrinterCommand, which supplies a default value, and getOperatePrinterType,
 * which reads an inherited field. A shared instance comes from getInstance, which also updates the
 * stored Context on every call. The nested enums carry fixed integer codes, and the nested
 * interfaces are the callbacks handed to or registered on this object.
 */
package com.ixvodor.wewinprinter_api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.network.NetworkSearchHelper;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * wewinprinterapi for customer
 */

public class ixvodorPrinterOperateAPI extends ixvodorPrinterOperateHelper {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed object
     * to other threads. The StaticFieldLeak suppression silences the lint warning about a static
     * reference to an object built from a Context.
     */
    @SuppressLint("StaticFieldLeak")
    private volatile static ixvodorPrinterOperateAPI instance = null;

    /**
     * Public, so callers can also create separate instances that getInstance does not know about.
     */
    public ixvodorPrinterOperateAPI(Context context){
        super(context);

    }

    /**
     *
     * @param context select a context display the dialog
     * @return operatePrinter object
     */
    public static ixvodorPrinterOperateAPI getInstance(Context context) {
        // Creates the instance once under the class lock. It checks for null again inside the lock
        // because another thread may have created the instance while this one waited. Every call,
        // the first included, then passes its context to setContext. If activity A calls first and
        // activity B calls later, setContext last received B's context.
        if (instance == null) {
            synchronized (ixvodorPrinterOperateAPI.class) {
                if (instance == null) {
                    instance = new ixvodorPrinterOperateAPI(context);
                }
            }
        }
        // This runs outside the lock, so two threads calling at once with different contexts race,
        // and either context may be the one left set.
        instance.setContext(context);
        return instance;
    }

    /**
     *  用于打开wewin设备蓝牙（仅android系统有效）
     */
    @Override
    public void doOpenBluetooth()
    {
        super.doOpenBluetooth();
    }

    /**
     *  用于打开wewin设备Wifi（仅android系统有效）
     */
    @Override
    public void doOpenWifi()
    {
        super.doOpenWifi();
    }
    /**
     *  用于关闭wewin设备蓝牙（仅android系统有效）
     */
    @Override
    public void doCloseBluetooth()
    {
        super.doCloseBluetooth();
    }

    /**
     *  用于关闭wewin设备Wifi（仅android系统有效）
     */
    @Override
    public void doCloseWifi()
    {
        super.doCloseWifi();
    }

    /**
     * 检测打印机状态，发送指令后，会立即返回。当打印机有返回值时，触发 autoCheckStatusInterface 接口中的 OnPrinterCheckStatusEvent 方法
     * @param autoCheckStatusInterface      ixvodorPrinterOperateAPI.IPrinterCheckStatusInterface
     */
    @Override
    public void doOperateCheckPrinter(List<ixvodorPrinterOperateAPI.OperateCheckStatus> mListStatus, IPrinterCheckStatusInterface autoCheckStatusInterface) {
        super.doOperateCheckPrinter(mListStatus , autoCheckStatusInterface);
    }

    /**
     * 检测打印机状态，会阻塞线程，返回打印机状态数据。
     *
     * @param mListStatus                   待检测状态列表
     * @return                              HashMap，其中key是状态类型，value是对应状态值。
     */
    @Override
    public HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> doOperateCheckPrinter(List<ixvodorPrinterOperateAPI.OperateCheckStatus> mListStatus) {
        // The blocking overloads return the status map directly; the timeout form forwards its int
        // unchanged, and its unit is decided by the superclass.
        return super.doOperateCheckPrinter(mListStatus);
    }

    /**
     * 检测打印机状态，会阻塞线程，返回打印机状态数据。
     *
     * @param mListStatus                   待检测状态列表
     * @param timeout                       超时时间
     * @return                              HashMap，其中key是状态类型，value是对应状态值。
     */
    @Override
    public HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> doOperateCheckPrinter(List<ixvodorPrinterOperateAPI.OperateCheckStatus> mListStatus, int timeout) {
        return super.doOperateCheckPrinter(mListStatus , timeout);
    }

    /**
     * 关闭连接
     */
    @Override
    public void doCloseConnection() {
        super.doCloseConnection();
    }

    /**
     * 停止打印
     */
    @Override
    public void doStopOperatePrinter()
    {
        super.doStopOperatePrinter();
    }
    /**
     * 暂停打印
     */
    @Override
    public void doPauseOperatePrinter()
    {
        super.doPauseOperatePrinter();
    }

    /**
     * 恢复打印
     */
    @Override
    public void doRestoreOperatePrinter()
    {
        super.doRestoreOperatePrinter();
    }

    /**
     * 停止搜索
     */
    @Override
    public void doStopSearch()
    {
        super.doStopSearch();
    }

    /**
     * 仅关闭当前连接
     */
    @Override
    public void doStopConnection()
    {
        super.doStopConnection();
    }

    /**
     * Starts printing with the context given here, which need not be the one last passed to
     * getInstance.
     */
    @Override
    public void doOperatePrinter(Context context) {
        super.doOperatePrinter(context);
    }

    /**
     * 设置dot转换值
     */
    @Override
    public void setDotConvertValue(int value) {
        super.setDotConvertValue(value);
    }


    /**
     * 设置标签纸类型
     */
    @Override
    public void setLabelCutType(int value)
    {
        super.setLabelCutType(value);
    }

    /**
     * 设置间隙纸间距
     */
    @Override
    public void setDdfGap(int value)
    {
        super.setDdfGap(value);
    }

    /**
     * 设置卡片厚度模式
     */
    @Override
    public void setCardThickMode(int value)
    {
        super.setCardThickMode(value);
    }

    /**
     * 隐藏打印按钮
     */
    @Override
    public void setHiddenPrintButton(boolean value){
        super.setHiddenPrintButton(value);
    }

    /**
     * 设置打印时生成的标签文件路径
     */
    @Override
    public void setSaveDebugImagePath(String value)
    {
        super.setSaveDebugImagePath(value);
    }

    /**
     * 设置蓝牙Mtu
     */
    @Override
    public void setBluetoothBleMtu(int value) {
        super.setBluetoothBleMtu(value);
    }

    /**
     *
     * @return 获取打印机横向DPI
     */
    @Override
    public PrinterDPI getPrinterHorizontalDPI() {
        return super.getPrinterHorizontalDPI();
    }

    /**
     *
     * @return 获取打印机竖向DPI
     */
    @Override
    public PrinterDPI getPrinterVerticalDPI() {
        return super.getPrinterVerticalDPI();
    }

    @Override
    public PrinterCutterType[] getPrinterCutterType(String printer) {
        return super.getPrinterCutterType(printer);
    }

    /**
     * Not an override: returns the inherited operatePrinterType field directly, so it reports
     * whatever the superclass last assigned there.
     */
    public ixvodorPrinterOperatePrinterType getOperatePrinterType() {
        return operatePrinterType;
    }

    @Override
    public PrinterCutterMethod getPrinterCutterMethod(String printer) {
        return super.getPrinterCutterMethod(printer);
    }

    /**
     * Each state query is read from the superclass on every call; nothing is cached in this class.
     */
    @Override
    public boolean isPrinting() {
        return super.isPrinting();
    }

    @Override
    public boolean isIxvodorPrinter(String name) {
        return super.isIxvodorPrinter(name);
    }

    @Override
    public boolean isP30SerialPrinter(String name) {
        return super.isP30SerialPrinter(name);
    }

    @Override
    public String getPrinterName() {
        return super.getPrinterName();
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return super.isConnecting();
    }

    @Override
    public boolean isSerialWorking() {
        return super.isSerialWorking();
    }

    @Override
    public boolean isScanning() {
        return super.isScanning();
    }

    @Override
    public boolean isUpdatingFirmware() {
        return super.isUpdatingFirmware();
    }

    @Override
    public void setOutputDebugMessage(boolean debug) {
        super.setOutputDebugMessage(debug);
    }

    @Override
    public boolean isRFIDPrinter() {
        return super.isRFIDPrinter();
    }

    @Override
    public void setPopupToastMessage(boolean popupToastMessage) {
        super.setPopupToastMessage(popupToastMessage);
    }

    /**
     * 开始连接指定（地址[名称]）打印机
     * @param printerType           打印机连接类型
     * @param addrOrName            打印机地址、名字
     */
    @Override
    public void doOpenConnection(ixvodorPrinterOperatePrinterType printerType,Object addrOrName)
    {
        // The shorter overloads forward to the superclass's matching overloads rather than to the
        // longest one, so the defaults for reconnectInterval and reconnectBoolean are chosen
        // there.
        super.doOpenConnection(printerType,  addrOrName);

    }

    /**
     * 开始连接指定（地址[名称]）打印机
     * @param printerType           打印机连接类型
     * @param addrOrName            打印机地址、名字
     * @param reconnectInterval     重连时间间隔
     */
    @Override
    public void doOpenConnection(ixvodorPrinterOperatePrinterType printerType  ,Object addrOrName , int reconnectInterval) {
        super.doOpenConnection( printerType  ,addrOrName ,reconnectInterval);
    }

    /**
     * 开始连接指定（地址[名称]）打印机
     * @param printerType           打印机连接类型
     * @param addrOrName            打印机地址、名字
     * @param reconnectInterval     重连时间间隔
     * @param reconnectBoolean      自动重连标志
     */
    @Override
    public void doOpenConnection(ixvodorPrinterOperatePrinterType printerType  ,Object addrOrName , int reconnectInterval,boolean reconnectBoolean) {
        super.doOpenConnection(printerType  ,addrOrName ,reconnectInterval ,reconnectBoolean);
    }

    /**
     * 设置打印浓度
     */
    @Override
    public void setDarkness(int value)
    {
        super.setDarkness(value);
    }

    /**
     * 设置打印份数
     */
    @Override
    public void setPrintCounts(int value)
    {
        super.setPrintCounts(value);
    }


    /**
     * 设置打印张数
     */
    @Override
    public void setPrintListCount(int value)
    {
        super.setPrintListCount(value);
    }



    /**
     * 设置打印方向
     */
    @Override
    public void setPrintDirect(int value){
        super.setPrintDirect(value);
    }

    @Override
    public void setLabelClearanceType(LabelClearanceType labelClearanceType) {
        super.setLabelClearanceType(labelClearanceType);
    }

    /**
     * 搜索Wifi打印机
     */
    @Override
    public void doSearchWifi(Context context, WifiSearchHelper.SearchWifiListener searchWifiListener)
    {
        super.doSearchWifi(context, searchWifiListener);
    }

    /**
     * Each search method takes its own listener type and a context that may differ from the one
     * stored through getInstance.
     */
    @Override
    public void doSearchBluetooth(Context context, BluetoothSearchHelper.SearchBluetoothListener searchBluetoothListener) {
        super.doSearchBluetooth(context, searchBluetoothListener);
    }

    @Override
    public void doSearchBluetoothBLE(Context context, BluetoothBLESearchHelper.SearchBluetoothBLEListener searchBluetoothBLEListener) {
        super.doSearchBluetoothBLE(context, searchBluetoothBLEListener);
    }

    @Override
    public void doSearchNetwork(Context context, NetworkSearchHelper.SearchNetworkListener searchNetworkListener) {
        super.doSearchNetwork(context,searchNetworkListener);
    }

    /**
     * 设置标签名称
     */
    @Override
    public void setLabelName(String value)
    {
        super.setLabelName(value);
    }

    /**
     * 获取当前打印份数
     */
    @Override
    public int getCurrPrintNum()
    {
        return super.getCurrPrintNum();
    }

    @Override
    public void setLabelSaveType(SaveLabelType saveLabelType)
    {
        super.setLabelSaveType(saveLabelType);
    }

    /**
     * Progress, success and failure come back through the listener; a failure carries an
     * UpdateFirmwareStatus.
     */
    @Override
    public void doUpdatePrinterFirmware(String blePath, byte[] databuff, IPrinterUpdateFirmwareInterface listener) {
        super.doUpdatePrinterFirmware(blePath, databuff, listener);
    }

    /**
     * Forwards to the superclass's two-argument overload with value 0, so calling with only a type
     * behaves exactly like doOperatePrinterCommand(type, 0). The superclass's own one-argument
     * version is never reached through this object.
     */
    @Override
    public byte[] doOperatePrinterCommand(OperatePrinterType type) {
        return super.doOperatePrinterCommand(type, 0);
    }

    @Override
    public byte[] doOperatePrinterCommand(OperatePrinterType type, int value) {
        return super.doOperatePrinterCommand(type, value);
    }

    @Override
    public byte[] doOperatePrinterCommand(OperatePrinterType type, int parameter1, int parameter2) {
        return super.doOperatePrinterCommand(type, parameter1, parameter2);
    }

    @Override
    public List<String> doOperateCheckPrinterFirmware() {
        return super.doOperateCheckPrinterFirmware();
    }

    @Override
    public void doStopUpdatingFirmware() {
        super.doStopUpdatingFirmware();
    }

    /**
     * The DateType picks 24- or 12-hour format, and the outcome arrives through
     * IPrinterSetDateInterface rather than as a return value.
     */
    @Override
    public void doOperatePrinterSetDate(Date date, DateType dateType, IPrinterSetDateInterface setDateInterface) {
        super.doOperatePrinterSetDate(date, dateType, setDateInterface);
    }

    @Override
    public LanguageType getShowLanguageType() {
        return super.getShowLanguageType();
    }

    @Override
    public void setShowLanguageType(LanguageType languageType) {
        super.setShowLanguageType(languageType);
    }

    @Override
    public void setCancelRunnable(Runnable cancelRunnable) {
        super.setCancelRunnable(cancelRunnable);
    }

    @Override
    public void setDismissRunnable(Runnable dismissRunnable) {
        super.setDismissRunnable(dismissRunnable);
    }

    /**
     * Callback registrations are forwarded exactly as given; the interfaces they take are declared
     * at the end of this class.
     */
    @Override
    public void setIPrinterAutoPauseInterface(IPrinterAutoPauseInterface autoPauseInterface) {
        super.setIPrinterAutoPauseInterface(autoPauseInterface);
    }

    @Override
    public void setIPrinterCheckStatusInterface(IPrinterAutoCheckStatusInterface autoCheckStatusInterface) {
        super.setIPrinterCheckStatusInterface(autoCheckStatusInterface);
    }

    @Override
    public void setIPrinterConnectionInterface(IPrinterConnectionInterface connectionInterface) {
        super.setIPrinterConnectionInterface(connectionInterface);
    }

    @Override
    public void setIPrinterOperationInterface(IPrinterOperationInterface operationInterface) {
        super.setIPrinterOperationInterface(operationInterface);
    }

    @Override
    public void setIPrinterSetLabelParamInterface(IPrinterSetLabelParamInterface setLabelParamInterface) {
        super.setIPrinterSetLabelParamInterface(setLabelParamInterface);
    }


    /**
     * 打印机返回值接口
     */
    public interface IPrinterOperationInterface {
        /**
         * 打印操作结束后会触发此事件
         */
        void OnPrinterOperateOverEvent();
        /**
         * 打印机打印成功后会触发此事件
         */
        void OnPrinterOperateSuccessEvent(int currentPrintLabelCount);

        /**
         * 打印过程中打印失败后会触发此事件
         * @param errorStatus        错误状态
         * @param currentPrintNum    当前打印张数
         * @param printerStatus      打印机状态
         */
        void OnPrinterOperateFailedEvent(int errorStatus , int currentPrintNum , String printerStatus);
    }

    /**
     * Connection kinds passed to doOpenConnection. Each code is written into its constructor call
     * (none is 0, usb is 6), so reordering the constants does not change what getValue returns.
     */
    public enum ixvodorPrinterOperatePrinterType {
        none(0),                    //无选择
        bluetooth(1),               //蓝牙
        bluetooth_ble(2),           //蓝牙BLE
        wifi(3),                    //Wifi
        serialport(4),              //串口
        network(5),                 //网口
        usb(6),                     //USB
        ;
        /**
         * Set once at construction, so each constant always reports the code written beside it;
         * the other coded enums below follow the same pattern.
         */
        private final int value;

        ixvodorPrinterOperatePrinterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 时间制式
     */
    public enum DateType{
        /**
         * Unlike the other enums here, this one has no numeric code, so only the constant itself
         * identifies the format passed to doOperatePrinterSetDate.
         */
        Hours_24,   //24小时
        Hours_12,   //12小时
    }

    /**
     * 切纸类型
     */
    public enum PrinterCutterType{
        /**
         * getPrinterCutterType returns an array of these, so one printer can report several; the
         * codes run from 0 to 4 in declaration order.
         */
        EventOverToTearPaper(0),    //事件结束时后打印标签后回吐标签
        EventOverToCutPaper(1),     //事件结束时后打印标签后切刀切纸
        PageOverAutoCutPaper(2),    //每张标签打印完成后对标签进行切纸
        EventOverAutoCutPaper(3),   //当前打印事件完成后自动切纸
        PageOverToCutPaper(4),      //事件结束时后打印标签后切刀切纸（不回吐）
        ;
        private final int value;

        PrinterCutterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * 切纸方式
     */
    public enum PrinterCutterMethod{
        /**
         * getPrinterCutterMethod returns a single one of these.
         */
        none(0),                   //无选择
        manual(1),                 //手动切纸
        electric(2);               //自动切纸
        private final int value;

        PrinterCutterMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * RFID数据存储位置
     */
    public enum RFIDStorageLocation{
        /**
         * Chooses the storage location for the RFID data set on a label; label parameters default
         * to epc, code 1.
         */
        reserved(0),            //Password
        epc(1),                 //EPC
        tid(2),                 //TID
        user(3),                //User
        ;

        private final int value;

        RFIDStorageLocation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * RFID数据存储类型
     */
    public enum RFIDStorageByteType{
        /**
         * Label parameters default to single_byte, code 0.
         */
        single_byte(0),             //单字节
        double_byte(1),             //双字节
        ;

        private final int value;

        RFIDStorageByteType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 保存标签信息类型
     */
    public enum SaveLabelType{
        /**
         * Passed to setLabelSaveType; the codes run from 0 to 2.
         */
        none(0),                 //无
        answer_label(1),         //点击打印部分时拦截保存
        today_label(2),          //今日打印部分
        ;
        private final int value;

        SaveLabelType(int clearance){
            value = clearance;
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * 打印机打印标签间隔类型
     */
    public enum LabelClearanceType{
        /**
         * Passed to setLabelClearanceType. The codes follow declaration order, so none is 4 here,
         * whereas the other enums that have a none constant give it code 0.
         */
        translucent(0),              //透明纸
        blackmark(1),                //黑标纸
        ddf(2),                      //间隙纸
        transparent(3),              //透传模式
        none(4),                    //无间隙
        ;

        private final int value;

        LabelClearanceType(int labelClearanceType) {
            this.value = labelClearanceType;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * 打印机属性
     */
    public enum OperateCheckStatus {
        /**
         * These constants are the keys of the status maps returned by the blocking
         * doOperateCheckPrinter overloads and of the maps passed to both status callbacks. The map
         * values are declared as plain Object, so a reader has to cast each value according to its
         * key.
         */
        printerStatus(0),           //打印机状态
        electricityPercent(1),      //打印机电量
        printerBlackness(2),        //打印机浓度
        labelThickness(3),          //标签厚 度
        printerShearMode(4),        //自动/手动切纸
        isCharging(5),              //是否充电
        labelRemainingCount(6),     //标签剩余数量
        labelTotalCount(7),         //标签总数量
        labelRemainingLength(8),    //标签剩余长度
        labelTotalLength(9),        //标签总长度
        labelHeight(10),            //标签高度
        labelTypeNumber(11),        //标签类型编号
        ribbonNumber(12),           //色带编号
        printSpeed(13),             //打印速度
        hasCutter(14),              //是否支持切刀
        hasBluetooth(15),           //是否支持蓝牙
        hasWifi(16),                //是否支持Wifi
        hasRfid(17),                //是否支持Rfid
        hasM2M(18),                 //是否支持M2M
        /**
         * Horizontal and vertical DPI are separate keys, matching the separate
         * getPrinterHorizontalDPI and getPrinterVerticalDPI getters.
         */
        printerHorizontalDpi(19),   //打印机横向DPI
        printerVerticalDpi(20),     //打印机竖向DPI
        printerType(21),            //打印机型号
        ;

        private final int value;
        OperateCheckStatus(int status){
            value = status;
        }
        public int getValue(){
            return value;
        }

    }

    /**
     * 打印语言类型
     */
    public enum LanguageType{
        /**
         * Read and written through getShowLanguageType and setShowLanguageType.
         */
        Default(0),                         //默认
        Chinese_Simplified(1),              //简体中文
        Chinese_Traditional(2),             //繁体中文
        English(3),                         //英文
        Japanese(4),                        //日语
        Korea(5),                           //韩文
        ;

        private final int value;

        LanguageType(int languageType) {
            this.value = languageType;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * 打印机打印图片的DPI
     */
    public enum PrinterDPI{
        /**
         * The codes are not resolutions: DPI_203 reports 4, DPI_300 reports 2 and DPI_600 reports
         * 3, so getValue cannot serve as a DPI figure.
         */
        DPI_203_FontArea(0),                //字体区
        DPI_300_FontArea(1),                //字体区
        DPI_300(2),
        DPI_600(3),
        DPI_203(4),
        DPI_180(5),
        DPI_288(6),
        ;

        private final int value;

        PrinterDPI(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 打印类型
     */
    public enum OperatePrinterType {
        /**
         * Command selectors for doOperatePrinterCommand, written in hex: operateAutoCuttingPaper
         * is 0x0a, which is 10, and the last one, operatePrinterFirmware, is 0x0c, which is 12.
         */
        operateIntoPaper(0x00),                 //打印机进纸
        operateBackPaper(0x01),                 //打印机退纸
        operateDarkness(0x02),                  //打印机修改浓度参数
        operateShakeHand(0x03),              	//打印机握手
        operateCheck(0x04),              	    //打印机状态检测
        operatePrinterName(0x05),              	    //打印机修改打印机名字
        operatePrinterCharge(0x06),             //直连打印机通知充电
        operateCheckCuttingPaperType(0x07),                //查询切纸类型
        operateTearPaper(0x08),                    //撕纸复位
        operateManualCuttingPaper(0x09),                    //手动切纸
        operateAutoCuttingPaper(0x0a),                    //自动切纸
        operateSendModelId(0x0b),                    //发送型号ID
        operatePrinterFirmware(0x0c),                    //检测固件版本
        ;

        private final int value;

        OperatePrinterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 打印任务中途打印机掉线原因
     */
    public enum PrinterDisconnectReason {
        /**
         * Delivered through OnPrinterDisconnectChangeListener of IPrinterConnectionInterface.
         */
        power_off(0),                 //打印机关机或断开连接
        occupied(1),                //打印机被占用或打印机掉线
        others(2),                 //其它原因
        ;

        private final int value;

        PrinterDisconnectReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Failure reasons handed to OnPrinterUpdateFirmwareFailedEvent during doUpdatePrinterFirmware;
     * codes run from 0 for Failed to 7 for PrinterError.
     */
    public enum UpdateFirmwareStatus {
        Failed(0),                          //更新固件失败或未知错误
        SwitchModeFailed(1),                //切换更新模式失败
        DisConnected(2),                    //与打印机断开连接
        ReConnectFailed(3),                 //重连打印机连接失败
        NoResponse(4),                      //打印机无应答
        FileNameError(5),                   //固件名称错误
        FileError(6),                       //固件数据错误
        PrinterError(7),                      //打印机固件错误
        ;

        private final int value;

        UpdateFirmwareStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 自动状态返回接口
     */
    public interface IPrinterAutoCheckStatusInterface {
        /**
         * 打印机检测状态返回值
         */
        void OnPrinterAutoCheckStatusEvent(HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> statusMap);
    }

    /**
     * 手动状态返回接口
     */
    public interface IPrinterCheckStatusInterface {
        /**
         * 打印机检测状态返回值
         */
        void OnPrinterCheckStatusEvent(HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> statusMap);
    }
    /**
     * 标签构造修改接口，多线程修改构建
     */
    public interface IPrinterSetLabelParamInterface {
        /**
         *
         * @param labelObject      需要修改的标签信息，可以在这里独立修改每一标签的元素
         * @param index             当前构造的序号
         */
        void SetLabelParamThread(ixvodorPrinterLabelParamHelper labelObject , int index);
    }


    /**
     * sdk自动检测打印机断电、占用方式返回接口
     */
    public interface IPrinterAutoPauseInterface {
        /**
         * 打印机恢复后会触发此事件
         */
        void OnPrinterRestoredEvent();
        /**
         * 打印机暂停时会触发此事件
         */
        void OnPrinterPausedEvent(int errorStatus , int currentPrintNum , String printerStatus);
    }


    /**
     * 打印机连接状态接口
     */
    public interface IPrinterConnectionInterface {
        /**
         * 检测打印机状态，在SDK内部实时检测打印机状态，会触发指定事件。
         *
         * @param bPrinterConnectedStatus       打印机连接状态
         * @param printerObject                 打印机对象
         */
        void OnPrinterConnectionChangeListener(boolean bPrinterConnectedStatus , ixvodorPrinterOperateObject printerObject);
        /**
         * 检测打印机断开连接原因
         *
         */
        void OnPrinterDisconnectChangeListener(PrinterDisconnectReason disconnectReason);

        /**
         * 检测打印机DPI
         *
         */
        void OnPrinterGetDPIListener(byte[] BytesPrinterDPI);
    }

    /**
     * 打印机设置日期结果接口
     */
    public interface IPrinterSetDateInterface {
        /**
         * 打印机设置日期成功
         */
        void OnPrinterSetDateSuccessEvent(int result);

        /**
         * 打印机设置日期失败
         */
        void OnPrinterSetDateFailedEvent();
    }

    /**
     * 打印机获取更新进度接口
     */
    public interface IPrinterUpdateFirmwareInterface {
        /**
         * 打印机更新固件进度接口
         */
        void OnPrinterUpdateFirmwareProgressEvent(long total , long current);
        /**
         * 打印机更新固件接口
         */
        void OnPrinterUpdateFirmwareSuccessEvent();

        /**
         * 打印机更新固件异常接口
         */
        void OnPrinterUpdateFirmwareFailedEvent(UpdateFirmwareStatus status);
    }
}
