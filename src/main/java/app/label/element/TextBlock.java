/*
 * Text element carrying its content, font, alignment, wrapping and formatting options; clone makes
 * a copy through Object.clone.
 */
package app.label.element;

import android.graphics.Typeface;

import app.printer.label.Align;
import app.printer.label.ElementType2;
import app.printer.label.TextFormat;
import app.printer.label.VerticalAlign;

public class TextBlock extends Block implements Cloneable {
    public TextBlock() {
        super();
        this.type = ElementType2.Text;
    }

    public String text;
    public float width;
    public float height;
    /**
     * fitFontSize only overwrites fontSize and never writes fittedSize.
     */
    public float fontSize = 3;
    public float fittedSize;
    public float spacing;
    public int color = 0;
    public String fontFamily = "黑体";
    public int style = Typeface.NORMAL;

    public Typeface typeface;
    public String placeholder = "请输入内容";
    public boolean bold = false;
    public Align align = Align.Left;
    public VerticalAlign verticalAlign = VerticalAlign.Top;
    public TextFormat textFormat = TextFormat.wwTextFormatNormal;
    public String separator = ":";
    public float x2;
    public int maxLength = -1;
    public boolean underline = false;
    public boolean italic = false;
    public boolean visible = true;
    public boolean autoWrap = true;
    public boolean hasAlternate = false;
    public String alternateText;
    public float rotation;

    public void fitFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public TextBlock clone() {
        TextBlock textBlock = null;
        try {
            textBlock = (TextBlock)super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this catch does not run in normal use; if it did,
            // the method would return null.
            e.printStackTrace();
        }
        return textBlock;
    }
}
