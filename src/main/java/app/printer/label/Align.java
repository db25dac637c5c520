/*
 * Horizontal alignment choices for label content: Left, Right or Center.
 */
package app.printer.label;

public enum Align {
    Left,
    Right,
    Center
}
