/*
 * Maps a printer DPI reported by the ixvodor API to a PrintHeadWidth.
 */
package app.printer.label;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

public class PrinterDpiMapper {
    /**
     * Each FontArea variant maps like its base DPI; for example, DPI_300 and DPI_300_FontArea both
     * give Dots12 (11.81). Any DPI not listed here, including null, falls back to Dots8, the same
     * as DPI_203.
     */
    public static PrintHeadWidth toPrinterModelWidth(ixvodorPrinterOperateAPI.PrinterDPI dpi) {
        if (dpi == ixvodorPrinterOperateAPI.PrinterDPI.DPI_180) {
            return PrintHeadWidth.Dots7;
        }
        if (dpi == ixvodorPrinterOperateAPI.PrinterDPI.DPI_203) {
            return PrintHeadWidth.Dots8;
        }
        if (dpi == ixvodorPrinterOperateAPI.PrinterDPI.DPI_203_FontArea) {
            return PrintHeadWidth.Dots8;
        }
        if (dpi == ixvodorPrinterOperateAPI.PrinterDPI.DPI_288) {
            return PrintHeadWidth.Dots11;
        }
        if (dpi == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300) {
            return PrintHeadWidth.Dots12;
        }
        if (dpi == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea) {
            return PrintHeadWidth.Dots12;
        }
        if (dpi == ixvodorPrinterOperateAPI.PrinterDPI.DPI_600) {
            return PrintHeadWidth.Dots24;
        }
        return PrintHeadWidth.Dots8;
    }
}
