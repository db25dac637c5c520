/*
 * Builds fixed groups of ZXing barcode formats in static initializers, for use as decode hints;
 * DecodeThread merges the 1D, QR code and Data Matrix groups when it is given no formats.
 * ONE_D_FORMATS is filled from PRODUCT_FORMATS, so its static block must run after the product
 * block, which their order in the class ensures.
 */
package app.camera;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

public final class BarcodeFormats {

    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    public static final Vector<BarcodeFormat> PRODUCT_FORMATS;

    static {
        PRODUCT_FORMATS = new Vector<BarcodeFormat>(5);
        PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
        PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
        PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
        PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);
        PRODUCT_FORMATS.add(BarcodeFormat.RSS_14);
    }

    public static final Vector<BarcodeFormat> ONE_D_FORMATS;

    static {
        // The capacity is the product count plus the four extra 1D formats, so 5 + 4 = 9.
        ONE_D_FORMATS = new Vector<BarcodeFormat>(PRODUCT_FORMATS.size() + 4);
        ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
        ONE_D_FORMATS.add(BarcodeFormat.ITF);
    }

    public static final Vector<BarcodeFormat> QR_CODE_FORMATS;

    static {
        QR_CODE_FORMATS = new Vector<BarcodeFormat>(1);
        QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
    }

    public static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS;

    static {
        DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(1);
        DATA_MATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);
    }

}
