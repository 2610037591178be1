/*
 * Keeps every drag point in a Polygon, overriding start, drag and move so that the inherited
 * corner fields are not used for its geometry. getAttributes writes the points as "x,y" pairs
 * separated by spaces, and read parses the same pairs back. getShape joins them in order into an
 * open path.
 */
package cx.ath.kgslab.svgeditor.items;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/**
 * A freehand stroke through every point of the drag, written as an open polyline.
 */
public class Stroke extends Item {

    private Polygon points = new Polygon();

    public Stroke(Color color, Color fillColor, int size) {
        super(color, fillColor, size);
    }

    public void start(int x, int y) {
        // Emptied so the press point becomes point 0. drag and getShape both index into the arrays
        // without checking the point count, and they rely on this.
        this.points.reset();
        this.points.addPoint(x, y);
    }

    /**
     * Adds the point unless the pointer has not moved from the last one.
     */
    public void drag(int x, int y) {
        // Requires start to have run first; with no points, last would be -1.
        int last = this.points.npoints - 1;
        // Repeated positions are skipped: a release at (5,5) right after a drag to (5,5) adds
        // nothing.
        if (this.points.xpoints[last] != x || this.points.ypoints[last] != y) {
            this.points.addPoint(x, y);
        }
    }

    public void move(int dx, int dy) {
        this.points.translate(dx, dy);
    }

    protected String getAttributes() {
        StringBuffer buf = new StringBuffer("polyline points='");
        for (int idx = 0; idx < this.points.npoints; idx++) {
            buf.append(idx == 0 ? "" : " ").append(this.points.xpoints[idx]).append(',')
                    .append(this.points.ypoints[idx]);
        }
        return buf.append("'").toString();
    }

    protected void read(Attributes attrs) {
        // Both space and comma are delimiters, so "1,2 3,4" yields the tokens 1 2 3 4. The first
        // pair goes through start and the later pairs through drag, which also drops repeats.
        // Every token must be a whole number, and the tokens must come in pairs.
        StringTokenizer tokens = new StringTokenizer(attrs.getValue("points"), " ,");
        start(Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()));
        while (tokens.hasMoreTokens()) {
            drag(Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()));
        }
    }

    protected Shape getShape() {
        // The path is never closed. Filling it closes the subpath implicitly, as an SVG polyline
        // fill does, but the outline stays open.
        GeneralPath path = new GeneralPath();
        path.moveTo(this.points.xpoints[0], this.points.ypoints[0]);
        for (int idx = 1; idx < this.points.npoints; idx++) {
            path.lineTo(this.points.xpoints[idx], this.points.ypoints[idx]);
        }
        return path;
    }
}
