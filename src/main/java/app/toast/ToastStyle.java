/*
 * Describes a toast's look as values: text color and size, background color and alpha, corner
 * radius, and paddings and margins for some sides.
 */
package app.toast;

public interface ToastStyle
{
    public abstract int getTextColor();

    public abstract int getTextSize();

    public abstract int getPaddingTop();

    public abstract int getPaddingBottom();

    public abstract int getPaddingLeft();

    public abstract float getAlpha();

    public abstract int getMarginBottom();

    public abstract int getBackgroundColor();

    public abstract int getMarginTop();

    public abstract int getMarginLeft();

    public abstract int getMarginRight();

    public abstract int getCornerRadius();
}
