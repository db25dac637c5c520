package app.printer.label;

public class PrinterInfo {
    private Object device;
    private ConnectType connectType;
    private PrinterModel model;
    private String name;

    /**
     * A new instance holds an unknown connect type and model and a null device.
     */
    public PrinterInfo() {
        connectType = ConnectType.unknow;
        model = PrinterModel.unknow;
    }

    public Object getDevice() {
        return device;
    }

    public void setConnectType(final ConnectType connectType) {
        this.connectType = connectType;
    }

    @Deprecated
    public void setModel(final PrinterModel model) {
        this.model = model;
    }

    public void setDevice(final Object device) {
        this.device = device;
    }

    public void setName(final String name) {
        this.name = name;
    }

}
