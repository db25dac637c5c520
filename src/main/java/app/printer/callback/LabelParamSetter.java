/*
 * Supplies the printer API with the parameters of one label each time it calls back, taking the
 * head of a queue that holds LabelData or Bitmap entries. A LabelData entry is rendered to a
 * bitmap at the print head width, and its cut type, gap, clearance type and RFID data are also
 * pushed to the printer. A Bitmap entry is printed as it is at 203 DPI. Either way the bitmap
 * becomes a single image block covering the whole label, and the entry is then removed so the next
 * callback handles the next label. An empty queue or a failed render reports createLabelError
 * instead.
 */
package app.printer.callback;

import android.graphics.Bitmap;

import app.image.BitmapRenderer;
import app.log.Logger2;
import app.printer.label.ErrorCode;
import app.printer.label.LabelType;
import app.printer.label.PrintHeadWidth;
import app.printer.label.PrintOption;
import app.printer.label.PrinterDpiMapper;
import app.label.element.LabelData;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

import java.util.List;

/**
 * 设置标签的参数
 */
public final class LabelParamSetter implements ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface {

    private final ixvodorPrinterOperateAPI printer;
    /**
     * Mutable queue passed in by the caller; each successful callback removes its head, so the
     * caller's list shrinks as labels are sent.
     */
    private final List<Object> labels;
    /**
     * May be null; every error report checks for that first.
     */
    private final OperationCallback callback;

    public LabelParamSetter(ixvodorPrinterOperateAPI printer, List<Object> labels, OperationCallback callback) {
        this.printer = printer;
        this.callback = callback;
        this.labels = labels;
    }

    /**
     * Called by the printer API with a helper to fill in; index only appears in the failure log
     * message, and on failure paramHelper is left untouched.
     */
    @Override
    public void SetLabelParamThread(ixvodorPrinterLabelParamHelper paramHelper, int index) {
        Bitmap myBitmap = null;
        // An empty queue means there is no label left for this call, so it fails with
        // createLabelError.
        if (labels.size() <= 0) {
            String msg = "回调===============>" + index;
            System.out.println(msg);
            Logger2.log(msg);
            if (callback != null) {
                callback.onError(ErrorCode.createLabelError);
            }
            return;
        }
        boolean isPic = false;
        if (labels.get(0) instanceof LabelData) {
            LabelData labelData = (LabelData) labels.get(0);
            // The head width in mm sets both the render width and the gap scaling below.
            PrintHeadWidth printHeadWidth = PrinterDpiMapper.toPrinterModelWidth(printer.getPrinterHorizontalDPI());

            myBitmap = BitmapRenderer.renderPage(labelData, printHeadWidth.getWidthMm(), false, false);
            // Default leaves the printer's cut type as it is; any other option sends its numeric
            // value.
            if (labelData.printOption != PrintOption.Default) {
                printer.setLabelCutType(labelData.printOption.getValue());
            }
            float ddfGap = labelData.ddfGap;
            // A negative gap skips the call; otherwise the gap is multiplied by the head width in
            // mm and truncated, e.g. 0.5 with a 48 mm head gives 24.
            if (ddfGap >= 0) {
                printer.setDdfGap((int) (ddfGap * printHeadWidth.getWidthMm()));
            }

            //设置间隙标签/黑标类型
            ixvodorPrinterOperateAPI.LabelClearanceType labelClearanceType = ixvodorPrinterOperateAPI.LabelClearanceType.none;
            // Starts as none and stays none for defualt or any type not matched below; the result
            // is sent to the printer on every LabelData call.
            if (labelData.labelType != LabelType.defualt) {
                if (labelData.labelType == LabelType.blackMarkLabel) {
                    labelClearanceType = ixvodorPrinterOperateAPI.LabelClearanceType.blackmark;
                } else if (labelData.labelType == LabelType.ddfLabel) {
                    labelClearanceType = ixvodorPrinterOperateAPI.LabelClearanceType.ddf;
                } else if (labelData.labelType == LabelType.spaceLabel) {
                    labelClearanceType = ixvodorPrinterOperateAPI.LabelClearanceType.translucent;
                } else if (labelData.labelType == LabelType.transparentLabel) {
                    labelClearanceType = ixvodorPrinterOperateAPI.LabelClearanceType.transparent;
                }
            }
            printer.setLabelClearanceType(labelClearanceType);

            // RFID fields are set only for a non-null, non-empty string, so labels without RFID
            // leave them unset.
            if (labelData.rfidString != null && !"".equals(labelData.rfidString)) {
                paramHelper.setRfidString(labelData.rfidString);
                paramHelper.setRFIDStorageLocation(labelData.rfidStorageLocation);
                paramHelper.setRFIDStorageByteType(labelData.rfidStorageByteType);
            }
        } else if (labels.get(0) instanceof Bitmap) {
            myBitmap = (Bitmap) labels.get(0);
            // Selects the fixed 203 DPI branch below.
            isPic = true;
        }

        // Reached when rendering returns null or the head entry is neither type; that entry is not
        // removed, so it stays at the head.
        if (myBitmap == null) {
            String msg = "回调===============>" + index;
            System.out.println(msg);
            Logger2.log(msg);
            if (callback != null) {
                callback.onError(ErrorCode.createLabelError);
            }
            return;
        }

        // One image block at the origin, sized to the bitmap's own pixels, makes up the whole
        // label.
        ixvodorPrinterBlockParamHelper blockParamHelper = new ixvodorPrinterBlockParamHelper();
        // 标签原点
        blockParamHelper.setLeft(0);
        blockParamHelper.setTop(0);
        // 打印内容宽度，图片对象的宽度
        blockParamHelper.setWidth(myBitmap.getWidth());
        // 打印内容高度，图片对象的高度
        blockParamHelper.setHeight(myBitmap.getHeight());
        // 图片旋转角度
        blockParamHelper.setRotation(0);
        blockParamHelper.setBitmap(myBitmap);
        blockParamHelper.setViewType(ixvodorPrinterBlockParamHelper.ViewTypeEnum.image);
        paramHelper.setBlockParam(blockParamHelper);

        if (isPic) {
            // 直接打印图片时固定使用203 DPI
            paramHelper.setHorizontalDPI(ixvodorPrinterOperateAPI.PrinterDPI.DPI_203);
            paramHelper.setVerticalDPI(ixvodorPrinterOperateAPI.PrinterDPI.DPI_203);
        } else {
            // Rendered labels use the printer's horizontal DPI for both axes, matching the width
            // they were rendered at.
            paramHelper.setHorizontalDPI(printer.getPrinterHorizontalDPI());
            paramHelper.setVerticalDPI(printer.getPrinterHorizontalDPI());
        }

        // 标签尺寸取图片尺寸
        paramHelper.setLabelWidth(myBitmap.getWidth());
        paramHelper.setLabelHeight(myBitmap.getHeight());
        // The head is removed only after all parameters are set, so the next callback takes the
        // next label; the error paths above return before this.
        labels.remove(0);

    }
}
