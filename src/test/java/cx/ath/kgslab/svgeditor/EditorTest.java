/*
 * Drives a fresh MainPanel the way a user would, clicking tool bar buttons read out by reflection
 * and dispatching synthetic mouse events straight to its canvas. Each test then checks the SVG
 * text of the items the canvas holds, or paints the tool bar's preview panel into an image and
 * counts its red pixels. The text tool asks for input through a dialog, which a Swing timer finds
 * and answers, so the timer has to be armed before the mouse events that open the dialog.
 */
package cx.ath.kgslab.svgeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cx.ath.kgslab.svgeditor.items.Item;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.Timer;

import org.junit.Before;
import org.junit.Test;

/**
 * The tools, palettes, spinners, preview and Clear, through the real tool bar and mouse events
 * on the canvas.
 */
public class EditorTest {

    /**
     * Both are taken from the panel built in setUp, so they belong to the same editor and are
     * replaced before every test.
     */
    private ToolBar bar;
    private CanvasPanel canvas;

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the named
     * field must be declared in that exact class; a missing name throws NoSuchFieldException.
     */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * doClick runs the button's listeners as a real press would, so tool and colour state change
     * exactly as in use.
     */
    public static void click(ToolBar bar, String button) throws Exception {
        ((AbstractButton) field(bar, button)).doClick();
    }

    /**
     * Press at the first point, drag through the others, release at the last.
     */
    public static void drag(CanvasPanel canvas, int[] xy) {
        // The array holds x,y pairs and needs an even length of at least two; the first pair is
        // the press and every further pair a drag.
        for (int idx = 0; idx < xy.length; idx += 2) {
            int id = idx == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED;
            canvas.dispatchEvent(new MouseEvent(canvas, id, 0, 0, xy[idx], xy[idx + 1], 1, false,
                    MouseEvent.BUTTON1));
        }
        // The release repeats the last pair, so a single pair such as {20, 30} gives a press and a
        // release at one point with no drag between.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0,
                xy[xy.length - 2], xy[xy.length - 1], 1, false, MouseEvent.BUTTON1));
    }

    /**
     * A new MainPanel per test means no tool is chosen and no strokes are left over from an
     * earlier test.
     */
    @Before
    public void setUp() throws Exception {
        MainPanel panel = new MainPanel();
        this.bar = (ToolBar) field(panel, "toolBar");
        this.canvas = (CanvasPanel) field(panel, "canvas");
    }

    /**
     * Throws IndexOutOfBoundsException when the canvas holds no strokes, since the index is then
     * -1.
     */
    private String last() {
        return ((Item) this.canvas.getStrokes().get(this.canvas.getStrokes().size() - 1))
                .getSvgElement();
    }

    private String draw(String tool, int[] xy) throws Exception {
        click(this.bar, tool);
        drag(this.canvas, xy);
        return last();
    }

    @Test
    public void mouseDoesNothingUntilToolIsChosen() {
        // With no tool chosen, press, drag and release add nothing.
        drag(this.canvas, new int[]{10, 10, 20, 20});
        assertEquals(0, this.canvas.getStrokes().size());
    }

    @Test
    public void freehandGoesThroughEveryPoint() throws Exception {
        // The point 20,15 is both dragged to and released at, yet appears once, so a repeated
        // consecutive point is not stored twice.
        assertEquals("<polyline points='10,10 20,15 30,5' stroke='#000000' fill='none' "
                + "stroke-width='1'/>", draw("stroke", new int[]{10, 10, 20, 15, 20, 15, 30, 5}));
    }

    @Test
    public void lineRunsFromPressToRelease() throws Exception {
        // The dragged point 50,60 is dropped: only the press (10,10) and the release (40,30)
        // count.
        assertEquals("<line x1='10' y1='10' x2='40' y2='30' stroke='#000000' fill='none' "
                + "stroke-width='1'/>", draw("line", new int[]{10, 10, 50, 60, 40, 30}));
    }

    @Test
    public void rectSpansPressAndReleaseInAnyDirection() throws Exception {
        // From 50,50 to 10,20 the corner is the smaller of each pair (10,20) and the size the
        // differences (40,30).
        assertEquals("<rect x='10' y='20' width='40' height='30' stroke='#000000' fill='none' "
                + "stroke-width='1'/>", draw("rect", new int[]{50, 50, 10, 20}));
    }

    @Test
    public void circleIsCentredAtPress() throws Exception {
        // The radius is the distance from press to release: sqrt(3*3 + 4*4) = 5.
        assertEquals("<circle cx='100' cy='100' r='5' stroke='#000000' fill='none' "
                + "stroke-width='1'/>", draw("circle", new int[]{100, 100, 97, 96}));
    }

    @Test
    public void ellipseIsInscribedInTheBox() throws Exception {
        // The box 10..15 by 10..30 gives centre (12.5, 20) and half sizes 2.5 and 10.
        assertEquals("<ellipse cx='12.5' cy='20' rx='2.5' ry='10' stroke='#000000' fill='none' "
                + "stroke-width='1'/>", draw("ellipse", new int[]{15, 30, 10, 10}));
    }

    /**
     * Answers the next input dialog with the text, or cancels it for null.
     */
    public static void answer(final String text) {
        // Polls every 100 ms until a dialog is showing, then stops itself so it answers only one
        // dialog.
        new Timer(100, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Window[] windows = Window.getWindows();
                for (int idx = 0; idx < windows.length; idx++) {
                    if (windows[idx] instanceof JDialog && windows[idx].isShowing()) {
                        ((Timer) e.getSource()).stop();
                        JOptionPane pane = (JOptionPane) ((JDialog) windows[idx])
                                .getContentPane().getComponent(0);
                        if (text != null) {
                            pane.setInputValue(text);
                        }
                        // 0 is JOptionPane.OK_OPTION; setting the value closes the dialog with
                        // that choice.
                        pane.setValue(Integer.valueOf(0));
                    }
                }
            }
        }).start();
    }

    @Test
    public void textIsAskedForAndPlacedAtTheClick() throws Exception {
        // The stored text is trimmed, the double space becomes one, and <, > and & are escaped.
        answer(" a <b>  & c ");
        assertEquals("<text x='20' y='30' stroke='#000000' fill='none' font-family='sans-serif' "
                + "font-size='12'>a &lt;b&gt; &amp; c</text>", draw("text", new int[]{20, 30}));
        // Both an empty answer and a cancelled dialog add no item, so the count stays at one.
        answer("");
        drag(this.canvas, new int[]{20, 30});
        answer(null);
        drag(this.canvas, new int[]{20, 30});
        assertEquals(1, this.canvas.getStrokes().size());
    }

    @Test
    public void selectMovesTheTopmostShapeUnderThePointer() throws Exception {
        draw("rect", new int[]{10, 10, 50, 50});
        draw("rect", new int[]{30, 30, 70, 70});
        click(this.bar, "select");
        // A press at 100,100 hits neither rectangle, so nothing moves.
        drag(this.canvas, new int[]{100, 100, 110, 110});
        // 40,40 lies in both rectangles; the later one (30..70) is moved by the drag (+5, +10) to
        // 35,40.
        drag(this.canvas, new int[]{40, 40, 45, 50});
        assertEquals("<rect x='35' y='40' width='40' height='40' stroke='#000000' fill='none' "
                + "stroke-width='1'/>", last());
        assertEquals("<rect x='10' y='10' width='40' height='40' stroke='#000000' fill='none' "
                + "stroke-width='1'/>", ((Item) this.canvas.getStrokes().get(0)).getSvgElement());
    }

    @Test
    public void strokeAndFillAreNeverBothNone() throws Exception {
        // With the stroke set to none, the drawn shape gets a black fill, so it cannot be both
        // unstroked and unfilled.
        click(this.bar, "noneColor");
        assertTrue(draw("rect", new int[]{0, 0, 5, 5}).endsWith(" stroke='none' fill='#000000' "
                + "stroke-width='1'/>"));
        ((AbstractButton) ((JPanel) field(this.bar, "fillPallet2")).getComponent(5)).doClick();
        click(this.bar, "noneFill");
        assertTrue(draw("rect", new int[]{0, 0, 5, 5}).endsWith(" stroke='#000000' fill='none' "
                + "stroke-width='1'/>"));
        ((AbstractButton) ((JPanel) field(this.bar, "colorPallet2")).getComponent(5)).doClick();
        // Component 5 of colorPallet2 sets the stroke to #ff0000.
        assertTrue(draw("rect", new int[]{0, 0, 5, 5}).endsWith(" stroke='#ff0000' fill='none' "
                + "stroke-width='1'/>"));
    }

    @Test
    public void sizeCardFollowsTheTool() throws Exception {
        ((JSpinner) field(this.bar, "lineSpinner")).setValue(Integer.valueOf(5));
        // The line width from lineSpinner does not change the text tool's font size of 12.
        assertTrue(draw("line", new int[]{0, 0, 5, 5}).endsWith(" stroke-width='5'/>"));
        answer("T");
        assertTrue(draw("text", new int[]{5, 5}).endsWith(" font-size='12'>T</text>"));
        assertTrue(((JPanel) field(this.bar, "fontSpinnerPanel")).isVisible());
        ((JSpinner) field(this.bar, "fontSpinner")).setValue(Integer.valueOf(20));
        answer("T");
        drag(this.canvas, new int[]{5, 5});
        assertTrue(last().endsWith(" font-size='20'>T</text>"));
        // Setting the font size left the line width of 5 unchanged, so the two spinners keep
        // separate values.
        assertTrue(draw("rect", new int[]{0, 0, 5, 5}).endsWith(" stroke-width='5'/>"));
    }

    private int redPixels(SamplePanel sample) {
        BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
        // The panel needs bounds before paint, or it would draw at zero size.
        sample.setBounds(0, 0, 30, 30);
        sample.paint(image.getGraphics());
        int count = 0;
        // Walks the 900 pixels row by row, so idx 31 is x 1, y 1; 0xffff0000 is opaque pure red as
        // getRGB reports it.
        for (int idx = 0; idx < 900; idx++) {
            count += image.getRGB(idx % 30, idx / 30) == 0xffff0000 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void previewShowsTheToolInTheCurrentColors() throws Exception {
        SamplePanel sample = (SamplePanel) field(this.bar, "dummy");
        click(this.bar, "rect");
        ((JSpinner) field(this.bar, "lineSpinner")).setValue(Integer.valueOf(3));
        // The width-3 rectangle preview is still black, so no pixel is red.
        assertEquals(0, redPixels(sample));
        ((AbstractButton) ((JPanel) field(this.bar, "colorPallet2")).getComponent(5)).doClick();
        assertTrue(redPixels(sample) > 40);
        click(this.bar, "select");
        // With the select tool the preview shows no red, even though the stroke colour is still
        // red.
        assertEquals(0, redPixels(sample));
    }

    @Test
    public void clearEmptiesTheDrawing() throws Exception {
        draw("rect", new int[]{0, 0, 5, 5});
        // Clear removes every stroke from the canvas.
        click(this.bar, "clear");
        assertEquals(0, this.canvas.getStrokes().size());
    }
}
