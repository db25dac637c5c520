package app.label.element;

import app.printer.label.ElementType2;

public class RectBlock extends Block {
    public RectBlock() {
        super();
        this.type = ElementType2.Rect;
    }

    public float width;
    public float height;
    /**
     * Stroke width; starts at 1, not 0 like the other float fields.
     */
    public float thickness = 1;
}
