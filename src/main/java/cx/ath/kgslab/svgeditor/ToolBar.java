/*
 * Builds the vertical side panel of the editor: a palette of seven mutually exclusive drawing
 * tools, line-color and fill-color palettes of sixteen colors each with a "none" choice, a card
 * area that swaps between a line-width and a font-size spinner, a small preview, and Clear and
 * Save buttons. Each control pushes its setting both to the canvas and to the preview panel, then
 * refreshes the preview. The listeners dereference the canvas field, so setCanvas must be called
 * before any control is used. Save turns the canvas items into an SVG document and hands it to
 * every registered SaveListener in turn.
 */
package cx.ath.kgslab.svgeditor;

import cx.ath.kgslab.svgeditor.items.Item;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToolBar extends Box {

    /**
     * A 4x2 grid holding seven tools, filled row by row in the order they are added below, leaving
     * one cell empty.
     */
    private JPanel toolPallet = new JPanel(new GridLayout(4, 2));
    private Icon selectIcon = new ImageIcon(getClass().getResource("/select.png"));
    private Icon rectIcon = new ImageIcon(getClass().getResource("/rect.png"));
    private Icon strokeIcon = new ImageIcon(getClass().getResource("/freehand.png"));
    private Icon lineIcon = new ImageIcon(getClass().getResource("/line.png"));
    private Icon textIcon = new ImageIcon(getClass().getResource("/text.png"));
    private Icon circleIcon = new ImageIcon(getClass().getResource("/circle.png"));
    private Icon ellipseIcon = new ImageIcon(getClass().getResource("/ellipse.png"));
    private JToggleButton select = new JToggleButton(selectIcon);
    private JToggleButton rect = new JToggleButton(rectIcon);
    private JToggleButton stroke = new JToggleButton(strokeIcon);
    private JToggleButton line = new JToggleButton(lineIcon);
    private JToggleButton text = new JToggleButton(textIcon);
    private JToggleButton circle = new JToggleButton(circleIcon);
    private JToggleButton ellipse = new JToggleButton(ellipseIcon);
    private ButtonGroup toolGroup = new ButtonGroup();
    private JPanel colorPallet = new JPanel(new BorderLayout());
    private JPanel colorPallet2 = new JPanel(new GridLayout(4, 4));
    private ButtonGroup colorGroup = new ButtonGroup();
    private JPanel fillPallet = new JPanel(new BorderLayout());
    private JPanel fillPallet2 = new JPanel(new GridLayout(4, 4));
    private ButtonGroup fillGroup = new ButtonGroup();
    private JCheckBox noneColor = new JCheckBox("線無し");
    private JCheckBox noneFill = new JCheckBox("塗潰し無し");
    private JCheckBox colorBlack = null;
    private JCheckBox fillBlack = null;
    /**
     * One CardLayout instance switches spinnerPanel between the "line" and "font" cards; the tool
     * listeners call show on it.
     */
    private CardLayout spinnerLayout = new CardLayout();
    private JPanel spinnerPanel = new JPanel(spinnerLayout);
    private JPanel lineSpinnerPanel = new JPanel(spinnerLayout);
    /**
     * Line width in pixels: 1 to 8 in steps of 1, starting at 1.
     */
    private SpinnerNumberModel lineModel = new SpinnerNumberModel(1, 1, 8, 1);
    private JSpinner lineSpinner = new JSpinner(lineModel);
    private JPanel fontSpinnerPanel = new JPanel(spinnerLayout);
    /**
     * Font size: starts at 12 and moves in steps of 2 within 8 to 32, so 12, 14, ... 32 upward and
     * 10, 8 downward.
     */
    private SpinnerNumberModel fontModel = new SpinnerNumberModel(12, 8, 32, 2);
    private JSpinner fontSpinner = new JSpinner(fontModel);
    /**
     * Sixteen colors fill each 4x4 palette; createPallet returns the button for the last entry, so
     * BLACK must stay last for colorBlack and fillBlack to be black.
     */
    private Color[] colors = new Color[]{Color.WHITE, Color.BLUE,
        Color.CYAN, Color.GREEN,
        Color.YELLOW, Color.RED,
        Color.MAGENTA, Color.LIGHT_GRAY,
        Color.DARK_GRAY, new Color(0, 0, 128),
        new Color(0, 128, 128), new Color(0, 128, 0),
        new Color(128, 128, 0), new Color(128, 0, 0),
        new Color(128, 0, 128), Color.BLACK
    };
    /**
     * Preview that receives the same color, fill, size and tool settings as the canvas.
     */
    private SamplePanel dummy = new SamplePanel();
    private JPanel dummyPanel = new JPanel(new BorderLayout());
    private JButton save = new JButton("Save");
    private JButton clear = new JButton("Clear");
    /**
     * Null until setCanvas; every listener below calls into it.
     */
    private CanvasPanel canvas = null;
    private List saveListeners = new ArrayList();

    public ToolBar() {
        super(BoxLayout.Y_AXIS);
        init();
    }

    private void init() {
        this.lineSpinnerPanel.setBorder(new TitledBorder("線の太さ(px)"));
        this.fontSpinnerPanel.setBorder(new TitledBorder("文字サイズ(pt)"));

        this.lineSpinnerPanel.add(this.lineSpinner, BorderLayout.CENTER);
        this.lineSpinner.addChangeListener(new ChangeListener() {

            // Line width and font size go through the same setSize call, so the canvas holds a
            // single size whose meaning depends on the active tool.
            public void stateChanged(ChangeEvent e) {
                int value = ToolBar.this.lineModel.getNumber().intValue();
                ToolBar.this.canvas.setSize(value);
                ToolBar.this.dummy.setSize(value);
                ToolBar.this.dummy.update();
                ToolBar.this.dummy.repaint();
            }
        });

        this.fontSpinnerPanel.add(this.fontSpinner, BorderLayout.CENTER);
        this.fontSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                int value = ToolBar.this.fontModel.getNumber().intValue();
                ToolBar.this.canvas.setSize(value);
                ToolBar.this.dummy.setSize(value);
                ToolBar.this.dummy.update();
                ToolBar.this.dummy.repaint();
            }
        });

        this.spinnerPanel.add(this.lineSpinnerPanel, "line");
        this.spinnerPanel.add(this.fontSpinnerPanel, "font");
        // The line card is shown first because no text tool is active when the bar is built.
        this.spinnerLayout.show(this.spinnerPanel, "line");

        this.dummyPanel.setBorder(new EtchedBorder());
        Dimension size = new Dimension(30, 30);
        this.dummyPanel.setPreferredSize(size);
        this.dummyPanel.setMinimumSize(size);
        this.dummyPanel.add(this.dummy, BorderLayout.CENTER);
        this.add(this.dummyPanel);

        Insets zero = new Insets(0, 0, 0, 0);

        this.select.setMargin(zero);
        this.rect.setMargin(zero);
        this.stroke.setMargin(zero);
        this.line.setMargin(zero);
        this.circle.setMargin(zero);
        this.ellipse.setMargin(zero);
        this.text.setMargin(zero);

        this.toolGroup.add(this.select);
        this.toolGroup.add(this.stroke);
        this.toolGroup.add(this.text);
        this.toolGroup.add(this.line);
        this.toolGroup.add(this.rect);
        this.toolGroup.add(this.circle);
        this.toolGroup.add(this.ellipse);

        this.toolPallet.add(this.select);
        this.toolPallet.add(this.stroke);
        this.toolPallet.add(this.text);
        this.toolPallet.add(this.line);
        this.toolPallet.add(this.rect);
        this.toolPallet.add(this.circle);
        this.toolPallet.add(this.ellipse);
        this.add(this.toolPallet);

        ActionListener colorAction = new ActionListener() {

            // The color is read from the clicked button's background, which createPallet set from
            // the colors array, so each button carries its own color.
            public void actionPerformed(ActionEvent e) {
                canvas.setColor(((JToggleButton) e.getSource()).getBackground());
                dummy.setColor(((JToggleButton) e.getSource()).getBackground());
                dummy.update();
                dummy.repaint();
            }
        };
        this.colorPallet.setBorder(new TitledBorder("線色"));
        this.colorBlack = createPallet(colorAction, this.colorPallet2, this.colorGroup);
        // setSelected fires no action listener, so only the checkbox state changes here; the
        // canvas is still null at this point, which rules out doClick.
        colorBlack.setSelected(true);
        this.colorPallet.add(this.colorPallet2, BorderLayout.CENTER);
        this.noneColor.setBorder(new EmptyBorder(zero));
        this.noneColor.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                canvas.setColor(null);
                dummy.setColor(null);
                dummy.update();
                dummy.repaint();
                
                // Line and fill are never both "none" through these checkboxes: choosing no line
                // while the fill is also none selects black fill, and doClick runs fillAction so
                // the canvas and preview receive black.
                if (noneFill.isSelected()) {
                    fillBlack.setSelected(true);
                    fillBlack.doClick();
                }
            }
        });
        this.colorPallet.add(this.noneColor, BorderLayout.NORTH);
        // Joining colorGroup makes "no line" mutually exclusive with the sixteen color buttons.
        this.colorGroup.add(this.noneColor);

        ActionListener fillAction = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                canvas.setFillColor(((JToggleButton) e.getSource()).getBackground());
                dummy.setFillColor(((JToggleButton) e.getSource()).getBackground());
                dummy.update();
                dummy.repaint();
            }
        };
        this.fillPallet.setBorder(new TitledBorder("塗潰し色"));
        this.fillBlack = createPallet(fillAction, this.fillPallet2, this.fillGroup);
        this.fillPallet.add(this.fillPallet2, BorderLayout.CENTER);
        this.noneFill.setBorder(new EmptyBorder(zero));
        this.fillPallet.add(this.noneFill, BorderLayout.NORTH);
        this.noneFill.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                canvas.setFillColor(null);
                dummy.setFillColor(null);
                dummy.update();
                dummy.repaint();

                // Mirror of the rule in the line handler: choosing no fill while the line is also
                // none restores a black line through colorAction.
                if (noneColor.isSelected()) {
                    colorBlack.setSelected(true);
                    colorBlack.doClick();
                }
            }
        });
        this.fillGroup.add(this.noneFill);
        // The fill starts as "none" on the checkbox only; no listener runs, so the canvas receives
        // nothing at this point.
        this.noneFill.setSelected(true);

        this.add(this.colorPallet);
        this.add(this.fillPallet);
        this.add(this.spinnerPanel);
        this.add(this.clear);
        this.add(this.save);

        this.select.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Selection mode clears the drawing class on canvas and preview; a reflective
                    // exception from these calls is printed and the remaining steps are skipped.
                    canvas.setClazz(null);
                    canvas.setSelecting(true);
                    dummy.setClazz(null);
                    dummy.initItem();
                    dummy.update();
                    dummy.repaint();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                }
            }
        });
        this.rect.addActionListener(new ItemsActionListener(cx.ath.kgslab.svgeditor.items.Rect.class));
        this.stroke.addActionListener(new ItemsActionListener(cx.ath.kgslab.svgeditor.items.Stroke.class));
        this.line.addActionListener(new ItemsActionListener(cx.ath.kgslab.svgeditor.items.Line.class));
        this.circle.addActionListener(new ItemsActionListener(cx.ath.kgslab.svgeditor.items.Circle.class));
        this.ellipse.addActionListener(new ItemsActionListener(cx.ath.kgslab.svgeditor.items.Ellipse.class));
        this.text.addActionListener(new ItemsActionListener(cx.ath.kgslab.svgeditor.items.Text.class));
        this.save.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSvg();
            }
        });
        this.clear.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // A new empty list replaces the strokes rather than emptying the old one, then the
                // canvas is refreshed and redrawn.
                canvas.setStrokes(new ArrayList());
                canvas.update();
                canvas.repaint();
            }
        });
    }

    /**
     * Adds one borderless, opaque checkbox per color to the grid and the group, each wired to the
     * given listener; returns the last one created, or null when colors is empty.
     */
    private JCheckBox createPallet(ActionListener colorAction, JPanel pallet, ButtonGroup group) {
        Insets zero = new Insets(0, 0, 0, 0);
        JCheckBox button = null;
        for (int idx = 0; idx < this.colors.length; idx++) {
            button = new JCheckBox();
            button.setBorder(new EmptyBorder(zero));
            button.setOpaque(true);
            button.setBackground(this.colors[idx]);
            button.setMargin(zero);
            pallet.add(button);
            group.add(button);
            button.addActionListener(colorAction);
        }

        return button;
    }

    private void saveSvg() {
        List list = this.canvas.getStrokes();
        // Example: a 400x300 canvas with two items gives the XML header, an svg root with
        // width='400' height='300', one line per item from getSvgElement, and the closing tag;
        // each item is cast to Item.
        StringBuffer buf = new StringBuffer("<?xml version='1.0' encoding='UTF-8' ?>\n");
        buf.append("<svg");
        buf.append(" xmlns='").append("http://www.w3.org/2000/svg").append("'");
        buf.append(" xml:space='").append("default").append("'");
        buf.append(" width='").append(this.canvas.getWidth()).append("'");
        buf.append(" height='").append(this.canvas.getHeight()).append("'>\n");
        Iterator ite = list.iterator();
        while (ite.hasNext()) {
            Item element = (Item) ite.next();
            buf.append(element.getSvgElement()).append('\n');
        }
        buf.append("</svg>");

        try {
            this.save(buf.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            JOptionPane.showMessageDialog(this, e1.toString(), "Save", JOptionPane.ERROR_MESSAGE);
        }
    }

    public CanvasPanel getCanvas() {
        return canvas;
    }

    public void setCanvas(CanvasPanel panel) {
        this.canvas = panel;
    }

    /**
     * Calls listeners in registration order and lets the first exception propagate to saveSvg.
     */
    public void save(String svg) throws Exception {
        Iterator ite = this.saveListeners.iterator();
        while (ite.hasNext()) {
            SaveListener element = (SaveListener) ite.next();
            element.save(svg);
        }
    }
    
    public void addSaveListener(SaveListener listener) {
        // Nulls are ignored; the same listener added twice is called twice.
        if (listener != null) {
            this.saveListeners.add(listener);
        }
    }

    /**
     * One instance per drawing tool: selecting a tool shows the matching spinner card, resends
     * that spinner's current value, and puts the canvas and preview into drawing mode for the
     * given class.
     */
    private class ItemsActionListener implements ActionListener {

        Class clazz = null;

        public ItemsActionListener(Class clazz) {
            this.clazz = clazz;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // Text uses the font spinner and every other tool the line spinner; example: line
                // width 3, font 12, switching from the line tool to text sends 12 to setSize, and
                // switching back sends 3.
                if (this.clazz.equals(cx.ath.kgslab.svgeditor.items.Text.class)) {
                    ToolBar.this.spinnerLayout.show(ToolBar.this.spinnerPanel, "font");
                    int value = ToolBar.this.fontModel.getNumber().intValue();
                    ToolBar.this.canvas.setSize(value);
                    ToolBar.this.dummy.setSize(value);
                } else {
                    ToolBar.this.spinnerLayout.show(ToolBar.this.spinnerPanel, "line");
                    int value = ToolBar.this.lineModel.getNumber().intValue();
                    ToolBar.this.canvas.setSize(value);
                    ToolBar.this.dummy.setSize(value);
                }
                // Drawing mode: the canvas gets the item class and selection is turned off, the
                // reverse of the select button's settings.
                ToolBar.this.canvas.setClazz(this.clazz);
                ToolBar.this.canvas.setSelecting(false);
                ToolBar.this.dummy.setClazz(this.clazz);
                ToolBar.this.dummy.initItem();
                ToolBar.this.dummy.update();
                ToolBar.this.dummy.repaint();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (InstantiationException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            }

        }
    }
}
