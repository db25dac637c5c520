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
    public float letterSpacing = 3;
    public int color = 0;
    public String fontName = "黑体";

    public Typeface typeface;
    public String placeholder = "请输入内容";
    public boolean bold = false;
    public Align horizontalAlign = Align.Left;
    public VerticalAlign verticalAlign = VerticalAlign.Top;
    public TextFormat textFormat = TextFormat.wwTextFormatNormal;
    public String separator = ":";
    public float x2;
    /**
     * Starts at -1, a value no real length can take.
     */
    public int maxLength = -1;
    public boolean underline = false;
    public boolean italic = false;
    public boolean visible = true;
    public float rotation;

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    /**
     * Shallow copy: typeface and the String fields are shared with the original. The catch never
     * runs because this class implements Cloneable, so null is never returned.
     */
    @Override
    public TextBlock clone() {
        TextBlock textBlock = null;
        try {
            textBlock = (TextBlock)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return textBlock;
    }
}
