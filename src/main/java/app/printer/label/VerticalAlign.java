/*
 * Vertical alignment choices for label content: Top, Center or Bottom.
 */
package app.printer.label;

public enum VerticalAlign {
    Top,
    Center,
    Bottom
}
