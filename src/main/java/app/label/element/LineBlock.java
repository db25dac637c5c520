/*
 * Line element with a width and height; the constructor sets its type to Line.
 */
package app.label.element;

import app.printer.label.ElementType2;

public class LineBlock extends Block  {
    public LineBlock() {
        super();
        this.type = ElementType2.Line;
    }

    public float width;
    public float height;

}
