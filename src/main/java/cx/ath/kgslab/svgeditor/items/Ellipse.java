/*
 * Draws and writes the ellipse framed by getBox, so a drag in any direction gives the same shape.
 * The SVG centre and radii are derived as halves of integer box sums and sizes, and reading back
 * rebuilds the box corners from those values.
 */
package cx.ath.kgslab.svgeditor.items;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import org.xml.sax.Attributes;

/**
 * The ellipse inscribed in the box spanned by the press point and the pointer.
 */
public class Ellipse extends Item {

    public Ellipse(Color color, Color fillColor, int size) {
        super(color, fillColor, size);
    }

    protected String getAttributes() {
        Rectangle box = getBox();
        // The centre is computed as (2x + width) / 2 from integers, so no precision is lost: box x
        // 10 with width 5 gives 25 halved to "12.5", while width 6 gives "13".
        return "ellipse cx='" + half(2 * box.x + box.width) + "' cy='"
                + half(2 * box.y + box.height) + "' rx='" + half(box.width) + "' ry='"
                + half(box.height) + "'";
    }

    protected void read(Attributes attrs) {
        double cx = Double.parseDouble(attrs.getValue("cx"));
        double cy = Double.parseDouble(attrs.getValue("cy"));
        double rx = Double.parseDouble(attrs.getValue("rx"));
        double ry = Double.parseDouble(attrs.getValue("ry"));
        // Each corner is the centre minus or plus the radius, rounded. Half-pixel values from half
        // still land on whole corners: cx 12.5 with rx 2.5 gives 10 and 15.
        start((int) Math.round(cx - rx), (int) Math.round(cy - ry));
        drag((int) Math.round(cx + rx), (int) Math.round(cy + ry));
    }

    protected Shape getShape() {
        Ellipse2D ellipse = new Ellipse2D.Double();
        ellipse.setFrame(getBox());
        return ellipse;
    }

    /**
     * Half of a whole number, written without a fraction when it has none.
     */
    private static String half(int value) {
        // Odd values are divided as doubles to keep the .5; even values use integer division so no
        // trailing ".0" is written.
        return value % 2 == 0 ? String.valueOf(value / 2) : String.valueOf(value / 2.0);
    }
}
