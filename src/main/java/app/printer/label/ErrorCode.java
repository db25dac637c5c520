/*
 * Result codes for printer operations, each bound to a negative error number, or to 0 for success.
 * printMessage writes a fixed Chinese message to standard output for some codes and hands the
 * number back, so a caller can log and return the code in one step.
 */
package app.printer.label;

public enum ErrorCode {
    // 未知错误
    unknowError(-1),
    // 连接打印机异常
    connectError(-3),
    // 连接设备异常
    connectDeviceError(-4),
    // 创建标签异常
    createLabelError(-5),
    // 打印异常
    printError(-6),
    // 打印忙
    printingError(-7),
    // 预览异常
    previewError(-8),
    // 标签类型异常
    labelTypeError(-9),
    // 打印取消
    printCancel(-10),
    // 权限异常
    permissionError(-11),
    // 打印成功
    printSuccess(0);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    /**
     * Codes -9, -10 and -11 have no case and print nothing. Every call returns the code unchanged;
     * for example, printSuccess prints its message and returns 0.
     */
    public int printMessage() {
        switch (code) {
            case -8:
                System.out.println("预览异常");
                break;
            case -7:
                System.out.println("打印机被占用（或正在打印）");
                break;
            case -6:
                System.out.println("打印异常");
                break;
            case -5:
                System.out.println("创建标签异常");
                break;
            case -4:
                System.out.println("连接设备异常，若使蓝牙连接模式：请尝试打开蓝牙开关，且保证唯一配对示例科技打印机，若使Wifi模式，请在打开WIfi开关，且连接示例科技打印机");
                break;
            case -3:
                System.out.println("连接操作异常，若使蓝牙连接模式：请尝试打开蓝牙开关，且保证唯一配对示例科技打印机，若使Wifi模式，请在打开WIfi开关，且连接示例科技打印机");
                break;
            case -1:
                System.out.println("未知异常");
                break;
            case 0:
                System.out.println("打印成功");
                break;
            default:
                break;
        }
        return code;
    }
}
