/*
 * Kinds of label elements, each declared with a numeric type code.
 */
package app.printer.label;

public enum ElementType2 {
    Text(0),
    Barcode(1),
    Qrcode(2),
    Graphic(3),
    Line(4),
    Rect(5);

    ElementType2(final int elementType) {

    }
}
