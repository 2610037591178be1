package cx.ath.kgslab.svgeditor.items;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.xml.sax.Attributes;

/**
 * A shape of the drawing: stroke and fill colors (null for none), a size, the geometry built
 * from mouse points and the SVG element that describes it. Java2D draws it as an SVG viewer
 * draws that element.
 */
public abstract class Item {

    /**
     * The element names the shapes write, and the class for each.
     */
    private static final String[] NAMES = {"rect", "line", "circle", "ellipse", "polyline", "text"};
    private static final Class[] CLASSES = {Rect.class, Line.class, Circle.class, Ellipse.class,
        Stroke.class, Text.class};

    protected Color color = null;
    protected Color fillColor = null;
    protected int size = 0;
    /**
     * Press point and current pointer.
     */
    protected int x1, y1, x2, y2;

    public Item(Color color, Color fillColor, int size) {
        this.color = color;
        this.fillColor = fillColor;
        this.size = size;
    }

    /**
     * Creates an item of the given class, as the canvas and the preview do.
     */
    public static Item create(Class clazz, Color color, Color fillColor, int size)
            throws InstantiationException, IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        return (Item) clazz.getConstructor(new Class[]{Color.class, Color.class, int.class})
                .newInstance(new Object[]{color, fillColor, Integer.valueOf(size)});
    }

    /**
     * Reads back an element that getSvgElement wrote; null for any other element.
     */
    public static Item create(String name, Attributes attrs) throws Exception {
        int idx = Arrays.asList(NAMES).indexOf(name);
        if (idx < 0) {
            return null;
        }
        String size = attrs.getValue(CLASSES[idx] == Text.class ? "font-size" : "stroke-width");
        Item item = create(CLASSES[idx], toColor(attrs.getValue("stroke")),
                toColor(attrs.getValue("fill")), Integer.parseInt(size));
        item.read(attrs);
        return item;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * The press point.
     */
    public void start(int x, int y) {
        this.x1 = this.x2 = x;
        this.y1 = this.y2 = y;
    }

    /**
     * The pointer while dragging, and at release.
     */
    public void drag(int x, int y) {
        this.x2 = x;
        this.y2 = y;
    }

    public void move(int dx, int dy) {
        this.x1 += dx;
        this.y1 += dy;
        this.x2 += dx;
        this.y2 += dy;
    }

    /**
     * Filled when the fill is not none, then outlined in the stroke color when the stroke is not
     * none, with SVG's default caps, joins and miter limit; antialiased, as viewers draw.
     */
    public void draw(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape shape = getShape();
        if (this.fillColor != null) {
            g.setColor(this.fillColor);
            g.fill(shape);
        }
        if (this.color != null) {
            g.setColor(this.color);
            g.setStroke(new BasicStroke(getLineWidth(), BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 4));
            g.draw(shape);
        }
    }

    /**
     * Inside the shape or within a few pixels of its outline.
     */
    public boolean contains(int x, int y) {
        Shape shape = getShape();
        return shape.contains(x, y)
                || new BasicStroke(getLineWidth() + 4).createStrokedShape(shape).contains(x, y);
    }

    public String getSvgElement() {
        return "<" + getAttributes() + getPaint() + " stroke-width='" + this.size + "'/>";
    }

    /**
     * The element name and its geometry attributes.
     */
    protected abstract String getAttributes();

    /**
     * Sets the geometry from the attributes that getAttributes writes.
     */
    protected abstract void read(Attributes attrs);

    protected abstract Shape getShape();

    protected float getLineWidth() {
        return this.size;
    }

    protected String getPaint() {
        return " stroke='" + toSvg(this.color) + "' fill='" + toSvg(this.fillColor) + "'";
    }

    /**
     * The box spanned by the press point and the pointer, in any direction.
     */
    protected Rectangle getBox() {
        return new Rectangle(Math.min(this.x1, this.x2), Math.min(this.y1, this.y2),
                Math.abs(this.x2 - this.x1), Math.abs(this.y2 - this.y1));
    }

    protected static int value(Attributes attrs, String name) {
        return (int) Math.round(Double.parseDouble(attrs.getValue(name)));
    }

    private static String toSvg(Color color) {
        return color == null ? "none"
                : "#" + Integer.toHexString(color.getRGB() & 0xffffff | 0x1000000).substring(1);
    }

    private static Color toColor(String value) {
        return "none".equals(value) ? null : Color.decode(value);
    }
}
