/*
 * Builds a panel with a caption above a read-only text area that always shows a vertical scroll
 * bar. The size methods combine the two children: the width is the wider of the two and the height
 * is their sum. Callers pass any object to setValue. The object is kept for getValue, while its
 * string form is shown and is what getText returns. setBackground pushes a colour to the direct
 * children before applying it to the panel.
 */
package com.hs.swingx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * A class that encapsulates label and a text area.
 */
public class JLabeledTextArea extends JPanel
{
    private static final long serialVersionUID = 1L;

    protected JTextArea textarea;
    protected JLabel label;
    /**
     * Object last given to setValue, returned unchanged by getValue; null until setValue runs.
     */
    protected Object value;
    protected JScrollPane editorScrollPane;

    /**
     * alignment is the caption's horizontal alignment as a SwingConstants value, and alignmentX
     * goes to the text area; the BorderLayout leaves one pixel between regions.
     */
    public JLabeledTextArea(String text, final Icon icon, final int alignment, final float alignmentX)
    {
        super(new BorderLayout(1, 1));
        initGUI(text, icon, alignment, alignmentX);
    }

    /**
     * Short form: no icon, left-aligned caption, text area alignmentX 0.
     */
    public JLabeledTextArea(String text)
    {
        this(text, null, SwingConstants.LEFT, 0.0F);
    }

    /**
     * Assigns label, textarea and editorScrollPane; the size, value and text methods below
     * dereference these and rely on this having run.
     */
    protected void initGUI(String text, final Icon icon, final int alignment, final float alignmentX)
    {
        label = new JLabel(text, icon, alignment);
        label.setAlignmentY(1.0f);
        label.setOpaque(false);
        label.setBackground(new Color(204, 204, 204));
        add(label, BorderLayout.NORTH);
        textarea = new JTextArea();
        editorScrollPane = new JScrollPane(textarea);
        editorScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        textarea.setAlignmentX(alignmentX);
        textarea.setAlignmentY(0f);
        // Read-only, so the shown text changes only through setValue.
        textarea.setEditable(false);
        Dimension dm = textarea.getPreferredSize();
        // The viewport's size is fixed once at build time from the empty area, so later text does
        // not grow the preferred size but scrolls; the extra 4 pixels leave room for the line border.
        editorScrollPane.getViewport().setPreferredSize(new Dimension(dm.width, dm.height + 4));
        textarea.setBorder(BorderFactory.createLineBorder(new Color(0x99, 0x99, 0x99)));
        textarea.setOpaque(false);
        textarea.setBackground(new Color(204, 204, 204));
        add(editorScrollPane, BorderLayout.CENTER);
        label.setFont(new Font("Arial", Font.BOLD, 11));
        textarea.setFont(new Font("Arial", Font.PLAIN, 12));
        textarea.setWrapStyleWord(true);
    }

    /**
     * Label stacked over the scroll pane: for example, a 80x14 label over a 120x40 pane gives
     * 120x54.
     */
    public Dimension getMinimumSize()
    {
        Dimension size = new Dimension(0, 0);
        size.width = Math.max(label.getMinimumSize().width, editorScrollPane.getMinimumSize().width);
        size.height = label.getMinimumSize().height + editorScrollPane.getMinimumSize().height;
        return size;
    }

    /**
     * Same rule as getMinimumSize, using preferred sizes.
     */
    public Dimension getPreferredSize()
    {
        Dimension size = new Dimension(0, 0);
        size.width = Math.max(label.getPreferredSize().width, editorScrollPane.getPreferredSize().width);
        size.height = label.getPreferredSize().height + editorScrollPane.getPreferredSize().height;
        return size;
    }

    /**
     * Same rule again, using maximum sizes.
     */
    public Dimension getMaximumSize()
    {
        Dimension size = new Dimension(0, 0);
        size.width = Math.max(label.getMaximumSize().width, editorScrollPane.getMaximumSize().width);
        size.height = label.getMaximumSize().height + editorScrollPane.getMaximumSize().height;
        return size;
    }

    public void setValue(Object value)
    {
        // The raw object is kept for getValue; the area shows its toString, and null shows as
        // empty text. The area shows the text from its start.
        this.value = value;
        if (this.value != null)
        {
            textarea.setText(this.value.toString());
        }
        else
        {
            textarea.setText("");
        }
        textarea.setCaretPosition(0);
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * Returns the shown text, which after setValue is the value's toString or empty for null, not
     * the stored object.
     */
    public String getText()
    {
        return textarea.getText();
    }

    /**
     * Reaches only the direct children, the label and the scroll pane. If this runs before initGUI
     * has added them, the loop does nothing.
     */
    public void setBackground(Color bg)
    {
        for (int i = 0, nu = getComponentCount(); i < nu; ++i)
        {
            getComponent(i).setBackground(bg);
        }

        super.setBackground(bg);
    }
}
