/*
 * Builds the editor from a tool bar wired to a drawing canvas, and loads an SVG document into that
 * canvas. Loading uses SAX: each start tag clears the collected text and passes the element name
 * and attributes to Item.create, so only the names it maps become items. Character data
 * accumulates until a closing text tag, which gives it to the most recently added item. The parsed
 * list then replaces the canvas items, and the canvas image is rebuilt before the repaint.
 */
package cx.ath.kgslab.svgeditor;

import cx.ath.kgslab.svgeditor.items.Item;
import cx.ath.kgslab.svgeditor.items.Text;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The editor: the tool bar beside the drawing area.
 */
public class MainPanel extends JPanel {

    private ToolBar toolBar = new ToolBar();
    private CanvasPanel canvas = new CanvasPanel();

    public MainPanel() {
        super(new BorderLayout());
        this.toolBar.setCanvas(this.canvas);
        this.add(this.toolBar, BorderLayout.WEST);
        this.add(this.canvas, BorderLayout.CENTER);
    }

    public void addSaveListener(SaveListener listener) {
        this.toolBar.addSaveListener(listener);
    }

    /**
     * Shows the items of an SVG document in document order; elements that no item writes are
     * ignored.
     */
    public void load(InputSource source)
            throws IOException, ParserConfigurationException, SAXException {
        final List list = new ArrayList();
        SAXParserFactory.newInstance().newSAXParser().parse(source, new DefaultHandler() {

            private StringBuffer text = new StringBuffer();

            public void startElement(String uri, String localName, String qName,
                    Attributes attributes) throws SAXException {
                // Cleared at every start tag so that a text element receives only its own
                // characters, not whitespace left over from earlier elements.
                this.text.setLength(0);
                try {
                    Item item = Item.create(qName, attributes);
                    if (item != null) {
                        list.add(item);
                    }
                } catch (Exception e) {
                    // Any failure in create, such as a missing size attribute or a bad number or
                    // color, is wrapped so that the parse stops and load throws a SAXException.
                    throw new SAXException(e);
                }
            }

            public void characters(char[] ch, int start, int length) {
                this.text.append(ch, start, length);
            }

            public void endElement(String uri, String localName, String qName) {
                // Relies on the matching start tag having just added a Text item as the last entry
                // of the list.
                if ("text".equals(qName)) {
                    ((Text) list.get(list.size() - 1)).setText(this.text.toString());
                }
            }
        });
        // Replaces the list instead of appending to it, so the previous drawing is dropped. update
        // must run before repaint, because paintComponent rebuilds the image only when it is
        // missing or the canvas size has changed.
        this.canvas.setStrokes(list);
        this.canvas.update();
        this.canvas.repaint();
    }
}
