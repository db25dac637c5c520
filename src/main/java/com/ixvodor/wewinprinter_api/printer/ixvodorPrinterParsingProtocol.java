/*
 * Decodes a printer's binary status reply into a ResponseResult that tells the print loop what to
 * do next. A reply of at least 36 bytes is read field by field: byte 35 gives the pending request
 * and the printing flag, and the low six bits of byte 4 give a fault code mapped to an
 * ixvodorPrinterOperateHelper error constant. When there is no fault and the printer is P30
 * series, the label name reported in bytes 20–33 is matched against the helper's current label
 * name. Only after that do the status bits choose between wait, resend, pause, exit and success.
 * Shorter replies become resnull or resend.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.util.Locale;

public class ixvodorPrinterParsingProtocol {

    /**
     * Outcome of one parsed reply: error comes from a non-zero fault code or a label mismatch, and
     * exit comes either from fault code 0x10 or from request bits 3 in byte 35.
     */
    public enum ResponseType {
        wait,
        error,//打印机故障
        pause,//暂停打印
        resend,//重传打印
        exit,//请求退出打印模式(取消打印)
        success,//打印一页成功
        resnull,//空应答
        reprint,
    }

    /**
     * Fields other than responseType keep these defaults for replies shorter than 36 bytes;
     * responseType itself is always overwritten before parsingResponseByteArray returns.
     */
    public static class ResponseResult {
        public ResponseType responseType = ResponseType.resend;
        public RequestType requestType = RequestType.none;
        public int reError = 0;//打印机故障代码:0无故障,35未知故障
        public boolean isPrinting = false;//当前正在打印状态
    }

    public enum RequestType {
        pause,//主动暂停打印
        cancel,//请求取消当前打印
        none,//无请求
    }

    /**
     * May be null, in which case the label-name check is skipped.
     */
    private ixvodorPrinterOperateHelper operateHelper;

    public ixvodorPrinterParsingProtocol(ixvodorPrinterOperateHelper operateHelper) {
        this.operateHelper = operateHelper;
    }

    /**
     * Works in stages on a full reply (request bits, fault code, label check, status bits) and
     * returns early on codes 0x10, 0x11 and a label mismatch; null or empty input falls through to
     * resnull.
     */
    public ResponseResult parsingResponseByteArray(byte[] resByte) {
        ResponseResult res = new ResponseResult();
        ResponseType type = ResponseType.resnull;
        if (resByte != null && resByte.length > 0) {
            if (resByte.length >= 36) {
                // Bits 5–6 of byte 35; for 0xE0 the sign-extended shift still leaves those bits,
                // giving 3 (cancel), and bit 7 makes isPrinting true.
                byte b = (byte) ((resByte[35] >> 5) & 0x03);
                res.requestType =
                        b == 0x01 ? RequestType.pause :
                                b == 0x03 ? RequestType.cancel :
                                        RequestType.none;
                res.isPrinting = (resByte[35] & 0xFF) >> 7 == 0x01;
                int errorCode;
                // Only the low six bits carry the fault code; bits 6 and 7 are read later as the
                // resend and wait flags.
                switch (resByte[4] & 0x3F) {
                    case 0x00:
                        errorCode = 0;
                        break;
                    case 0x01:
                        errorCode = ixvodorPrinterOperateHelper.Label_Input_Error;
                        break;
                    case 0x02:
                        errorCode = ixvodorPrinterOperateHelper.EEPRom_Failed_Error;
                        break;
                    case 0x03:
                        errorCode = ixvodorPrinterOperateHelper.Label_Over_Error;
                        break;
                    case 0x05:
                        errorCode = ixvodorPrinterOperateHelper.Label_Unlock_Error;
                        break;
                    case 0x06:
                        errorCode = ixvodorPrinterOperateHelper.Switch_Not_In_Place_Error;
                        break;
                    case 0x07:
                        errorCode = ixvodorPrinterOperateHelper.Security_Line_Fault_Error;
                        break;
                    case 0x08:
                        errorCode = ixvodorPrinterOperateHelper.Print_Head_Overheating_Error;
                        break;
                    case 0x09:
                        errorCode = ixvodorPrinterOperateHelper.Cutter_Error;
                        break;
                    case 0x0A:
                        errorCode = ixvodorPrinterOperateHelper.Ribbon_Check_Error;
                        break;
                    case 0x0B:
                        errorCode = ixvodorPrinterOperateHelper.Printer_Busy_Error;
                        break;
                    case 0x0C:
                        errorCode = ixvodorPrinterOperateHelper.Adapter_Mismatch_Error;
                        break;
                    case 0x04:
                        errorCode = ixvodorPrinterOperateHelper.Label_Fake_Error;
                        break;
                    case 0x0D:
                        errorCode = ixvodorPrinterOperateHelper.Printer_Paper_Jam;
                        break;
                    case 0x0E:
                        errorCode = ixvodorPrinterOperateHelper.Printer_Closed_Or_Standby;
                        break;
                    case 0x0F:
                        errorCode = ixvodorPrinterOperateHelper.Label_Check_Error;
                        break;
                    case 0x10:
                        // Codes 0x10 and 0x11 return at once with reError 0, skipping the label
                        // check and status bits, though requestType and isPrinting are already
                        // filled in.
                        res.responseType = ResponseType.exit;
                        return res;
                    case 0x11:
                        res.responseType = ResponseType.reprint;
                        return res;
                    case 0x12:
                        errorCode = ixvodorPrinterOperateHelper.Ribbon_Unlock_Error;
                        break;
                    case 0x13:
                        errorCode = ixvodorPrinterOperateHelper.Ribbon_Over_Error;
                        break;
                    case 0x14:
                        errorCode = ixvodorPrinterOperateHelper.Ribbon_Fake_Error;
                        break;
                    case 0x15:
                        errorCode = ixvodorPrinterOperateHelper.Print_Head_Error;
                        break;
                    case 0x16:
                        errorCode = ixvodorPrinterOperateHelper.Ribbon_Cannot_Install_Error;
                        break;
                    default:
                        // Any code not listed, including 0x17 through 0x3F, is reported as an
                        // unknown printer fault.
                        errorCode = ixvodorPrinterOperateHelper.Printer_Unknow_Error;
                        break;
                }
                res.reError = errorCode;
                if (errorCode != 0) {
                    type = ResponseType.error;
                } else {
                    //如果标签纸与机型不匹配，则报错
                    if (operateHelper != null && ixvodorPrinterManager.IsP30SeriesPrinter(operateHelper.getPrinterName())) {
                        // Fourteen bytes from offset 20 hold the label name; zero bytes become
                        // spaces so that trim strips trailing padding.
                        byte[] res3 = new byte[14];
                        for (int i = 0; i < res3.length; i++) {
                            byte b3 = resByte[20 + i];
                            if (b3 == 0x00) {
                                b3 = ' ';
                            }
                            res3[i] = b3;
                        }
                        String res4 = ixvodorPrinterByteHelper.Bytes2String(res3, "utf-8");//如：P30-74-008
                        res4 = res4.toLowerCase(Locale.US).trim();
                        String labelName = this.operateHelper.getLabelName().toLowerCase(Locale.US);
                        if (!res4.isEmpty() && !labelName.isEmpty()) {
                            // For DDF-and-P30 printers the local name is cut at its first hyphen,
                            // so "p30-74-008" becomes "p30".
                            if (ixvodorPrinterManager.IsDDFAndP30SeriesPrinter(this.operateHelper.getPrinterName(), res4)
                                    && labelName.contains("-")) {
                                labelName = labelName.substring(0, labelName.indexOf("-"));
                            } else {
                                // Otherwise trailing characters are dropped until the last one is
                                // a digit, "-", "F" or "T": "abc12xy" becomes "abc12", and a name
                                // with none of these shrinks to empty.
                                while (labelName.length() > 0) {
                                    String lastStr = labelName.substring(labelName.length() - 1);
                                    if (ixvodorPrinterCommonUtil.isNumeric(lastStr) || lastStr.equals("-")
                                            || lastStr.equals("F") || lastStr.equals("T")) {
                                        break;
                                    }
                                    labelName = labelName.substring(0, labelName.length() - 1);
                                }
                            }
                            // Passes when either name is a prefix of the other; an empty trimmed
                            // labelName is a prefix of anything, so it always passes.
                            if (!res4.startsWith(labelName) && !labelName.startsWith(res4)) {
                                res.reError = ixvodorPrinterOperateHelper.Label_Template_Error;
                                res.responseType = ResponseType.error;
                                return res;
                            }
                        }
                    }
                    // Checked in priority order: byte 4 bit 7 wait, bit 6 resend, then byte 35
                    // request bits 1 pause and 3 exit; request value 2 or 0 gives success.
                    if (((resByte[4] & 0x80) >> 7) == 0x01) {
                        type = ResponseType.wait;
                    } else if (((resByte[4] & 0x40) >> 6) == 0x01) {
                        type = ResponseType.resend;
                    } else if ((byte) ((resByte[35] >> 5) & 0x03) == 0x01) {
                        type = ResponseType.pause;
                    } else if ((byte) ((resByte[35] >> 5) & 0x03) == 0x03) {
                        type = ResponseType.exit;
                    } else {
                        type = ResponseType.success;
                    }
                }
            } else if (resByte.length >= 6 && resByte[3] == 0x11) {
                type = ResponseType.resnull;//空字符串数据。//类似：66 06 00 11 00 00 26
            } else {
                type = ResponseType.resend;//需要重传数据
            }
        }
        res.responseType = type;
        return res;
    }
}
