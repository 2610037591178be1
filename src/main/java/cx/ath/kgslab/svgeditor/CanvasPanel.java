package cx.ath.kgslab.svgeditor;

import cx.ath.kgslab.svgeditor.items.Item;
import cx.ath.kgslab.svgeditor.items.Text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * The drawing area. With a tool, a press creates an item of the tool's class in the current
 * colors and size, dragging grows it and the release adds it; when selecting, a press picks the
 * topmost item under the pointer and dragging moves it. Without a tool the mouse does nothing.
 */
public class CanvasPanel extends JPanel {

    private Color color = Color.BLACK;
    private Color fillColor = null;
    private int size = 1;
    private Class clazz = null;
    private boolean selecting = false;
    private List strokes = new ArrayList();
    /**
     * The item being drawn or moved, and the last pointer position.
     */
    private Item item = null;
    private Point last = null;
    private BufferedImage image = null;

    public CanvasPanel() {
        this.setBackground(Color.WHITE);
        MouseInputAdapter mouse = new MouseInputAdapter() {

            public void mousePressed(MouseEvent e) {
                press(e.getX(), e.getY());
            }

            public void mouseDragged(MouseEvent e) {
                if (item == null) {
                    return;
                }
                if (selecting) {
                    item.move(e.getX() - last.x, e.getY() - last.y);
                    update();
                } else {
                    item.drag(e.getX(), e.getY());
                }
                last = e.getPoint();
                repaint();
            }

            public void mouseReleased(MouseEvent e) {
                if (item != null && !selecting) {
                    item.drag(e.getX(), e.getY());
                    strokes.add(item);
                    update();
                }
                item = null;
                repaint();
            }
        };
        this.addMouseListener(mouse);
        this.addMouseMotionListener(mouse);
    }

    private void press(int x, int y) {
        this.item = null;
        this.last = new Point(x, y);
        if (this.selecting) {
            for (int idx = this.strokes.size() - 1; idx >= 0 && this.item == null; idx--) {
                Item element = (Item) this.strokes.get(idx);
                if (element.contains(x, y)) {
                    this.item = element;
                }
            }
        } else if (this.clazz != null) {
            try {
                this.item = Item.create(this.clazz, this.color, this.fillColor, this.size);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            this.item.start(x, y);
            if (Text.class.equals(this.clazz)) {
                String text = JOptionPane.showInputDialog(this, "Text");
                if (text != null && text.trim().length() > 0) {
                    ((Text) this.item).setText(text);
                    this.strokes.add(this.item);
                    update();
                }
                this.item = null;
                repaint();
            }
        }
    }

    /**
     * Redraws all items into the off-screen image that painting shows.
     */
    public void update() {
        this.image = new BufferedImage(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = this.image.createGraphics();
        g.setColor(getBackground());
        g.fillRect(0, 0, this.image.getWidth(), this.image.getHeight());
        Iterator ite = this.strokes.iterator();
        while (ite.hasNext()) {
            ((Item) ite.next()).draw(g);
        }
        g.dispose();
    }

    protected void paintComponent(Graphics g) {
        if (this.image == null || this.image.getWidth() != Math.max(getWidth(), 1)
                || this.image.getHeight() != Math.max(getHeight(), 1)) {
            update();
        }
        g.drawImage(this.image, 0, 0, this);
        if (this.item != null && !this.selecting) {
            this.item.draw((Graphics2D) g);
        }
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * The line width, or the font size for the text tool.
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * The item class that the mouse draws, or null for none.
     */
    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public List getStrokes() {
        return this.strokes;
    }

    public void setStrokes(List strokes) {
        this.strokes = strokes;
    }
}
