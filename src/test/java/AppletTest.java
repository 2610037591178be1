/*
 * Runs the applet through AppletHost against a local UploadServer that stores uploads under a
 * temporary directory, and drives the tool bar and canvas with the EditorTest helpers. Each test
 * opens a frame, takes the tool bar and canvas from private fields, and compares the items' SVG
 * element strings. The tests cover an empty start, loading a gzipped page drawing, a malformed
 * file, saving with extra fields, and a round trip through save and load.
 */
import static cx.ath.kgslab.svgeditor.EditorTest.answer;
import static cx.ath.kgslab.svgeditor.EditorTest.click;
import static cx.ath.kgslab.svgeditor.EditorTest.drag;
import static cx.ath.kgslab.svgeditor.EditorTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import cx.ath.kgslab.svgeditor.CanvasPanel;
import cx.ath.kgslab.svgeditor.ToolBar;
import cx.ath.kgslab.svgeditor.items.Item;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The applet as its host starts it, against the upload server stand-in.
 */
public class AppletTest {

    /**
     * Written exactly as getSvgElement writes it, so a drawing loaded from this string must write
     * back the same string.
     */
    private static final String RECT =
            "<rect x='1' y='2' width='3' height='4' stroke='#ff0000' fill='#0000ff' stroke-width='2'/>";

    private File data;
    private HttpServer server;
    private List frames = new ArrayList();
    private ToolBar bar;
    private CanvasPanel canvas;

    @Before
    public void setUp() throws Exception {
        // A fresh temporary directory for each test, so files stored by one test never reach
        // another.
        this.data = Files.createTempDirectory("upload").toFile();
        // Port 0 lets the system choose a free port; open reads the actual port back from the
        // server address.
        this.server = UploadServer.start(0, this.data);
    }

    @After
    public void tearDown() {
        this.server.stop(0);
        // Disposes every frame opened during the test, including the second frame opened by the
        // round trip test.
        for (int idx = 0; idx < this.frames.size(); idx++) {
            ((JFrame) this.frames.get(idx)).dispose();
        }
    }

    private List open(String[] args) throws Exception {
        JFrame frame = AppletHost.open(
                new URL("http://localhost:" + this.server.getAddress().getPort() + "/"), args);
        this.frames.add(frame);
        // The tool bar and canvas are taken from the private fields of the object held in the
        // content pane's first component.
        Object panel = field(frame.getContentPane().getComponent(0), "panel");
        this.bar = (ToolBar) field(panel, "toolBar");
        this.canvas = (CanvasPanel) field(panel, "canvas");
        // Returns the items present right after opening, which is the drawing the page loaded.
        return elements();
    }

    private List elements() {
        List elements = new ArrayList();
        for (int idx = 0; idx < this.canvas.getStrokes().size(); idx++) {
            elements.add(((Item) this.canvas.getStrokes().get(idx)).getSvgElement());
        }
        return elements;
    }

    private File write(String path, byte[] content) throws Exception {
        File file = new File(this.data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void startsEmptyBesideTheToolBarWhenNoDrawingExists() throws Exception {
        assertEquals(0, open(new String[0]).size());
        // Expects the canvas to start at or beyond the tool bar's width, matching MainPanel's
        // layout with the bar in WEST and the canvas in CENTER.
        assertTrue(this.bar.isShowing() && this.canvas.getX() >= this.bar.getWidth());
        click(this.bar, "rect");
        drag(this.canvas, new int[]{10, 10, 20, 20});
        assertEquals(1, this.canvas.getStrokes().size());
    }

    @Test
    public void loadsTheGzippedDrawingOfThePage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        // The title element maps to no item and is skipped. The text body a&lt;b parses to a<b and
        // is escaped again on writing.
        out.write(("<svg xmlns='http://www.w3.org/2000/svg'><title>x</title>" + RECT
                + "<text x='5' y='6' stroke='none' fill='#000000' font-size='8'>a&lt;b</text></svg>")
                .getBytes("UTF-8"));
        out.close();
        write("Front+Page/default.svgz", bytes.toByteArray());
        // Expects the page argument, with its surrounding spaces, and compress=true to find the
        // file written as Front+Page/default.svgz.
        List elements = open(new String[]{"page= Front Page ", "compress=true"});
        assertEquals(RECT, elements.get(0));
        assertEquals("<text x='5' y='6' stroke='none' fill='#000000' font-family='sans-serif' "
                + "font-size='8'>a&lt;b</text>", elements.get(1));
        assertEquals(2, elements.size());
    }

    @Test
    public void malformedDrawingOpensEmpty() throws Exception {
        // The unclosed svg element makes the parse fail. With no arguments the test expects the
        // page FrontPage and the plain .svg name, and an empty drawing instead of an error.
        write("FrontPage/default.svg", ("<svg>" + RECT).getBytes("UTF-8"));
        assertEquals(0, open(new String[0]).size());
    }

    @Test
    public void savePostsTheGzippedDrawingWithThePageAndFields() throws Exception {
        // The assertions below expect each param value to be split at its first '=' only, so
        // "link=a=b" gives link = a=b, and "flag" with no '=' gives an empty value.
        open(new String[]{"name=pic", "compress=true", "param1=user=alice",
                "param2=link=a=b", "param3=flag"});
        click(this.bar, "ellipse");
        drag(this.canvas, new int[]{10, 10, 20, 20});
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The save is expected to report its fields and the stored path on standard output, so
        // output is captured around the click and restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            click(this.bar, "save");
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("field user = alice"));
        assertTrue(printed.toString().contains("field link = a=b"));
        assertTrue(printed.toString().contains("field flag = \n"));
        assertTrue(printed.toString().contains("stored upload/FrontPage/pic.svgz"));
        String svg = new String(new GZIPInputStream(Files.newInputStream(
                new File(this.data, "FrontPage/pic.svgz").toPath())).readAllBytes(), "UTF-8");
        // The ellipse dragged over 10..20 gives centre 15 and radius 5, with the default black
        // stroke, no fill and width 1. The document's width and height equal the canvas size.
        assertEquals("<?xml version='1.0' encoding='UTF-8' ?>\n<svg xmlns='http://www.w3.org/2000/svg'"
                + " xml:space='default' width='" + this.canvas.getWidth() + "' height='"
                + this.canvas.getHeight() + "'>\n<ellipse cx='15' cy='15' rx='5' ry='5' "
                + "stroke='#000000' fill='none' stroke-width='1'/>\n</svg>", svg);
    }

    @Test
    public void savedDrawingLoadsBackAsTheSameShapesAndDocument() throws Exception {
        // A non-ASCII page name containing a space; the saved path below expects it as uppercase
        // hex UTF-8 bytes, with '+' for the space.
        String[] args = new String[]{"page=日本 語"};
        open(args);
        String[] tools = new String[]{"stroke", "line", "rect", "circle", "ellipse"};
        // Each tool gets its own line width, fill swatch and stroke swatch, and a drag through
        // varied coordinates, so every item type writes distinct attributes.
        for (int idx = 0; idx < tools.length; idx++) {
            ((JSpinner) field(this.bar, "lineSpinner")).setValue(Integer.valueOf(idx + 1));
            ((AbstractButton) ((JPanel) field(this.bar, "fillPallet2")).getComponent(idx)).doClick();
            ((AbstractButton) ((JPanel) field(this.bar, "colorPallet2")).getComponent(idx + 5))
                    .doClick();
            click(this.bar, tools[idx]);
            drag(this.canvas, new int[]{10 * idx, 20, 30, 40 + idx, 50, 7});
        }
        click(this.bar, "noneColor");
        click(this.bar, "text");
        // "x & y" checks that the ampersand is escaped on save and unescaped on load.
        answer("x & y");
        drag(this.canvas, new int[]{60, 70});
        // Captured before saving so the reopened page can be compared item by item.
        List drawn = elements();
        click(this.bar, "save");
        File file = new File(this.data, "E697A5E69CAC+E8AA9E/default.svg");
        byte[] saved = Files.readAllBytes(file.toPath());
        // open replaces this.bar and this.canvas with those of the new frame, so the next save
        // comes from the reloaded drawing.
        assertEquals(drawn, open(args));
        // The file is deleted and saved again from the reloaded drawing; the new document text
        // must match the first save exactly, showing that loading and writing are stable.
        file.delete();
        click(this.bar, "save");
        assertEquals(new String(saved, "UTF-8"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
