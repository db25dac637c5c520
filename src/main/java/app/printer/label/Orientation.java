/*
 * Label rotations, each carrying its angle in degrees: 0, 90, 180 or 270.
 */
package app.printer.label;

public enum Orientation {
    Oritention0(0),
    Oritention90(90),
    Oritention180(180),
    Oritention270(270);

    private final int degrees;

    Orientation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }
}
