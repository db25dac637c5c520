/*
 * Maps a printer model name to what that model supports and to the code that builds and sends its
 * print data, and holds the settings used when the newer print protocol is selected. Every model
 * check lowercases the name with Locale.US and compares it by prefix against the constants below.
 * CreateDotArray turns a label into byte arrays and OperatePrinterRunnable returns the print task;
 * both first test protocolVersion and, below 1.3, pick the per-model class by the same prefix
 * chain. The setters and restoreAllPrinterParams change the shared singleton's protocol fields,
 * which CreateDotArray reads at call time. Firmware upgrades run on their own thread, and a
 * watcher thread resets the operate helper's flags once that thread ends.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.PrinterDPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterBitmapHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton reached through getInstance; its instance fields are shared by every caller, so a
 * setter called by one caller changes the routing and protocol values seen by all later
 * CreateDotArray and OperatePrinterRunnable calls.
 */
public class ixvodorPrinterManager {

    // 打印机型号
    public static final String P70_PRINTER = "p70";
    /**
     * "p70" is a prefix of "p70s", so a startsWith check for P70_PRINTER also matches P70S names;
     * the routing methods test P70S inside the P70 branch for this reason.
     */
    public static final String P70S_PRINTER = "p70s";
    public static final String P30_PRINTER = "p30";
    public static final String P50_PRINTER = "p50";
    public static final String P1200_PRINTER = "p1200";
    public static final String C18_PRINTER = "c18";
    public static final String CP50_PRINTER = "cp50";
    public static final String CS18_PRINTER = "cs18";
    public static final String PT_PRINTER = "tp60";
    public static final String PT_PRINTER_NEWNAME_1 = "ds60";
    public static final String PT_PRINTER_NEWNAME_2 = "ml60";
    public static final String D50_PRINTER = "d50";
    public static final String P31_PRINTER = "p31";
    public static final String H50_PRINTER = "h50";
    public static final String H51_PRINTER = "h51";
    public static final String P20_PRINTER = "p20";
    public static final String S1_PRINTER = "s1";
    public static final String CSMAX_S1_PRINTER = "csmax_s1";
    public static final String M1_PRINTER = "m1";
    public static final String L1_PRINTER = "l1";
    public static final String I70_PRINTER = "i70";
    public static final String P51_PRINTER = "p51";
    public static final String WD_PRINTER = "hs50";
    public static final String WD_PRINTER_NEWNAME_1 = "ds51";
    public static final String WD_PRINTER_NEWNAME_2 = "wb51";
    /**
     * This two-letter prefix matches any model name that begins with "wd";
     * IsDDFAndP30SeriesPrinter also uses "wd" as a device-name prefix.
     */
    public static final String WD_PRINTER_OLDNAME = "wd";
    public static final String WD_PRINTER_RENAME = "ds50";
    public static int dotConvertValue = 128;

    // 单例模式，获取WewinPrinterManager管理类实例
    private volatile static ixvodorPrinterManager instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ixvodorPrinterManager() {}

    /**
     * 判断机型是否是D50、P20、P30、P31系列，且设备名称为DDF系列
     *
     * @param printerName 机型/名称
     * @param deviceName  设备名称
     * @return 返回bool值
     */
    public static boolean IsDDFAndP30SeriesPrinter(String printerName, String deviceName) {
        // Returns false for a null or empty printerName, and otherwise only when both the model
        // prefix and the device-name prefix match.
        boolean result = false;
        if (printerName != null && !printerName.isEmpty()) {
            printerName = printerName.toLowerCase(Locale.US);
            if (printerName.startsWith(P30_PRINTER) || printerName.startsWith(P31_PRINTER) ||
                    printerName.startsWith(P20_PRINTER) || printerName.startsWith(D50_PRINTER)) {
                // deviceName is read only after the model matches one of the four prefixes, so it
                // must be non-null in that case; for other models it is never touched.
                deviceName = deviceName.toLowerCase(Locale.US);
                // Example: printerName "P31-Pro" with deviceName "LD-200" lowercases to "p31-pro"
                // and "ld-200", and both prefix checks pass, so the result is true.
                if (deviceName.startsWith("vd") || deviceName.startsWith("wd") ||
                        deviceName.startsWith("ljd") || deviceName.startsWith("ld") ||
                        deviceName.startsWith("zd")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 判断打印机是否为H50系列机型
     *
     * @param printerName 机型
     * @return 返回bool值
     */
    public static boolean IsH50SeriesPrinter(String printerName) {
        // True for names starting with "h50" or "h51", compared case-insensitively; null or empty
        // gives false.
        boolean result = false;
        if (printerName != null && !printerName.isEmpty()) {
            printerName = printerName.toLowerCase(Locale.US);
            if (printerName.startsWith(H50_PRINTER) || printerName.startsWith(H51_PRINTER))
                result = true;
        }
        return result;
    }

    /**
     * 判断打印机是否为新协议机型 "c18", "cs18", "tp60", "ds60", "ml60", "hs50", "ds50", "wd", "ds51", "wb51", "p51", "d50", "cp50", "p31", "h51", "p20", "s1", "csmax_s1", "m1", "l1", "i70"
     *
     * @param printerName 机型
     * @return 返回bool值
     */
    public static boolean IsNewProtocolPrinter(String printerName) {
        // Covers 21 of the 27 model constants; p70, p70s, p30, p50, p1200 and h50 are the ones
        // left out, so those models are treated as old-protocol by name.
        boolean result = false;
        if (printerName != null && !printerName.isEmpty()) {
            printerName = printerName.toLowerCase(Locale.US);
            // Prefix test only, so a name like "S1-Plus" or "wdx" also counts as new-protocol once
            // lowercased.
            if (printerName.startsWith(C18_PRINTER) || printerName.startsWith(CS18_PRINTER) ||
                    printerName.startsWith(PT_PRINTER) || printerName.startsWith(PT_PRINTER_NEWNAME_1) || printerName.startsWith(PT_PRINTER_NEWNAME_2) ||
                    printerName.startsWith(WD_PRINTER) || printerName.startsWith(WD_PRINTER_RENAME) || printerName.startsWith(WD_PRINTER_OLDNAME) ||
                    printerName.startsWith(WD_PRINTER_NEWNAME_1) || printerName.startsWith(WD_PRINTER_NEWNAME_2) ||
                    printerName.startsWith(P51_PRINTER) || printerName.startsWith(D50_PRINTER) || printerName.startsWith(CP50_PRINTER) ||
                    printerName.startsWith(P31_PRINTER) || printerName.startsWith(H51_PRINTER) || printerName.startsWith(P20_PRINTER) ||
                    printerName.startsWith(S1_PRINTER) || printerName.startsWith(CSMAX_S1_PRINTER) ||
                    printerName.startsWith(M1_PRINTER) || printerName.startsWith(L1_PRINTER) || printerName.startsWith(I70_PRINTER))
                result = true;
        }
        return result;
    }

    /**
     * 判断打印机是否为P30系列机型
     *
     * @param printerName 机型
     * @return 返回bool值
     */
    public static boolean IsP30SeriesPrinter(String printerName) {
        // Same four prefixes as the model check in IsDDFAndP30SeriesPrinter, but without any
        // device-name condition.
        boolean result = false;
        if (printerName != null && !printerName.isEmpty()) {
            printerName = printerName.toLowerCase(Locale.US);
            if (printerName.startsWith(P30_PRINTER) || printerName.startsWith(P31_PRINTER) ||
                    printerName.startsWith(P20_PRINTER) || printerName.startsWith(D50_PRINTER))
                result = true;
        }
        return result;
    }

    /**
     * 判断打印机是否为支持的品牌机型
     *
     * @param printerName 机型
     * @return 返回bool值
     */
    public static boolean IsIxvodorPrinter(String printerName) {
        // Checks every model constant declared above, so it is true for any name starting with one
        // of the 27 listed prefixes.
        boolean result = false;
        if (printerName != null && !printerName.isEmpty()) {
            printerName = printerName.toLowerCase(Locale.US);
            if (printerName.startsWith(P70_PRINTER) || printerName.startsWith(P70S_PRINTER) ||
                    printerName.startsWith(P30_PRINTER) || printerName.startsWith(P50_PRINTER) ||
                    printerName.startsWith(P1200_PRINTER) ||
                    printerName.startsWith(C18_PRINTER) || printerName.startsWith(CS18_PRINTER) ||
                    printerName.startsWith(PT_PRINTER) || printerName.startsWith(PT_PRINTER_NEWNAME_1) || printerName.startsWith(PT_PRINTER_NEWNAME_2) ||
                    printerName.startsWith(WD_PRINTER) || printerName.startsWith(WD_PRINTER_RENAME) || printerName.startsWith(WD_PRINTER_OLDNAME) ||
                    printerName.startsWith(WD_PRINTER_NEWNAME_1) || printerName.startsWith(WD_PRINTER_NEWNAME_2) ||
                    printerName.startsWith(P51_PRINTER) || printerName.startsWith(D50_PRINTER) || printerName.startsWith(CP50_PRINTER) ||
                    printerName.startsWith(P31_PRINTER) || printerName.startsWith(H50_PRINTER) || printerName.startsWith(H51_PRINTER) ||
                    printerName.startsWith(P20_PRINTER) ||
                    printerName.startsWith(S1_PRINTER) || printerName.startsWith(CSMAX_S1_PRINTER) ||
                    printerName.startsWith(M1_PRINTER) || printerName.startsWith(L1_PRINTER) ||
                    printerName.startsWith(I70_PRINTER))
                result = true;
        }
        return result;
    }

    /**
     * 保留位数，四舍五入
     *
     * @param f 数值
     * @param n 保留位数
     * @return 返回结果
     */
    public static float MathFloat(float f, int n) {
        // The float is turned into its decimal string first, so rounding works on the printed
        // digits: 2.675f becomes "2.675" and rounds to 2.68 at n = 2.
        BigDecimal bd = new BigDecimal("" + f);
        // ROUND_HALF_UP rounds ties away from zero, e.g. -1.25f at n = 1 gives -1.3; a NaN or
        // infinite f makes the BigDecimal constructor throw NumberFormatException.
        return Float.parseFloat(bd.setScale(n, BigDecimal.ROUND_HALF_UP).toString());
    }

    /**
     * float数据取整
     *
     * @param f 数值
     * @return 返回取整结果
     */
    public static int MathFloat(float f) {
        // Example: 2.5f rounds to 3 and -2.5f to -3; values outside the int range make
        // Integer.parseInt throw NumberFormatException.
        BigDecimal bd = new BigDecimal("" + f);
        return Integer.parseInt(bd.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
    }

    /**
     * 获取打印机默认的缩放系数
     *
     * @param dpi      打印机分辨率
     * @param labelDpi 模板分辨率
     * @return 返回缩放系数
     */
    private float getDpiScale(PrinterDPI dpi, float labelDpi) {
        // Returns the printer's dots per inch divided by the template's dpi, e.g. a DPI_300
        // printer with a 203-dpi template gives 300 / 203 ≈ 1.478; any dpi not listed leaves the
        // scale at 1.0.
        float scale = 1.0f;
        if (dpi == PrinterDPI.DPI_203 || dpi == PrinterDPI.DPI_203_FontArea)
            scale = 203.0f / labelDpi;
        // DPI_180 uses 178 as its numerator, not 180, so a 203-dpi template scales by 178 / 203 ≈
        // 0.877.
        if (dpi == PrinterDPI.DPI_180)
            scale = 178.0f / labelDpi;
        if (dpi == PrinterDPI.DPI_288)
            scale = 288.0f / labelDpi;
        if (dpi == PrinterDPI.DPI_300 || dpi == PrinterDPI.DPI_300_FontArea)
            scale = 300.0f / labelDpi;
        if (dpi == PrinterDPI.DPI_600)
            scale = 600.0f / labelDpi;
        // A labelDpi of 0 yields Infinity for any listed dpi, since the division is in float.
        return scale;
    }

    /**
     * 获取标签打印单例模式管理类
     *
     * @return 返回管理类实例
     */
    public static ixvodorPrinterManager getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized (ixvodorPrinterManager.class) {
                if (instance == null) {
                    instance = new ixvodorPrinterManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取新的块区域
     *
     * @param blockRect    块区域
     * @param templateRect 模板区域
     * @return 返回新的块区域
     */
    public static Rect getNewBlockRect(Rect blockRect, Rect templateRect) {
        // Starts as the empty rect (0, 0, 0, 0), which is what callers get whenever no overlap is
        // found.
        Rect newRect = new Rect(0, 0, 0, 0);
        try {
            // An empty block or template returns the zero rect at once; a null argument throws
            // here, which the catch below turns into a log line and the zero rect.
            if (blockRect.isEmpty() || templateRect.isEmpty()) return newRect;
            // setIntersect fills newRect only when the two overlap and leaves it unchanged
            // otherwise, e.g. block (10, 10, 50, 50) and template (0, 0, 30, 30) give (10, 10, 30,
            // 30).
            if (!newRect.setIntersect(blockRect, templateRect))
                System.out.println("获取块在模板中的区域失败！");
        } catch (Exception ex) {
            System.out.println("获取块在模板中的区域异常，原因：" + ex.getMessage());
        }
        return newRect;
    }

    /**
     * 获取字将测量的文字尺寸，output[0]:宽度，output[1]:高度
     *
     * @param word     字符
     * @param vertical 是否竖排
     * @param paint    画笔实例
     */
    public static float[] getPaintMeasureFontSize(char word, boolean vertical, Paint paint) {
        // Returns {width, height}; a null paint is replaced with a default Paint, so the result
        // never depends on a caller-supplied null.
        float[] output = new float[2];
        if (paint == null) paint = new Paint();
        float fontWidth = 0, fontHeight = 0;
        // Vertical text stacks characters, so the font spacing becomes the width and the
        // character's advance becomes the height, the reverse of the horizontal case.
        if (vertical) {
            fontWidth = paint.getFontSpacing();
            fontHeight = paint.measureText(String.valueOf(word));
        } else {
            fontWidth = paint.measureText(String.valueOf(word));
            fontHeight = paint.getFontSpacing();
        }
        output[0] = fontWidth;
        output[1] = fontHeight;
        return output;
    }

    /**
     * 获取文字测量的文字尺寸，output[0]:宽度，output[1]:高度
     *
     * @param word     字符
     * @param vertical 是否竖排
     * @param paint    画笔实例
     */
    public static float[] getPaintMeasureTextSize(String word, boolean vertical, Paint paint) {
        float[] output = new float[2];
        if (paint == null) paint = new Paint();
        // Any non-zero skew counts as italic, whether positive or negative.
        boolean italic = paint.getTextSkewX() != 0; // 是否斜体
        if (vertical) {
            // In vertical mode each character sits on its own line: the column width is the font
            // spacing times the character count and the height is the widest single character.
            char[] chars = word.toCharArray();
            float maxWidth = 0;
            for (char c : chars)
                maxWidth = Math.max(paint.measureText(String.valueOf(c)), maxWidth);
            output[0] = paint.getFontSpacing() * word.toCharArray().length;
            output[1] = maxWidth;
            // The slant adds maxWidth times tan of the absolute skew, e.g. maxWidth 20 and skew
            // -0.25 add about 20 × 0.255 ≈ 5.1.
            if (italic)
                output[1] += maxWidth * Math.tan(Math.abs(paint.getTextSkewX()));
        } else {
            // Horizontal width is the measured advance of the whole string, and height is one line
            // of font spacing; for an italic string the width then grows by that height times tan
            // of the absolute skew.
            output[0] = paint.measureText(word);
            output[1] = paint.getFontSpacing();
            if (italic)
                output[0] += output[1] * Math.tan(Math.abs(paint.getTextSkewX()));
        }
        return output;
    }

    /**
     * 获取打印机默认分辨率
     *
     * @return 返回分辨率
     */
    public static PrinterDPI getPrinterDefaultDpi(String printerName, boolean isColorPrinter) {
        // Names that are null, empty or not new-protocol keep the 203 default.
        PrinterDPI dpi = PrinterDPI.DPI_203;
        if (printerName != null && !printerName.isEmpty()) {
            boolean isTm30 = IsNewProtocolPrinter(printerName);
            // New-protocol models start at 300, and the prefix checks below override that for a
            // few of them.
            if (isTm30) {
                dpi = PrinterDPI.DPI_300;
                printerName = printerName.toLowerCase(Locale.US);
                // Example: "C18-X" gives DPI_180, "P31" gives DPI_288 and "ds60" keeps DPI_300.
                if (printerName.startsWith(C18_PRINTER) || printerName.startsWith(P20_PRINTER))
                    dpi = PrinterDPI.DPI_180;   // C18 & p20打印机的默认打印精度是180，其他新协议打印机的默认打印精度是300
                if (printerName.startsWith(P31_PRINTER))
                    dpi = PrinterDPI.DPI_288;
                // isColorPrinter only matters here; for every other model it is ignored.
                if (printerName.startsWith(CS18_PRINTER))
                    dpi = isColorPrinter ? PrinterDPI.DPI_300 : PrinterDPI.DPI_180;
            }
        }
        return dpi;
    }

    /**
     * 创建数据数组
     *
     * @param printerHelper 打印机操作管理实例
     * @param labelParam    标签参数实例
     * @return 返回ArrayList合集
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> CreateDotArray(ixvodorPrinterOperateHelper printerHelper,
                                                                 ixvodorPrinterLabelParamHelper labelParam) {
        ArrayList<ixvodorPrinterByteArrayHelper> output;
        // getPrinterName must not return null, because it is lowercased without a check.
        String printerName = printerHelper.getPrinterName().toLowerCase(Locale.US);
        // 根据模板分辨率和打印机的纵/横打印精度分别获取宽和高的缩放系数
        String strParams = labelParam.getHorizontalDPI().toString().substring(4);
        if (strParams.contains("_"))
            strParams = strParams.split("_", 2)[0];
        float ph = Float.parseFloat(strParams);
        // Horizontal and vertical scales are computed separately, so a printer whose two DPI
        // values differ gets a different factor on each axis.
        float horizontalDPI = getDpiScale(printerHelper.getPrinterHorizontalDPI(), ph);
        strParams = labelParam.getVerticalDPI().toString().substring(4);
        if (strParams.contains("_"))
            strParams = strParams.split("_", 2)[0];
        float pv = Float.parseFloat(strParams);
        float verticalDPI = getDpiScale(printerHelper.getPrinterVerticalDPI(), pv);
        // A protocol version of 1.3 or higher ignores the model name entirely and is the only path
        // that uses printerWidth, maxPrintRows, exchangeHL and printPosition.
        if (protocolVersion >= 1.3f) {
            // 新协议打印接口
            SoftReference<CreateNewProtocolArray> sfBuildArrayForTm30 = new SoftReference<>(new CreateNewProtocolArray());
            CreateNewProtocolArray buildArrayForTm30 = sfBuildArrayForTm30.get();
            output = buildArrayForTm30.getDotArrayFromPixelsForNewProtocol(labelParam,
                    labelParam.getLabelWidth(), labelParam.getLabelHeight(), printerHelper.getPrintDirect(),
                    horizontalDPI, verticalDPI, printerWidth, maxPrintRows, exchangeHL, printPosition);
        } else {
            // Below 1.3 the model is chosen by prefix, and the first match wins; each builder is
            // created new on every call.
            if (printerName.startsWith(P70_PRINTER)) {
                if (printerName.startsWith(P70S_PRINTER)) {
                    // P70S打印机
                    SoftReference<CreateP70SDotArray> sfBuildArrayForP70S = new SoftReference<>(new CreateP70SDotArray());
                    CreateP70SDotArray buildArrayForP70S = sfBuildArrayForP70S.get();
                    // The trailing integer is 160 when the printer's horizontal DPI is DPI_300 or
                    // DPI_300_FontArea and 108 otherwise; several branches below follow the same
                    // 300-dpi pattern with their own pair of numbers.
                    output = buildArrayForP70S.getDotArrayFromPixelsForP70S(labelParam,
                            labelParam.getLabelWidth(), labelParam.getLabelHeight(), printerHelper.getPrintDirect(), horizontalDPI, verticalDPI,
                            printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300 || printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300_FontArea ? 160 : 108);
                } else {
                    // P70打印机
                    SoftReference<CreateP70DotArray> sfBuildArrayForP70 = new SoftReference<>(new CreateP70DotArray());
                    CreateP70DotArray buildArrayForP70 = sfBuildArrayForP70.get();
                    // Only the P70 builder and the common builder below read the helper's DDF gap.
                    output = buildArrayForP70.getXmlDataArrayFromParamsForP70(labelParam,
                            labelParam.getLabelWidth(), labelParam.getLabelHeight(), printerHelper.getPrintDirect(), horizontalDPI, verticalDPI,
                            printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300 || printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300_FontArea ? 160 : 108,
                            printerHelper.getDdfGap());
                }
            } else if (printerName.startsWith(C18_PRINTER)) {
                // C18打印机
                SoftReference<CreateC18DotArray> sfBuildArrayForC18 = new SoftReference<>(new CreateC18DotArray());
                CreateC18DotArray buildArrayForC18 = sfBuildArrayForC18.get();
                output = buildArrayForC18.getDotArrayFromPixelsForC18(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(), printerHelper.getPrintDirect(), horizontalDPI, verticalDPI, 16);
            } else if (printerName.startsWith(CS18_PRINTER)) {
                // CS18打印机
                SoftReference<CreateCS18DotArray> sfBuildArrayForCS18 = new SoftReference<>(new CreateCS18DotArray());
                CreateCS18DotArray buildArrayForCS18 = sfBuildArrayForCS18.get();
                output = buildArrayForCS18.getDotArrayFromPixelsForCS18(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(), printerHelper.getPrintDirect(), horizontalDPI, verticalDPI, 16);
            } else if (printerName.startsWith(PT_PRINTER) || printerName.startsWith(PT_PRINTER_NEWNAME_1) || printerName.startsWith(PT_PRINTER_NEWNAME_2)) {
                // PT/DS60/ML60打印机
                SoftReference<CreatePTDotArray> sfBuildArrayForPT = new SoftReference<>(new CreatePTDotArray());
                CreatePTDotArray buildArrayForPT = sfBuildArrayForPT.get();
                // Here the pair is 120 for 300-dpi printers and 80 otherwise.
                output = buildArrayForPT.getDotArrayFromPixelsForTP60(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(), printerHelper.getPrintDirect(), horizontalDPI, verticalDPI,
                        printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300 || printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300_FontArea ? 120 : 80);
            } else if (printerName.startsWith(WD_PRINTER) || printerName.startsWith(WD_PRINTER_RENAME) || printerName.startsWith(WD_PRINTER_OLDNAME)
                    || printerName.startsWith(WD_PRINTER_NEWNAME_1) || printerName.startsWith(WD_PRINTER_NEWNAME_2)) {
                // WD/DS51/WB51/HS50/DS50打印机
                SoftReference<CreateWDDotArray> sfBuildArrayForTP50W = new SoftReference<>(new CreateWDDotArray());
                CreateWDDotArray buildArrayForWD = sfBuildArrayForTP50W.get();
                output = buildArrayForWD.getDotArrayFromPixelsForWD(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(), printerHelper.getPrintDirect(), horizontalDPI, verticalDPI,
                        printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300 || printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300_FontArea ? 80 : 56);
            } else if (printerName.startsWith(P51_PRINTER)) {
                // P51打印机
                SoftReference<CreateP51DotArray> sfBuildArrayForP51 = new SoftReference<>(new CreateP51DotArray());
                CreateP51DotArray buildArrayForP51 = sfBuildArrayForP51.get();
                // P51, CP50, H51, P31, P20, S1, C18 and CS18 pass one fixed integer whatever the
                // printer's DPI.
                output = buildArrayForP51.getDotArrayFromPixelsForP51(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(), printerHelper.getPrintDirect(),
                        horizontalDPI, verticalDPI, 72);
            } else if (printerName.startsWith(D50_PRINTER)) {
                // D50打印机
                SoftReference<CreateD50DotArray> sfBuildArrayForD50 = new SoftReference<>(new CreateD50DotArray());
                CreateD50DotArray buildArrayForD50 = sfBuildArrayForD50.get();
                output = buildArrayForD50.getDotArrayFromPixelsForD50(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(), printerHelper.getPrintDirect(), horizontalDPI, verticalDPI,
                        printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300 || printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300_FontArea ? 72 : 48);
            } else if (printerName.startsWith(CP50_PRINTER)) {
                // CP50打印机
                SoftReference<CreateCP50DotArray> sfBuildArrayForCP50 = new SoftReference<>(new CreateCP50DotArray());
                CreateCP50DotArray buildArrayForCP50 = sfBuildArrayForCP50.get();
                output = buildArrayForCP50.getDotArrayFromPixelsForCP50(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(), printerHelper.getPrintDirect(), horizontalDPI, verticalDPI, 84);
            } else if (printerName.startsWith(H51_PRINTER)) {
                // H51打印机
                SoftReference<CreateH51DotArray> sfBuildArrayForH51 = new SoftReference<>(new CreateH51DotArray());
                CreateH51DotArray buildArrayForH51 = sfBuildArrayForH51.get();
                output = buildArrayForH51.getDotArrayFromPixelsForH51(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(), printerHelper.getPrintDirect(),
                        horizontalDPI, verticalDPI, 72);
            } else if (printerName.startsWith(P31_PRINTER)) {
                // P31打印机
                SoftReference<CreateP31DotArray> sfBuildArrayForP31 = new SoftReference<>(new CreateP31DotArray());
                CreateP31DotArray buildArrayForP31 = sfBuildArrayForP31.get();
                output = buildArrayForP31.getDotArrayFromPixelsForP31(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(),
                        printerHelper.getPrintDirect(), horizontalDPI, verticalDPI, 36);
            } else if (printerName.startsWith(P20_PRINTER)) {
                // P20打印机
                SoftReference<CreateP20DotArray> sfBuildArrayForP20 = new SoftReference<>(new CreateP20DotArray());
                CreateP20DotArray buildArrayForP20 = sfBuildArrayForP20.get();
                output = buildArrayForP20.getDotArrayFromPixelsForP20(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(),
                        printerHelper.getPrintDirect(), horizontalDPI, verticalDPI, 16);
            } else if (printerName.startsWith(S1_PRINTER) || printerName.startsWith(CSMAX_S1_PRINTER)) {
                // S1打印机
                SoftReference<CreateS1DotArray> sfBuildArrayForS1 = new SoftReference<>(new CreateS1DotArray());
                CreateS1DotArray buildArrayForS1 = sfBuildArrayForS1.get();
                output = buildArrayForS1.getDotArrayFromPixelsForS1(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(),
                        printerHelper.getPrintDirect(), horizontalDPI, verticalDPI, 228);
            } else if (printerName.startsWith(M1_PRINTER)) {
                // M1打印机
                SoftReference<CreateM1DotArray> sfBuildArrayForM1 = new SoftReference<>(new CreateM1DotArray());
                CreateM1DotArray buildArrayForM1 = sfBuildArrayForM1.get();
                output = buildArrayForM1.getDotArrayFromPixelsForM1(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(),
                        printerHelper.getPrintDirect(), horizontalDPI, verticalDPI,
                        printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300 || printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300_FontArea ? 18 : 12);
            } else if (printerName.startsWith(L1_PRINTER)) {
                // L1打印机
                SoftReference<CreateL1DotArray> sfBuildArrayForL1 = new SoftReference<>(new CreateL1DotArray());
                CreateL1DotArray buildArrayForL1 = sfBuildArrayForL1.get();
                output = buildArrayForL1.getDotArrayFromPixelsForL1(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(),
                        printerHelper.getPrintDirect(), horizontalDPI, verticalDPI,
                        printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300 || printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300_FontArea ? 18 : 12);
            } else if (printerName.startsWith(I70_PRINTER)) {
                // i70打印机
                SoftReference<CreateI70DotArray> sfBuildArrayForI70 = new SoftReference<>(new CreateI70DotArray());
                CreateI70DotArray buildArrayForI70 = sfBuildArrayForI70.get();
                // For i70 the 300-dpi value is 156 and the other value 312, so the larger number
                // goes with the lower DPI here, unlike the other DPI-dependent branches.
                output = buildArrayForI70.getDotArrayFromPixelsForI70(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(),
                        printerHelper.getPrintDirect(), horizontalDPI, verticalDPI,
                        printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300 || printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300_FontArea ? 156 : 312);
            } else {
                // Fallback for every name no branch above matched, including p30, p50, p1200, h50
                // and names outside the model list.
                SoftReference<CreateCommonDotArray> sfBuildArrayForCommon = new SoftReference<>(new CreateCommonDotArray());
                CreateCommonDotArray buildArrayForCommon = sfBuildArrayForCommon.get();
                // The final flag is true only when the model is not a p30 and getDdfGap() is at
                // least 0; e.g. a "p50" with gap 0 passes true, while any "p30" passes false.
                output = buildArrayForCommon.getDotArrayFromPixelsForCommon(labelParam,
                        labelParam.getLabelWidth(), labelParam.getLabelHeight(),
                        printerHelper.getPrintDirect(), horizontalDPI, verticalDPI,
                        printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300 || printerHelper.getPrinterHorizontalDPI() == PrinterDPI.DPI_300_FontArea ? 72 : 48,
                        !printerName.toLowerCase(Locale.US).startsWith(P30_PRINTER) && printerHelper.getDdfGap() >= 0);
            }
        }
        // Asks the VM to collect garbage before returning; the VM is free to ignore the request.
        System.gc();
        return output;
    }

    /**
     * 操作打印机固件升级
     *
     * @param printerHelper      打印机操作管理类实例
     * @param firmwareData       固件数据
     * @param updateInterface    固件升级进度回调接口
     * @param ignoreCheckPrinter 是否忽略机型检查
     */
    public void OperatePrinterFirmware(ixvodorPrinterOperateHelper printerHelper, byte[] firmwareData,
                                       ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface updateInterface, boolean ignoreCheckPrinter) {
        // Upgrades only start for new-protocol models unless ignoreCheckPrinter is set. 4096 is
        // passed through to ixvodorPrinterUpdateFirmware unchanged.
        if (ignoreCheckPrinter || IsNewProtocolPrinter(printerHelper.getPrinterName().toLowerCase(Locale.US))) {
            // ixvodorPrinterUpdateFirmware is a Thread, so the upgrade runs off the caller's
            // thread and this method returns without waiting.
            Thread thread = new ixvodorPrinterUpdateFirmware(printerHelper, firmwareData, updateInterface,
                    4096, ignoreCheckPrinter);
            thread.start();
            Thread finalThread = thread;
            // The watcher thread waits for the upgrade thread to end, so the helper's flags are
            // cleared only after the upgrade finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the join is interrupted, the exception is printed and the flags below
                        // are still cleared, possibly before the upgrade has ended.
                        finalThread.join();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both outcomes leave updatingFirmware and pausedCheckConnection false: here
                    // after the upgrade ends, and in the else branch at once.
                    printerHelper.setUpdatingFirmware(false);
                    printerHelper.setPausedCheckConnection(false);
                    System.out.println("======>升级固件结束...");
                }
            }).start();
        } else {
            // When the model is rejected, no thread is created and the flags are reset straight
            // away.
            printerHelper.setUpdatingFirmware(false);
            printerHelper.setPausedCheckConnection(false);
            System.out.println("升级打印机固件失败，此机型不支持固件升级！");
        }
    }

    /**
     * 创建一个线程任务并返回其对象实例
     *
     * @param printerHelper 打印机操作管理类实例
     * @return 返回Runnable实例
     */
    public Runnable OperatePrinterRunnable(ixvodorPrinterOperateHelper printerHelper) {
        // The same null rule as in CreateDotArray applies: getPrinterName must return a non-null
        // name.
        String printerName = printerHelper.getPrinterName().toLowerCase(Locale.US);
        Runnable runnable;
        // Same routing rule as CreateDotArray. A protocol version of 1.3 or higher sends every
        // printer to PrintTask4, whatever its name.
        if (protocolVersion >= 1.3f) {
            // 新协议打印接口
            SoftReference<PrintTask4> sf = new SoftReference<>(new PrintTask4(printerHelper));
            // The returned Runnable is not started here; the caller must run it, and it should be
            // run after CreateDotArray with the same protocolVersion so that data and task come
            // from the same routing.
            runnable = sf.get();
        } else {
            if (printerName.startsWith(P70_PRINTER)) {
                // A name starting with "p70s" gets PrintJob, and any other "p70" name gets
                // PrintThread4.
                if (printerName.startsWith(P70S_PRINTER)) {
                    // P70S打印机
                    SoftReference<PrintJob> sf = new SoftReference<>(new PrintJob(printerHelper));
                    runnable = sf.get();
                } else {
                    // P70打印机
                    SoftReference<PrintThread4> sf = new SoftReference<>(new PrintThread4(printerHelper));
                    runnable = sf.get();
                }
            } else if (printerName.startsWith(CS18_PRINTER)) {
                // CS18打印机
                SoftReference<PrintThread2> sf = new SoftReference<>(new PrintThread2(printerHelper));
                // "cs18" does not start with "c18", so testing CS18 before C18 here and after it
                // in CreateDotArray leads to the same choice.
                runnable = sf.get();
            } else if (printerName.startsWith(C18_PRINTER)) {
                // C18打印机
                SoftReference<PrintThread> sf = new SoftReference<>(new PrintThread(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(PT_PRINTER) || printerName.startsWith(PT_PRINTER_NEWNAME_1) || printerName.startsWith(PT_PRINTER_NEWNAME_2)) {
                // PT/DS60/ML60打印机
                SoftReference<PrintThread5> sf = new SoftReference<>(new PrintThread5(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(WD_PRINTER) || printerName.startsWith(WD_PRINTER_RENAME) || printerName.startsWith(WD_PRINTER_OLDNAME)
                    || printerName.startsWith(WD_PRINTER_NEWNAME_1) || printerName.startsWith(WD_PRINTER_NEWNAME_2)) {
                // WD/DS51/WB51/HS50/DS50打印机
                SoftReference<PrintJobThread7> sf = new SoftReference<>(new PrintJobThread7(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(P51_PRINTER)) {
                // P51打印机
                SoftReference<PrintJobThread5> sf = new SoftReference<>(new PrintJobThread5(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(D50_PRINTER)) {
                // D50打印机
                SoftReference<PrintJobThread2> sf = new SoftReference<>(new PrintJobThread2(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(CP50_PRINTER)) {
                // CP50打印机
                SoftReference<PrintJobThread> sf = new SoftReference<>(new PrintJobThread(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(P31_PRINTER)) {
                // P31打印机
                SoftReference<PrintJobThread4> sf = new SoftReference<>(new PrintJobThread4(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(H51_PRINTER)) {
                // H51打印机
                SoftReference<PrintTask> sf = new SoftReference<>(new PrintTask(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(P20_PRINTER)) {
                // P20打印机
                SoftReference<PrintThread3> sf = new SoftReference<>(new PrintThread3(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(S1_PRINTER) || printerName.startsWith(CSMAX_S1_PRINTER)) {
                // S1打印机
                SoftReference<PrintJobThread6> sf = new SoftReference<>(new PrintJobThread6(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(M1_PRINTER)) {
                // M1打印机
                SoftReference<M1PrintRunnable> sf = new SoftReference<>(new M1PrintRunnable(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(L1_PRINTER)) {
                // L1打印机
                SoftReference<PrintJobThread3> sf = new SoftReference<>(new PrintJobThread3(printerHelper));
                runnable = sf.get();
            } else if (printerName.startsWith(I70_PRINTER)) {
                // i70打印机
                SoftReference<PrintTask2> sf = new SoftReference<>(new PrintTask2(printerHelper));
                runnable = sf.get();
            } else {
                // Fallback task for p30, p50, p1200, h50 and any name that matched no branch
                // above.
                SoftReference<PrintJobTask> sf = new SoftReference<>(new PrintJobTask(printerHelper));
                runnable = sf.get();
            }
        }
        return runnable;
    }

    /**
     * 获取指定机型的切纸方式
     *
     * @param printerName 机型/名称
     * @return 返回CutterMethod切纸方式
     */
    public ixvodorPrinterOperateAPI.PrinterCutterMethod getPrinterCutterMethod(String printerName) {
        // A null or empty name, or any model not listed below, gets none.
        ixvodorPrinterOperateAPI.PrinterCutterMethod cutterMethod = ixvodorPrinterOperateAPI.PrinterCutterMethod.none;
        if (printerName != null && !printerName.isEmpty()) {
            printerName = printerName.toLowerCase(Locale.US);
            // Prefix "p70" also matches p70s names, so both get the electric cutter; cs18 does not
            // start with "c18" and falls through to none.
            if (printerName.startsWith(P70_PRINTER) || printerName.startsWith(C18_PRINTER) ||
                    printerName.startsWith(D50_PRINTER) || printerName.startsWith(I70_PRINTER))
                cutterMethod = ixvodorPrinterOperateAPI.PrinterCutterMethod.electric;
            else if (printerName.startsWith(P50_PRINTER) || printerName.startsWith(H50_PRINTER) ||
                    printerName.startsWith(P51_PRINTER) || printerName.startsWith(H51_PRINTER))
                cutterMethod = ixvodorPrinterOperateAPI.PrinterCutterMethod.manual;   // 手动切刀
        }
        return cutterMethod;
    }

    /**
     * 获取指定机型切纸类型
     *
     * @param printerName 机型/名称
     * @return 返回CutterType切纸动作类型
     */
    public ixvodorPrinterOperateAPI.PrinterCutterType[] getPrinterCutterType(String printerName) {
        // Every model starts with tear-off as its only option, and models whose method is none
        // keep just that.
        ixvodorPrinterOperateAPI.PrinterCutterType[] cutterTypes = new ixvodorPrinterOperateAPI.PrinterCutterType[]{ixvodorPrinterOperateAPI.PrinterCutterType.EventOverToTearPaper};
        // printerName must be non-null here, because it is lowercased before any check.
        printerName = printerName.toLowerCase(Locale.US);
        // Manual-cutter models (p50, h50, p51, h51) get tear-off plus cut-paper.
        if (getPrinterCutterMethod(printerName) == ixvodorPrinterOperateAPI.PrinterCutterMethod.manual)
            cutterTypes = new ixvodorPrinterOperateAPI.PrinterCutterType[]{ixvodorPrinterOperateAPI.PrinterCutterType.EventOverToTearPaper, ixvodorPrinterOperateAPI.PrinterCutterType.EventOverToCutPaper};
        if (getPrinterCutterMethod(printerName) == ixvodorPrinterOperateAPI.PrinterCutterMethod.electric) {
            // Each electric model replaces the default list outright, e.g. a "D50" name yields
            // cut-paper, page-over auto-cut and event-over auto-cut, with no tear-off option.
            if (printerName.startsWith(P70_PRINTER))
                cutterTypes = new ixvodorPrinterOperateAPI.PrinterCutterType[]{ixvodorPrinterOperateAPI.PrinterCutterType.EventOverToTearPaper, ixvodorPrinterOperateAPI.PrinterCutterType.EventOverToCutPaper, ixvodorPrinterOperateAPI.PrinterCutterType.EventOverAutoCutPaper};
            if (printerName.startsWith(D50_PRINTER))
                cutterTypes = new ixvodorPrinterOperateAPI.PrinterCutterType[]{ixvodorPrinterOperateAPI.PrinterCutterType.EventOverToCutPaper, ixvodorPrinterOperateAPI.PrinterCutterType.PageOverAutoCutPaper, ixvodorPrinterOperateAPI.PrinterCutterType.EventOverAutoCutPaper};
            if (printerName.startsWith(I70_PRINTER))
                cutterTypes = new ixvodorPrinterOperateAPI.PrinterCutterType[]{ixvodorPrinterOperateAPI.PrinterCutterType.PageOverAutoCutPaper, ixvodorPrinterOperateAPI.PrinterCutterType.EventOverAutoCutPaper};
            // C18 and i70 share the same two auto-cut options and, like D50, offer no tear-off.
            if (printerName.startsWith(C18_PRINTER))
                cutterTypes = new ixvodorPrinterOperateAPI.PrinterCutterType[]{ixvodorPrinterOperateAPI.PrinterCutterType.PageOverAutoCutPaper, ixvodorPrinterOperateAPI.PrinterCutterType.EventOverAutoCutPaper};
        }
        return cutterTypes;
    }

    /**
     * 获取保存打印图片的根目录路径
     *
     * @return 返回目录路径
     */
    public String getSaveDebugImagePath() {
        // Never null, because setSaveDebugImagePath turns null into an empty string and the field
        // starts empty.
        return saveDebugImagePath;
    }

    /**
     * 恢复所有打印机参数
     */
    public void restoreAllPrinterParams() {
        // Puts the five protocol settings back to their initial values; saveDebugImagePath is left
        // as it is.
        printPosition = MkdPrintPosition.PrintPositionCenter;
        protocolVersion = 1.0f;
        exchangeHL = true;
        printerWidth = 72;
        maxPrintRows = 56;
    }

    /**
     * 保存打印图片
     *
     * @param image        图片实例
     * @param savePathName 保存路径/图片名称
     */
    public void saveDebugImage(Bitmap image, String savePathName) {
        try {
            // An empty root path, the default, turns saving off entirely, so nothing is written
            // until setSaveDebugImagePath sets a directory.
            String path = getSaveDebugImagePath();
            if (!TextUtils.isEmpty(path)) {
                // The saved file is <root>/ixvodorPrinterDebug/<epoch
                // millis>_debug_<savePathName>.png. The timestamp keeps repeated saves with the
                // same name from overwriting each other.
                path = path + "/ixvodorPrinterDebug/" + (new Date().getTime()) + "_debug_" + savePathName + ".png";
                File savePic = new File(path);
                // The image is written only if the debug folder already exists or mkdirs succeeds;
                // if mkdirs fails, nothing is saved and nothing is logged.
                if (savePic.getParentFile() != null) {
                    if (savePic.getParentFile().exists())
                        ixvodorPrinterBitmapHelper.savePic(image, savePic.getPath());
                    else {
                        if (savePic.getParentFile().mkdirs())
                            ixvodorPrinterBitmapHelper.savePic(image, savePic.getPath());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from building the path or saving the bitmap is only printed, so
            // callers never see a failed save.
            System.out.println("保存打印图片失败，原因：" + e.getMessage());
        }
    }

    /**
     * 设置新协议高/低电平方式是否互转
     *
     * @param exchange 是否互转
     */
    public void setExchangeHL(boolean exchange) {
        // Read by CreateDotArray only when protocolVersion is 1.3 or higher.
        exchangeHL = exchange;
    }

    /**
     * 设置新协议的最大打印行数
     *
     * @param maxPrintRows 最大行数
     */
    public void setMaxPrintRows(int maxPrintRows) {
        // Not checked for range, and like the other protocol setters it only affects the
        // new-protocol path in CreateDotArray.
        this.maxPrintRows = maxPrintRows;
    }

    /**
     * 设置新协议打印位置
     *
     * @param position 打印位置
     */
    public void setPrintPosition(MkdPrintPosition position) {
        // Passed unchanged to the new-protocol builder; getValue gives 0, 1 or 2 for left, center
        // or right.
        this.printPosition = position;
    }

    /**
     * 设置新协议打印宽度
     *
     * @param printerWidth 打印宽度
     */
    public void setPrinterWidth(int printerWidth) {
        // Not checked for range; restoreAllPrinterParams sets it back to 72.
        this.printerWidth = printerWidth;
    }

    /**
     * 设置新协议版本号
     *
     * @param protocolVersion 版本号
     */
    public void setProtocolVersion(float protocolVersion) {
        // Picks the routing in CreateDotArray and OperatePrinterRunnable: 1.2f keeps the per-model
        // classes, while 1.3f or more sends every printer to the new-protocol builder and
        // PrintTask4.
        this.protocolVersion = protocolVersion;
    }

    /**
     * 设置保存打印图片的根目录路径（目录路径确保存在）
     *
     * @param saveDebugImagePath 目录路径
     */
    public void setSaveDebugImagePath(String saveDebugImagePath) {
        // Null is stored as an empty string, which saveDebugImage treats as saving turned off.
        this.saveDebugImagePath = saveDebugImagePath == null ? "" : saveDebugImagePath;
    }

    /**
     * 新协议打印定位参数枚举实例
     */
    public enum MkdPrintPosition {
        /**
         * The int values 0, 1 and 2 come from these constructor arguments, not from ordinal(), so
         * reordering the constants does not change them.
         */
        PrintPositionLeft(0),
        PrintPositionCenter(1),
        PrintPositionRight(2);

        /**
         * Fixed when each constant is created and never changed afterward.
         */
        private final int value;

        MkdPrintPosition(int value) {
            this.value = value;
        }

        /**
         * 获取枚举值对应的直接内容
         *
         * @return 返回int值
         */
        public int getValue() {
            // Returns the number given to the constructor: 0 for left, 1 for center, 2 for right.
            return value;
        }
    }

    /*
     * 内部属性
     */
    // 新协议定位参数
    private MkdPrintPosition printPosition = MkdPrintPosition.PrintPositionCenter;
    // 新协议版本号
    private float protocolVersion = 1.0f;
    // 新协议高/低电平方式是否互转
    private boolean exchangeHL = true;
    // 新协议打印宽度
    private int printerWidth = 72;
    // 新协议最大打印行数
    private int maxPrintRows = 56;
    // 打印调试图片的保存路径
    private String saveDebugImagePath = "";

}
