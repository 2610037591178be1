/*
 * Draws the normalized box from getBox directly, so a drag up or left still writes a positive
 * width and height. read starts at x,y and drags to the opposite corner, rebuilding the same box;
 * for example, x 1 with width 3 puts the far corner at 4.
 */
package cx.ath.kgslab.svgeditor.items;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;

import org.xml.sax.Attributes;

/**
 * The rectangle spanned by the press point and the pointer.
 */
public class Rect extends Item {

    public Rect(Color color, Color fillColor, int size) {
        super(color, fillColor, size);
    }

    protected String getAttributes() {
        Rectangle box = getBox();
        return "rect x='" + box.x + "' y='" + box.y + "' width='" + box.width + "' height='"
                + box.height + "'";
    }

    protected void read(Attributes attrs) {
        int x = value(attrs, "x");
        int y = value(attrs, "y");
        start(x, y);
        drag(x + value(attrs, "width"), y + value(attrs, "height"));
    }

    protected Shape getShape() {
        return getBox();
    }
}
