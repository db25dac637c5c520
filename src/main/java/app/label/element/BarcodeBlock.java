/*
 * Holds a barcode element's size, data and print options; the constructor sets its type to
 * Barcode, and the ZXing error correction level starts at L.
 */
package app.label.element;

import app.printer.label.ElementType2;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public class BarcodeBlock extends Block  {
    public BarcodeBlock() {
        super();
        this.type = ElementType2.Barcode;
    }

    public float width;
    public float height;
    public String data;
    public boolean showText = false;
    public boolean checksum = false;
    public ErrorCorrectionLevel format = ErrorCorrectionLevel.L;

}
