/*
 * Image element with its size and a Context; the image itself is held as an untyped Object.
 */
package app.label.element;

import android.content.Context;

public class GraphicBlock extends Block {
    public Context context;
    public Object image;
    public float width;
    public float height;
}
