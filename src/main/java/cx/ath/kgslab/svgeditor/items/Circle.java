/*
 * A circle centred at the press point, whose radius is the press-to-pointer distance rounded by
 * Math.round. The written r, the drawn shape and the value read back therefore all use the same
 * whole number; for example, a press at (0,0) with the pointer at (3,4) gives r 5.
 */
package cx.ath.kgslab.svgeditor.items;

import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import org.xml.sax.Attributes;

/**
 * A circle centred at the press point, its radius the distance to the pointer rounded to whole
 * pixels.
 */
public class Circle extends Item {

    public Circle(Color color, Color fillColor, int size) {
        super(color, fillColor, size);
    }

    private long getRadius() {
        return Math.round(Point.distance(this.x1, this.y1, this.x2, this.y2));
    }

    protected String getAttributes() {
        return "circle cx='" + this.x1 + "' cy='" + this.y1 + "' r='" + getRadius() + "'";
    }

    protected void read(Attributes attrs) {
        int x = value(attrs, "cx");
        int y = value(attrs, "cy");
        start(x, y);
        // Places the pointer r pixels to the right of the centre, so the distance, and therefore
        // the radius, comes out as r again.
        drag(x + value(attrs, "r"), y);
    }

    protected Shape getShape() {
        long r = getRadius();
        return new Ellipse2D.Double(this.x1 - r, this.y1 - r, 2 * r, 2 * r);
    }
}
