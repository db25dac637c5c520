/*
 * Print head sizes, each holding a float read through getWidthMm; PrinterDpiMapper picks one from
 * a printer DPI.
 */
package app.printer.label;

public enum PrintHeadWidth {
    Dots7(7.08f),
    Dots8(7.99f),
    Dots11(11.33f),
    Dots12(11.81f),
    Dots24(23.62f);

    private final float widthMm;

    PrintHeadWidth(float widthMm) {
        this.widthMm = widthMm;
    }

    public float getWidthMm() {
        return widthMm;
    }
}
