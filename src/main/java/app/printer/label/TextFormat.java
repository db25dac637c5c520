/*
 * Text layout modes, normal or shrink, each declared with a numeric code.
 */
package app.printer.label;

public enum TextFormat {
    wwTextFormatNormal(0),
    wwTextFormatShrink(1);

    TextFormat(final int textFormat) {

    }
}
