/*
 * Shows a dialog for defining a schedule block: a mode, a start and end date, a repeat day, a
 * start and end time, overwrite and unschedule flags, an exam and a note. Create runs check()
 * first and then fill(), which writes the entered values into a Properties object. After the
 * dialog hides, the caller reads getData() and m_success. The day combo is enabled or disabled,
 * and its model swapped, whenever the mode selection changes.
 */
package com.hs.erad.client;

import com.hs.erad.model.Exam;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BlockNewPanel extends JDialog {
    private static final long serialVersionUID = 1L;
  
    /**
     * Weekly choices: the index stored as blockDay runs from 0 for Monday to 6 for Sunday.
     */
    private static final WeekDay[] WEEKLYARRAY =
        {
            new WeekDay(0, "Monday"), 
            new WeekDay(1, "Tuesday"),
            new WeekDay(2, "Wednesday"), 
            new WeekDay(3, "Thursday"),
            new WeekDay(4, "Friday"), 
            new WeekDay(5, "Saturday"),
            new WeekDay(6, "Sunday")
                    };

    /**
     * Biweekly choices over two weeks, so the index is week*7 + day; for example 2nd Wednesday is
     * 7 + 2 = 9.
     */
    private static final WeekDay[] BIWEEKLYARRAY =
        {
            new WeekDay(0, "1st Monday"), 
            new WeekDay(1, "1st Tuesday"),
            new WeekDay(2, "1st Wednesday"), 
            new WeekDay(3, "1st Thursday"),
            new WeekDay(4, "1st Friday"), 
            new WeekDay(5, "1st Saturday"),
            new WeekDay(6, "1st Sunday"),
            new WeekDay(7, "2nd Monday"), 
            new WeekDay(8, "2nd Tuesday"),
            new WeekDay(9, "2nd Wednesday"), 
            new WeekDay(10, "2nd Thursday"),
            new WeekDay(11, "2nd Friday"), 
            new WeekDay(12, "2nd Saturday"),
            new WeekDay(13, "2nd Sunday")
                    };

    /**
     * These models are static, so every dialog instance in the JVM shares them, and a day picked
     * in one dialog is still selected in the next.
     */
    static final DefaultComboBoxModel WEEKLYMODEL =
        new DefaultComboBoxModel(WEEKLYARRAY);
    static final DefaultComboBoxModel BIWEEKLYMODEL =
        new DefaultComboBoxModel(BIWEEKLYARRAY);
  
    JTextField m_blockStartTime;
    JTextField m_blockEndTime;
    JCalendarField m_dayStart; 
    JCalendarField m_dayEnd;
    
    JComboBox m_blockMode; 
    JComboBox m_blockDay; 
    
    JCheckBox m_isOverwrite;
    JCheckBox m_isUnschedule;
    JComboBox m_examsCombo;
    JTextField m_notes;
    
    JButton m_createButton;
    JButton m_cancelButton;
    List<Exam> m_exams;
    private Properties m_data;
    /**
     * Set only by check(). It stays false until Create passes validation, and Cancel or closing
     * the window leave it unchanged.
     */
    public boolean m_success;

    public BlockNewPanel(List<Exam> exams) {
        m_data = new Properties();
        m_blockStartTime = new JTextField();
        m_blockEndTime = new JTextField();
        m_dayStart = new JCalendarField(); 
        m_dayEnd = new JCalendarField();
    
        m_blockMode = new JComboBox();
        m_blockDay = new JComboBox();

        m_isOverwrite = new JCheckBox("Overwrite");
        m_isUnschedule = new JCheckBox("Should unschedule");
        m_examsCombo = new JComboBox();
        m_notes = new JTextField();
    
        m_createButton = new JButton("Create");
        m_cancelButton = new JButton("Cancel");
    
        m_exams = exams;
        m_success = false;

        // m_exams must already be assigned here because createGUI builds the exam combo from
        // m_exams.toArray(); a null list would throw.
        createGUI();
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });

    
    }
  
    
    private void createGUI() {
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        JPanel fieldsPanel = new JPanel();
        JPanel buttonsPanel = new JPanel();
        content.add(fieldsPanel, BorderLayout.CENTER);
        content.add(buttonsPanel, BorderLayout.SOUTH);
        getContentPane().add(content);
        
        // Fourteen rows, one for each fieldsPanel.add below, with the paired labels and fields
        // each packed into a two-column sub-panel.
        fieldsPanel.setLayout(new GridLayout(14, 1, 0, 0));
        fieldsPanel.add(new JLabel("Mode:"));
        fieldsPanel.add(m_blockMode);
        JPanel temp = new JPanel(new GridLayout(1, 2, 5, 0));
        temp.add(new JLabel("Start date (YYYYMMDD):"));
        temp.add(new JLabel("End date (YYYYMMDD):"));
        fieldsPanel.add(temp);
        temp = new JPanel(new GridLayout(1, 2, 5, 0));
        temp.add(m_dayStart);
        temp.add(m_dayEnd);
        fieldsPanel.add(temp);
        fieldsPanel.add(new JLabel("Block day"));
        fieldsPanel.add(m_blockDay);
        temp = new JPanel(new GridLayout(1, 2, 5, 0));
        temp.add(new JLabel("Start time (HHMM):"));
        temp.add(new JLabel("End time (HHMM):"));
        fieldsPanel.add(temp);
        temp = new JPanel(new GridLayout(1, 2, 5, 0));
        temp.add(m_blockStartTime);
        temp.add(m_blockEndTime);
        fieldsPanel.add(temp);
        fieldsPanel.add(m_isOverwrite);
        fieldsPanel.add(m_isUnschedule);
        fieldsPanel.add(new JLabel("Modalities:"));
        fieldsPanel.add(m_examsCombo);
        fieldsPanel.add(new JLabel("Note"));
        fieldsPanel.add(m_notes);
        
        // Index 0 ("once") is the mode selected at the end of createGUI, and fill() tests these
        // exact strings.
        String[] modes = {"once","weekly","biweekly","daily"};
        m_blockMode.setModel(new DefaultComboBoxModel(modes));
        m_examsCombo.setModel(new DefaultComboBoxModel(m_exams.toArray()));

        buttonsPanel.add(m_createButton);
        buttonsPanel.add(m_cancelButton);
        
        m_cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        m_createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(check()) {
                    fill();
                    setVisible(false);
                }
            }
        });
        
        // Registered before setSelectedIndex(0) so that call fires it and the day combo starts
        // disabled for "once". For "once" and "daily" the combo keeps whatever model it had,
        // because fill() ignores it in those modes.
        m_blockMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String val = (String) m_blockMode.getSelectedItem();
                if ("once".equals(val)) {
                    m_blockDay.setEnabled(false);
                } else if ("weekly".equals(val)) {
                    m_blockDay.setEnabled(true);
                    m_blockDay.setModel(WEEKLYMODEL);
                } else if ("biweekly".equals(val)) {
                    m_blockDay.setEnabled(true);
                    m_blockDay.setModel(BIWEEKLYMODEL);
                } else if ("daily".equals(val)) {
                    m_blockDay.setEnabled(false);
                    }
            }
        });
        m_blockMode.setSelectedIndex(0);
    }
  
  
    /**
     * Returns null when nothing is selected, for example when the exam list passed in was empty.
     */
    private Exam getSelectedExam() {
        if(m_examsCombo.getSelectedIndex() >= 0) {
            return (Exam) m_examsCombo.getSelectedItem();
        }
        return null;
    }


    /**
     * Uses &= rather than && so every test runs. Each text field must be non-blank after trimming,
     * and an exam must be selected.
     */
    boolean check() {
        boolean ok = true;
        ok &= m_dayStart.getText().trim().length() > 0;
        ok &= m_blockStartTime.getText().trim().length() > 0;
        ok &= m_dayEnd.getText().trim().length() > 0;
        ok &= m_blockEndTime.getText().trim().length() > 0;
        ok &= getSelectedExam() != null;
        m_success = ok;
        return ok;
    }

    /**
     * Call only after check() has passed. Dates come from getInternalDate(), not from the
     * displayed text. Times get "00" appended as seconds, so an entry of "0930" is stored as
     * "093000".
     */
    void fill() {
        Exam exam = getSelectedExam();
        m_data.put("startdate", m_dayStart.getInternalDate().trim());
        m_data.put("starttime", m_blockStartTime.getText().trim() + "00");
        m_data.put("enddate", m_dayEnd.getInternalDate().trim());
        m_data.put("endtime", m_blockEndTime.getText().trim() + "00");
        
        Object mode = m_blockMode.getSelectedItem();
        m_data.put("mode", mode);
        
        // Once and daily store day 0. Otherwise the selected WeekDay index is stored, falling back
        // to Monday (0) if nothing is selected.
        if ("once".equals(mode) || "daily".equals(mode)) {
            m_data.put("blockDay", new Integer(0));
        } else {
            WeekDay day = (WeekDay) m_blockDay.getSelectedItem();
            if(day == null) { day = new WeekDay(0, "Monday"); }
            m_data.put("blockDay", new Integer(day.getIndex()));
        }
        
        // Through Create the exam is never null, because check() requires one; the empty-string
        // branch only matters when fill() is called directly.
        m_data.put("devprocID", (exam == null)? "" : exam.getID());
        // The flags are stored as Boolean objects, not strings, so Properties.getProperty returns
        // null for them and readers must use get().
        m_data.put("isOverwrite", Boolean.valueOf(m_isOverwrite.isSelected()));
        m_data.put("isUnschedule", Boolean.valueOf(m_isUnschedule.isSelected()));
        m_data.put("note", m_notes.getText().trim());
    }

    /**
     * Passes the colour to the dialog's child components and then to the dialog itself.
     */
    public void setBackground(Color color) {
        int nComp = this.getContentPane().getComponentCount();
        for(int i = 0; i < nComp; i++) {
            this.getComponent(i).setBackground(color);
        }
        super.setBackground(color);
    }
    public void setFont(Font font) {
        int nComp = this.getContentPane().getComponentCount();
        for(int i = 0; i < nComp; i++) {
            this.getComponent(i).setFont(font);
        }
        super.setFont(font);
    }
    
    /**
     * Returns the live Properties object. It stays empty until a successful Create.
     */
    public Properties getData() {
        return m_data;
    }
    
    /**
     * Standalone launcher: a frame holding one button that opens the dialog over the exams from
     * DBModel, and closing the frame ends the JVM.
     */
    public static void main(String args[]) {
        JFrame mainFrame = new JFrame();
        JFrame.setDefaultLookAndFeelDecorated(true);
        
        
        JButton button = new JButton();
        mainFrame.getContentPane().add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BlockNewPanel panel = new BlockNewPanel(DBModel.getInstance().getBlockableExamsList());
                panel.setTitle("Create block");
                panel.setBackground(new Color(0xCCCCCC));
                panel.setFont(new Font("Tahoma", Font.BOLD, 11));
                panel.pack();
                // The modality is set before setVisible so that setVisible(true) blocks until the
                // dialog hides.
                panel.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                panel.setLocationRelativeTo(mainFrame);
                panel.setVisible(true);
            }
        });
        
        
        mainFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        mainFrame.pack();
        mainFrame.setVisible(true);
    }
}
