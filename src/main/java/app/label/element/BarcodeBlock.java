package app.label.element;

import app.printer.label.ElementType2;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * Barcode element. The constructor fixes the type, so callers never set it themselves.
 */
public class BarcodeBlock extends Block  {
    public BarcodeBlock() {
        super();
        this.type = ElementType2.Barcode;
    }

    public float width;
    public float height;
    public String content;
    public boolean showText = false;
    public boolean hasChecksum = false;
    public ErrorCorrectionLevel errorCorrection = ErrorCorrectionLevel.L;

}
