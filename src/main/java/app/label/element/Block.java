/*
 * Base label element holding the type, position, orientation and editor flags; subclasses set type
 * in their constructors.
 */
package app.label.element;

import app.printer.label.ElementType2;
import app.printer.label.Orientation;

public class Block {
    public ElementType2 type;
    public float x;
    public float y;
    public Orientation orientation = Orientation.Oritention0;

    public boolean selected = false;
    public boolean hidden = false;
}
