package com.hs.swingx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A label above a read-only text field, the one-line sibling of JLabeledTextArea.
 */
public class JLabeledTextField extends JPanel
{
    private static final long serialVersionUID = 1L;

    protected JTextField m_field;
    protected JLabel m_label;
    protected Object m_value;

    public JLabeledTextField(String text)
    {
        // The 1-pixel vertical gap separates the label from the field.
        super(new BorderLayout(1, 1));
        m_label = new JLabel(text, SwingConstants.LEFT);
        m_label.setOpaque(false);
        m_label.setFont(new Font("Arial", Font.BOLD, 11));
        add(m_label, BorderLayout.NORTH);

        // Read-only; content comes only through setValue.
        m_field = new JTextField();
        m_field.setEditable(false);
        // Not opaque, so the panel's background shows through the field.
        m_field.setOpaque(false);
        m_field.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(new Color(0x99, 0x99, 0x99)),
            BorderFactory.createEmptyBorder(1, 2, 1, 2)));
        m_field.setFont(new Font("Arial", Font.PLAIN, 12));
        add(m_field, BorderLayout.CENTER);
    }

    /**
     * Keeps the object for getValue and shows its toString; null shows as empty text.
     */
    public void setValue(Object value)
    {
        m_value = value;
        m_field.setText(value == null ? "" : value.toString());
        // Moves the caret to the start, so text longer than the field shows its beginning rather
        // than its end.
        m_field.setCaretPosition(0);
    }

    /**
     * The object last given to setValue, not the text shown.
     */
    public Object getValue()
    {
        return m_value;
    }

    public String getText()
    {
        return m_field.getText();
    }

    /**
     * Pushes the colour down to the label and the field before the panel itself.
     */
    public void setBackground(Color bg)
    {
        // Covers every child, including any added after the label and the field.
        for (int i = 0, n = getComponentCount(); i < n; ++i)
        {
            getComponent(i).setBackground(bg);
        }
        super.setBackground(bg);
    }
}
