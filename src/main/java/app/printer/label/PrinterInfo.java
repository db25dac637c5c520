/*
 * Result holder for a printer search: the device object is kept through setDevice and read back
 * through getDevice. Of the setters, only setDevice keeps its argument.
 */
package app.printer.label;

public class PrinterInfo {
    private Object device;

    public PrinterInfo() {
        ConnectType connectType = ConnectType.unknow;
        PrinterModel model = PrinterModel.unknow;
    }

    public Object getDevice() {
        return device;
    }
    public void setConnectType(final ConnectType connectType) {
    }

    @Deprecated
    public void setModel(final PrinterModel model) {
    }

    public void setDevice(final Object device) {
        this.device = device;
    }

    public void setName(final String name) {
    }

}
