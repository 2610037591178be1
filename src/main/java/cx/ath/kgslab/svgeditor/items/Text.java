package cx.ath.kgslab.svgeditor.items;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;

import org.xml.sax.Attributes;

/**
 * A line of text with its baseline starting at the press point; the size is the font size. As
 * in SVG, the glyphs are filled with the fill and outlined one pixel wide in the stroke color.
 */
public class Text extends Item {

    private String text = "";

    public Text(Color color, Color fillColor, int size) {
        super(color, fillColor, size);
    }

    /**
     * Spaces are collapsed and trimmed as an SVG viewer does under xml:space='default'.
     */
    public void setText(String text) {
        this.text = text.replace('\t', ' ').trim().replaceAll(" +", " ");
    }

    public boolean contains(int x, int y) {
        return getShape().getBounds().contains(x, y);
    }

    public String getSvgElement() {
        return "<" + getAttributes() + getPaint() + " font-family='sans-serif' font-size='"
                + this.size + "'>" + this.text.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;") + "</text>";
    }

    protected String getAttributes() {
        return "text x='" + this.x1 + "' y='" + this.y1 + "'";
    }

    protected void read(Attributes attrs) {
        start(value(attrs, "x"), value(attrs, "y"));
    }

    protected Shape getShape() {
        return new Font("SansSerif", Font.PLAIN, this.size)
                .createGlyphVector(new FontRenderContext(null, true, true), this.text)
                .getOutline(this.x1, this.y1);
    }

    protected float getLineWidth() {
        return 1;
    }
}
