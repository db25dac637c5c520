package app.label.element;

import android.content.Context;

import app.printer.label.ElementType2;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * QR code element. The constructor fixes the type. alternateContent is sample content kept
 * separate from content. The logo fields describe an image drawn over the code's centre.
 */
public class QrcodeBlock extends Block {
    public QrcodeBlock() {
        super();
        this.type = ElementType2.Qrcode;
    }

    public Context logoContext;
    public Object logo;
    public float logoWidth;
    public float logoHeight;
    public boolean keepRatio = false;
    public boolean hasBorder = false;

    public boolean hasAlternate = false;

    // Error Correction Level
    public ErrorCorrectionLevel format = ErrorCorrectionLevel.L;

    public int margin = 0;

    public String alternateContent = "123456789";

    public String content;
    public  float size;
}
