/*
 * A segment from the press point to the pointer, written with those integer coordinates as x1, y1,
 * x2 and y2. read rounds each value, sets the start and then the end, so a saved line reads back
 * unchanged.
 */
package cx.ath.kgslab.svgeditor.items;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;

import org.xml.sax.Attributes;

/**
 * A straight line from the press point to the pointer.
 */
public class Line extends Item {

    public Line(Color color, Color fillColor, int size) {
        super(color, fillColor, size);
    }

    protected String getAttributes() {
        return "line x1='" + this.x1 + "' y1='" + this.y1 + "' x2='" + this.x2 + "' y2='"
                + this.y2 + "'";
    }

    protected void read(Attributes attrs) {
        start(value(attrs, "x1"), value(attrs, "y1"));
        drag(value(attrs, "x2"), value(attrs, "y2"));
    }

    protected Shape getShape() {
        return new Line2D.Double(this.x1, this.y1, this.x2, this.y2);
    }
}
