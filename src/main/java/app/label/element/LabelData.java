/*
 * Describes one label page: its size, its element blocks and text blocks, free-form properties,
 * and print settings such as RFID storage, label type and orientation. The getters return the
 * stored fields directly.
 */
package app.label.element;

import android.content.Context;

import app.printer.label.LabelType;
import app.printer.label.Orientation;
import app.printer.label.PrintOption;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

import java.util.HashMap;
import java.util.Map;

public class LabelData {
    public float height;
    public float width;
    public Block[] blocks;
    public Map<String, Object> properties;

    public Context context;
    public TextBlock[] textBlocks;

    public String sessionId;
    public String templateName;
    public String backgroundPath;
    public boolean hasBackground;
    public String rfidString;
    public String labelTypeNumber;
    /**
     * Added to the width of the drawn page, right of the label.
     */
    public float extraSpace;

    /**
     * This is a boxed Boolean, so unlike the primitive flags it can also hold null.
     */
    public Boolean rfidEnabled = false;

    public ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
    public ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;


    public float ddfGap = -1;
    public LabelType labelType = LabelType.spaceLabel;
    public PrintOption printOption = PrintOption.Default;

    public Orientation orientation = Orientation.Oritention0;

    public LabelData() {
        // Only properties is created here; blocks and textBlocks stay null until they are
        // assigned.
        this.properties = new HashMap<String, Object>();
    }

    public float getHeight() {
        return  height;
    }

    public float getWidth() {
        return width;
    }

    /**
     * getPrintHeight and getPrintWidth return the same fields as getHeight and getWidth, with
     * neither orientation nor extraSpace applied.
     */
    public float getPrintHeight() {
        return height;
    }

    public float getPrintWidth() {
        return width;
    }

    public Orientation getOrientation() {
        return orientation;
    }
}
