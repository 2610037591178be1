/*
 * Shows a preview of the current tool. The setters store the color, fill, size and class; initItem
 * builds a fresh sample from them at fixed points; update pushes the current colors and size onto
 * the existing sample without rebuilding its geometry. A change of class takes effect only through
 * initItem, and either method needs a repaint before the change is shown. Painting clears the
 * background and then draws the sample, if there is one.
 */
package cx.ath.kgslab.svgeditor;

import cx.ath.kgslab.svgeditor.items.Circle;
import cx.ath.kgslab.svgeditor.items.Item;
import cx.ath.kgslab.svgeditor.items.Text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JPanel;

/**
 * The preview: a sample item of the current tool in the current colors and size.
 */
public class SamplePanel extends JPanel {

    private Color color = Color.BLACK;
    private Color fillColor = null;
    private int size = 1;
    private Class clazz = null;
    private Item item = null;

    public SamplePanel() {
        this.setBackground(Color.WHITE);
    }

    /**
     * Creates a sample of the current class that fits the preview, or none for a null class.
     */
    public void initItem() throws InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        // Cleared first, so that a null class or an exception from create leaves no stale sample
        // from the previous tool.
        this.item = null;
        if (this.clazz == null) {
            return;
        }
        Item sample = Item.create(this.clazz, this.color, this.fillColor, this.size);
        // The points keep each sample within about 26 pixels. A circle centred at (13,13) with
        // radius 9 spans 4 to 22. Text gets its baseline at y 22, starting at x 4. Other items are
        // dragged through (10,18) to (22,22): a Stroke keeps this as a bent polyline, while
        // two-point items use only the last point.
        if (Circle.class.equals(this.clazz)) {
            sample.start(13, 13);
            sample.drag(22, 13);
        } else if (Text.class.equals(this.clazz)) {
            sample.start(4, 22);
            ((Text) sample).setText("A");
        } else {
            sample.start(4, 4);
            sample.drag(10, 18);
            sample.drag(22, 22);
        }
        this.item = sample;
    }

    /**
     * Gives the sample the current colors and size.
     */
    public void update() {
        // Changes the existing sample in place, so its geometry, and for text its letter, stay as
        // initItem set them.
        if (this.item != null) {
            this.item.setColor(this.color);
            this.item.setFillColor(this.fillColor);
            this.item.setSize(this.size);
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (this.item != null) {
            this.item.draw((Graphics2D) g);
        }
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

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }
}
