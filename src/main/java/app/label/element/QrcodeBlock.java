package app.label.element;

import android.content.Context;

import app.printer.label.ElementType2;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * QR code element. The constructor fixes the type. defaultData is sample content kept separate
 * from text.
 */
public class QrcodeBlock extends Block {
    public QrcodeBlock() {
        super();
        this.type = ElementType2.Qrcode;
    }

    public Context context;
    public Object source;
    public float width;
    public float height;
    public boolean showText = false;
    public boolean hasChecksum = false;

    public boolean autoSize = false;

    // Error Correction Level
    public ErrorCorrectionLevel errorCorrection = ErrorCorrectionLevel.L;

    public int maskPattern = 0;

    public String defaultData = "123456789";

    public String text;
    public  float size;
}
