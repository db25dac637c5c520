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
    public Block[] elements;
    public Map<String, Object> properties;

    public Context context;
    public TextBlock[] textElements;

    public String sessionId;
    public String templateName;
    public String address;

    /**
     * Boxed Boolean, so unlike the primitive flags it can hold null.
     */
    public Boolean rfidEnabled = false;

    public ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
    public ixvodorPrinterOperateAPI.RFIDStorageByteType storageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;


    /**
     * Defaults to -1 rather than 0, so an unset gap can be told apart from a zero gap.
     */
    public float gap = -1;
    public LabelType labelType = LabelType.spaceLabel;
    public PrintOption style = PrintOption.Default;

    public Orientation orientation = Orientation.Oritention0;

    /**
     * The map starts empty, so callers can add entries without a null check.
     */
    public LabelData() {
        this.properties = new HashMap<String, Object>();
    }

    public float getHeight() {
        return  height;
    }

    public float getWidth() {
        return width;
    }

    public Orientation getOrientation() {
        return orientation;
    }
}
