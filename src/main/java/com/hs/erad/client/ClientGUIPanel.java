/*
 * Builds the scheduling calendar screen. A toolbar sits on top, a split pane holds order and
 * patient tabs beside a scrollable schedule grid, and on the east a date picker sits above tabs
 * for a facility and modality check tree and a list of unscheduled orders. The constructor creates
 * a ScheduleController, registers it with the updater and builds a ScheduleGridModel from the view
 * settings kept statically in DBModel; createAndShowGUI then assembles the components in a fixed
 * order, since later parts read fields set by earlier ones. Ticking tree nodes, clicking an order
 * or switching "Follow order" changes the grid's modality columns and reloads its orders through
 * changeModalitiesList or performFollowOrder. View choices such as mode, interval, tab indices,
 * info visibility and scroll point are written back to DBModel, so a panel built later starts the
 * same way.
 */
package com.hs.erad.client;

import com.hs.erad.model.Facility;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.ModelObject;
import com.hs.erad.model.Order;
import com.hs.erad.model.Patient;
import com.hs.erad.model.Procedure;
import com.hs.swingx.JGrid;
import com.hs.swingx.ResizablePanel;
import com.hs.swingx.calendar.JCalendar;
import com.hs.swingx.grid.JGridHeader;
import com.hs.swingx.table.CheckNode;
import com.hs.swingx.table.CheckRenderer;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;
import com.hs.util.ThreeStateBoolean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Serves as the ActionListener of every toolbar button made by makeNavigationButton;
 * actionPerformed tells them apart by the command strings declared below.
 */
public class ClientGUIPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 6563070353277957362L;
	
	
	/**
	 * Action commands for the calendar span. actionPerformed turns day, work week and week into
	 * modes 1, 2 and 3, the same numbers addButtons compares with DBModel.getCalendarMode() to
	 * choose which button starts pressed.
	 */
	private static final String CALENDAR_DAY = "CALENDAR_DAY";
    private static final String CALENDAR_WEEK5 = "CALENDAR_WEEK5";
    private static final String CALENDAR_WEEK7 = "CALENDAR_WEEK7";
    private static final String CALENDAR_MONTH = "CALENDAR_MONTH";

    /**
     * Column order commands, mapped to order 1 for by-date and 2 for by-modality, the values
     * addButtons compares with DBModel.getCalendarOrder().
     */
    private static final String CALENDAR_BY_TYPE = "CALENDAR_BY_TYPE";
    private static final String CALENDAR_BY_DATE = "CALENDAR_BY_DATE";

    private static final String CALENDAR_UNDO = "CALENDAR_UNDO";
    private static final String CALENDAR_REDO = "CALENDAR_REDO";
    private static final String CALENDAR_NEW = "CALENDAR_NEW";
    private static final String INFO_SHOW = "INFO_SHOW";
    
    /**
     * Interval commands map to scale codes that fall as the interval grows: 15 minutes is 4, 20 is
     * 3, 30 is 2 and 60 is 1. The same codes are used in actionPerformed and in the preselection
     * done by addButtons.
     */
    private static final String SHOW_INTERVAL_15 = "SHOW_INTERVAL_15";
    private static final String SHOW_INTERVAL_20 = "SHOW_INTERVAL_20";
    private static final String SHOW_INTERVAL_30 = "SHOW_INTERVAL_30";
    private static final String SHOW_INTERVAL_60 = "SHOW_INTERVAL_60";
    
    /**
     * Set once by the constructor and read throughout for the DBModel, page navigation, list
     * changes and new blocks.
     */
    ScheduleModelUpdater m_updater;
    
	JGridHeader m_leftHeader;
    JGridHeader m_topHeader;

    /**
     * One model instance is shared by both headers, the grid and the controller, so a change of
     * mode, scale or modalities made through any of them shows in all.
     */
    ScheduleGridModel m_gridModel;
    ScheduleController m_controller;
    JCalendar m_calendarPanel;
    OrderTransferHandler m_transferHandler;
    MouseListener m_listener;
	JComboBox m_comboBox;
    JList m_modalitiesList;
    
	
    JTabbedPane m_infoPanel;
	JTabbedPane m_ordersPanel;
	ScheduleGrid m_grid;
	
	
	
	JScrollPane m_scroll;	
	JSplitPane m_splitPane;
	/**
	 * Floating panel that follows the pointer while an order is dragged over the grid. createGrid
	 * adds the first one to the grid hidden, and a drag gesture on the orders list replaces it
	 * with one labelled and sized for the dragged order.
	 */
	ResizablePanel m_orderComponent;	
	
	static List<Object> m_savedTree = null;
	
	String m_currentStatusFilter ="ALL STATUSES";
	String m_currentProcedureFilter ="ALL PROCEDURES";
	
	OrderInformationPanel m_orderInformationPanel;
	PatientInformationPanel m_patientInformationPanel;
	NodeSelectionListener m_nodeListener;
	
	JSpinner m_gridSpinner;
	
	JCheckBox m_gridcb;

	JTree m_tree;

	int m_igridSize;

	/**
	 * Pairs a display name with an interval scale code. toString returns the name so a JComboBox
	 * shows it, and actionPerformed reads getValue from the selected item of any combo box that
	 * fires.
	 */
	@SuppressWarnings("serial")
	private class TimePeriodContainer {
		int m_ivalue;
		String m_sname;

		TimePeriodContainer(String name, int value) {
			m_sname = name;			
			m_ivalue = value;
		}

		@Override
        public String toString() {
			return m_sname;
		}
		
		public int getValue() {
			return m_ivalue;
		}

	}
	
	/**
	 * Returns an empty panel laid out as five rows with 3 pixel vertical gaps; nothing is added to
	 * it here.
	 */
	protected JPanel createLabelsGrid() {
		JPanel panel = new JPanel(new GridLayout(5, 1, 0, 3));
		
		return panel;
	}

	/**
	 * Builds the schedule grid with its date column header and time row header inside a scroll
	 * pane, and returns the scroll pane. It needs m_updater, m_gridModel, m_controller,
	 * m_transferHandler and m_orderComponent set first, which the constructor and createAndShowGUI
	 * ensure.
	 */
	@SuppressWarnings("serial")
    private JComponent createGrid() {
		DBModel dbModel = m_updater.getDbModel();
		
		// Both headers read the shared grid model: the top one draws the date columns and the left
		// one the time rows.
		m_topHeader = new JGridHeader(m_gridModel, JGridHeader.COLUMNS);
		m_topHeader.setRenderer(new DateColumnsRenderer());
		
		m_leftHeader = new JGridHeader(m_gridModel, JGridHeader.ROWS);
		m_leftHeader.setRenderer(new TimeRowsRenderer());
		
		m_grid = new ScheduleGrid(m_gridModel);
	    ScheduleGridRenderer r = new ScheduleGridRenderer();
	    m_grid.setGridRenderer(r);
	    m_grid.setColumnsHeader(m_topHeader);
	    m_grid.setRowsHeader(m_leftHeader);
	    m_grid.setTransferHandler(m_transferHandler);
	    
	    
	    // The drag panel lives inside the grid, so the bounds OrderDropTarget gives it are in grid
	    // coordinates; it stays hidden until a drag passes over.
	    m_grid.add(m_orderComponent);
	    m_orderComponent.setVisible(false);
	    
	    // The controller gets the updater, model and grid before it is registered as a DBModel
	    // listener, so any model event it receives can already reach them.
	    m_controller.setUpdater(m_updater);
	    m_controller.setModel(m_gridModel);
	    m_controller.setGrid(m_grid);

	    m_controller.setSnapToGrid(true);
		// A panel built again in the same JVM replaces the earlier one, whose listeners go.
		dbModel.listeners.clear();
		dbModel.addModelListener(m_controller);
		
	    // The grid's preferred size comes from the headers, so the scroll pane covers the full
	    // width of the date columns and the full height of the time rows; the headers must be
	    // built before this.
	    int w = m_topHeader.getPreferredSize().width;
	    int h = m_leftHeader.getPreferredSize().height;
	    m_grid.setPreferredSize(new Dimension(w, h));
	    
	    // Filler panels in the header colour; the first two are placed in the upper left and upper
	    // right corners of the scroll pane.
	    JPanel corner = new JPanel();
	    corner.setBackground(new Color(144, 172, 248));
	    
		JPanel corner2 = new JPanel();
		corner2.setBackground(new Color(144, 172, 248));
		
		JPanel corner3 = new JPanel();
		corner3.setBackground(new Color(144, 172, 248));
		
		JPanel corner4 = new JPanel();
		corner4.setBackground(new Color(144, 172, 248));
		
		m_scroll =new JScrollPane(m_grid);
		
		
	    m_scroll.setColumnHeaderView(m_topHeader);
	    m_scroll.setRowHeaderView(m_leftHeader);
	    m_scroll.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER,corner);
	    m_scroll.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER,corner2);
		m_scroll.setViewportBorder(BorderFactory.createLineBorder(Color.black));

	    m_scroll.setAutoscrolls(true);
	    // Vertical scrolling moves 5 pixels per arrow click and 60 per track click.
	    m_scroll.getVerticalScrollBar().setBlockIncrement(60);
	    m_scroll.getVerticalScrollBar().setUnitIncrement(5);
	   
	    // Horizontal scrolling is tied to the column width: with a minimum column width of 100
	    // pixels, an arrow click moves 100 and a track click 300.
	    m_scroll.getHorizontalScrollBar().setBlockIncrement(m_grid.getMinColumnWidth() * 3);
	    m_scroll.getHorizontalScrollBar().setUnitIncrement(m_grid.getMinColumnWidth());
	    
	    
	    return m_scroll;
	}
	
    /**
     * All order loading for the grid passes through here to the controller, which holds the orders
     * drawn on the grid.
     */
    private void setOrders(Collection<Order> or) {
    	m_controller.setOrders(or);
    }

	/**
	 * Keeps only one view holding the shown order: a source that is a grid clears the list
	 * selection, and any other source clears the grid's selected shape. The order panel then shows
	 * the order and the patient panel its patient, or both are emptied when order is null.
	 */
	protected void showOrderInformation(Object source, Order order) {
		if(source instanceof JGrid) {
			m_ordersList.clearSelection();
		}
		else {
			m_grid.setSelectedShape(null);
		}
		m_orderInformationPanel.setOrder(order);
		if(order != null) {
			showPatientInformation(order.getPatient());
		}
		else {
			showPatientInformation(null);
		}
	}
	protected void showPatientInformation(Patient patient) {
		m_patientInformationPanel.setPatient(patient);
		
	}
	
	protected Component createOrderInformationPane() {
		m_orderInformationPanel = new OrderInformationPanel();
		m_orderInformationPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		m_orderInformationPanel.setBackground(new Color(204, 204, 204));
		m_orderInformationPanel.setFont(new Font("Tahoma", Font.BOLD, 11));
		return m_orderInformationPanel;
	}
	protected Component createPatientInformationPane() {
		m_patientInformationPanel = new PatientInformationPanel();
		m_patientInformationPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		m_patientInformationPanel.setBackground(new Color(204, 204, 204));
		return m_patientInformationPanel;
	}

	/**
	 * Builds the Order and Patient tabs and creates the two panels that showOrderInformation
	 * fills. The last chosen tab is restored from DBModel and each change of tab is written back,
	 * so a rebuilt panel opens on the same tab.
	 */
	protected JTabbedPane createInformationPane() {
		final JTabbedPane tabbedPane = new JTabbedPane();

		Component pane = createOrderInformationPane();
		Component panePatient = createPatientInformationPane();

		tabbedPane.addTab("Order", pane);
		tabbedPane.addTab("Patient", panePatient);
		tabbedPane.setSelectedIndex(DBModel.getCalendarInfoTabIndex());
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				DBModel.setCalendarInfoTabIndex(tabbedPane.getSelectedIndex());
			}
		});
		tabbedPane.setBackground(new Color(204, 204, 204));
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setFont(new Font("Arial", Font.BOLD, 11));
		
		return tabbedPane;
	}
	
	protected JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();

		addButtons(toolBar);

		toolBar.setFloatable(false);
		toolBar.setOpaque(true);
		toolBar.setBackground(new Color(204, 204, 204));
		toolBar.setMargin(new Insets(3, 3, 3, 3));
		return toolBar;
	}
	
	/**
	 * Adds the toolbar buttons in three exclusive groups for span, column order and interval, then
	 * the info toggle and the create block button. Each group's initial selection comes from the
	 * stored DBModel setting.
	 */
	protected void addButtons(JToolBar toolBar) {
		ButtonGroup group = new ButtonGroup();

		// Toggle buttons start selected, so on ButtonGroup.add only the first member of a group
		// keeps that state. setSelected(true) on the stored match then moves the group's
		// selection. setSelected(false) cannot clear a group's selection, so a stored value
		// matching no button leaves the first button pressed.
		AbstractButton day = makeNavigationButton("co-1", CALENDAR_DAY, "Day", "Day",true);
		toolBar.add(day);
		group.add(day);
		day.setSelected(DBModel.getCalendarMode()==1);
		
		AbstractButton week5 = makeNavigationButton("co-5", CALENDAR_WEEK5, "Work Week", "Work Week",true);
		toolBar.add(week5);
		group.add(week5);
		week5.setSelected(DBModel.getCalendarMode()==2);

		
		AbstractButton week7 = makeNavigationButton("co-7", CALENDAR_WEEK7, "Week", "Week",true);
		toolBar.add(week7);
		group.add(week7);
		week7.setSelected(DBModel.getCalendarMode()==3);

		toolBar.addSeparator();
		ButtonGroup group1 = new ButtonGroup();
		AbstractButton orderByDateButton = makeNavigationButton("cm-1", CALENDAR_BY_DATE, "Order by date", "By date",true);
		group1.add(orderByDateButton);
		orderByDateButton.setSelected(DBModel.getCalendarOrder()==1);
		
		
		toolBar.add(orderByDateButton);
		
		AbstractButton orderByTypeButton = makeNavigationButton("cm-2", CALENDAR_BY_TYPE, "Order by modality", "By modality",true);
		group1.add(orderByTypeButton);
		orderByTypeButton.setSelected(DBModel.getCalendarOrder()==2);
		toolBar.add(orderByTypeButton);
		toolBar.addSeparator();
		
		
		ButtonGroup intervals = new ButtonGroup();
		
		AbstractButton I15_Button = makeNavigationButton("cm-15", SHOW_INTERVAL_15, "Set interval to 15 minutes", "15 minutes",true);
		intervals.add(I15_Button);
		I15_Button.setSelected(DBModel.getCalendarScale()==4);
		toolBar.add(I15_Button);
		
		AbstractButton I20_Button = makeNavigationButton("cm-20", SHOW_INTERVAL_20, "Set interval to 20 minutes", "20 minutes",true);
		intervals.add(I20_Button);
		I20_Button.setSelected(DBModel.getCalendarScale()==3);
		toolBar.add(I20_Button);
		
		AbstractButton I30_Button = makeNavigationButton("cm-30", SHOW_INTERVAL_30, "Set interval to 30 minutes", "30 minutes",true);
		intervals.add(I30_Button);
		I30_Button.setSelected(DBModel.getCalendarScale()==2);
		toolBar.add(I30_Button);
		
		AbstractButton I60_Button = makeNavigationButton("cm-60", SHOW_INTERVAL_60, "Set interval to 60 minutes", "60 minutes",true);
		intervals.add(I60_Button);
		I60_Button.setSelected(DBModel.getCalendarScale()==1);
		toolBar.add(I60_Button);

		toolBar.addSeparator();
	
		// Not in a group: the info toggle reflects DBModel.isCalendarInfo() and flips the
		// information pane through changeInfoPanelVisibility.
		AbstractButton info = makeNavigationButton("info", INFO_SHOW, "Show/hide information pane", "Info show/hide",true);
		info.setSelected(DBModel.isCalendarInfo());
		
				
		toolBar.add(info);
		
		toolBar.addSeparator();

		// A plain JButton, so it never stays pressed; its command opens the create block dialog
		// through createBlock.
		AbstractButton createNew = makeNavigationButton("new", CALENDAR_NEW, "Create block", "Create block",false);
		toolBar.add(createNew);
		
	}
	
	/**
	 * Resolves an image under the client images package on the class path. When the image is not
	 * found, it prints the path to standard error and returns null.
	 */
	protected ImageIcon getIcon(String baseName) {
		String imagePath = "/com/hs/erad/client/images/" + baseName;
		URL imageURL = getClass().getResource(imagePath);
	    if (imageURL != null) {
			return new ImageIcon(imageURL);
	    } else {
            System.err.println("Resource not found: " + imagePath);
            return null;
	    }
	}
	
    /**
     * Public static instance that makePendingOrdersPanel uses to make its plain image buttons.
     */
    public static final ButtonCreator BUTTONMAKER = new ButtonCreator();
    /**
     * Makes a non-toggle button from three GIFs named after baseName: for "btn-filter" it loads
     * btn-filter.gif, btn-filter-pressed.gif and btn-filter-roll.gif from the client images
     * package. A missing image is only reported on standard error. Unlike makeNavigationButton, a
     * missing base image leaves the button with neither icon nor text.
     */
    static public class ButtonCreator {
		protected JButton makeUsualButton(String baseName, String toolTipText) {
		    String imgLocation = "/com/hs/erad/client/images/" + baseName + ".gif";
		    String imgLocationPressed = "/com/hs/erad/client/images/" + baseName + "-pressed.gif";
		    String imgLocationRoll = "/com/hs/erad/client/images/" + baseName + "-roll.gif";
		    
		    URL imageURL = ClientGUIPanel.class.getResource(imgLocation);
		    URL imageURLPressed = ClientGUIPanel.class.getResource(imgLocationPressed);
		    URL imageURLRoll = ClientGUIPanel.class.getResource(imgLocationRoll);

			
		    JButton button = new JButton();		    
		    button.setMargin(new Insets(0,0,0,0));
			button.setIconTextGap(0);
			button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			button.setBorder(BorderFactory.createEmptyBorder());
			
			button.setOpaque(true);
			button.setBackground(new Color(204, 204, 204));
			button.setToolTipText(toolTipText);
			
			if (imageURL != null) {
				button.setIcon(new ImageIcon(imageURL));
			} else {
			    System.err.println("Resource not found: " + imgLocation);
			}
			if (imageURLPressed != null) {
				ImageIcon im = new ImageIcon(imageURLPressed);
				button.setPressedIcon(im);
				button.setSelectedIcon(im);
			} else {
			    System.err.println("Resource not found: " + imgLocationPressed);
			}
			
			if (imageURLRoll != null) {
                button.setRolloverIcon(new ImageIcon(imageURLRoll));
			} else {
			    System.err.println("Resource not found: " + imgLocationRoll);
			}
			
			return button;
		}
	}
    
	/**
	 * Makes a toolbar button from the same three-GIF naming scheme as ButtonCreator, but sends its
	 * action to this panel's actionPerformed with the given command. toggle chooses a
	 * JToggleButton, created already selected, or a plain JButton. When the base image is missing
	 * the button shows altText instead, so it still has a visible face.
	 */
	protected AbstractButton makeNavigationButton(String baseName, String actionCommand, String toolTipText, String altText, boolean toggle) {
  	  // Look for the image.
  	    String imgLocation = "/com/hs/erad/client/images/" + baseName + ".gif";
  	    String imgLocationPressed = "/com/hs/erad/client/images/" + baseName + "-pressed.gif";
  	    String imgLocationRoll = "/com/hs/erad/client/images/" + baseName + "-roll.gif";
  	    
  	    URL imageURL = getClass().getResource(imgLocation);
  	    URL imageURLPressed = getClass().getResource(imgLocationPressed);
  	    URL imageURLRoll = getClass().getResource(imgLocationRoll);

  	    // Create and initialize the button.
  	    AbstractButton b;
		if(toggle) {
			b = new JToggleButton("", true);
		}
		else {
			b = new JButton();
		}
  	    

  	    b.setActionCommand(actionCommand);
  	    b.setToolTipText(toolTipText);
  	    b.addActionListener(this);
  	    
  	    
  		b.setMargin(new Insets(0,0,0,0));
  		b.setIconTextGap(0);
  		b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  		b.setBorder(BorderFactory.createEmptyBorder());
  	    		  		  	  	  

  	    if (imageURL != null) {
  	        b.setIcon(new ImageIcon(imageURL, altText));
  	    } else {
  	        b.setText(altText);
  	        System.err.println("Resource not found: " + imgLocation);
  	    }
		// The pressed image doubles as the selected icon, so a toggle button that is on looks held
		// down.
		if (imageURLPressed != null) {
			ImageIcon im = new ImageIcon(imageURLPressed, altText);
			b.setPressedIcon(im);
			b.setSelectedIcon(im);
		} else {
		    System.err.println("Resource not found: " + imgLocationPressed);
		}
		
		if (imageURLRoll != null) {
            b.setRolloverIcon(new ImageIcon(imageURLRoll, altText));
		} else {
		    System.err.println("Resource not found: " + imgLocationRoll);
		}

  	    return b;
  	}

   	
    /**
     * Order matters here. The controller must exist before the updater is pointed at it and before
     * the drag panel takes its snap provider. The grid model and drag panel must exist before
     * createAndShowGUI, whose createGrid uses both.
     */
    public ClientGUIPanel(ScheduleModelUpdater updater) {
    	m_updater = updater;
    	
    	m_controller = new ScheduleController();

        this.m_updater.setResultListener(m_controller);
        this.m_updater.setWarningListener(m_controller);
        
    	// The grid model starts with no modalities and the fixed arguments 0 and 24, and takes
    	// mode, column order and scale from DBModel. createAndShowGUI fills the modality columns
    	// afterwards from the facility tree.
    	m_gridModel = new ScheduleGridModel(Locale.getDefault(),  
    			new ArrayList<ModalityInterface>(), 
    			DBModel.getCalendarMode(), 
    			DBModel.getCalendarOrder(), 
    			0, 24, 
    			DBModel.getCalendarScale());
        
    	// Placeholder drag panel with no text, no order and zero duration; a drag gesture replaces
    	// it with one for the dragged order.
    	m_orderComponent = new ResizablePanel("", 0, null, m_controller.m_snapProvider, 0);

    	// The saved tree is static, so every panel instance shares it. It holds the ticked
    	// facilities and modalities (the nodes' objects) saved when "Follow order" is switched on,
    	// until they are restored.
    	if(m_savedTree==null) {
    		m_savedTree = new ArrayList<Object>();
    	}
        createAndShowGUI();
        
        // Scroll the grid to the saved position (or the start of operating hours) once the layout is done
        new Thread(new Runnable() {
			public void run() {
				// An interrupted sleep is only printed, and the scroll still goes ahead.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					System.out.println(e);
				}
				
				DBModel model = DBModel.getInstance();
				
			    // A stored point other than null or (0,0) gives the y. Otherwise y is the pixel
			    // position logicY2real gives for the minutes returned by getOperatingFrom; with
			    // 480, the grid opens at logicY2real(480).
			    Point calendarPoint = DBModel.getCalendarPoint();
			    int y;
			    if( (calendarPoint == null) || (new Point(0,0).equals(calendarPoint)) ) {
					    int minutesFrom = model.getOperatingFrom();
					    y = m_controller.logicY2real(minutesFrom);
			    }
			    else {
			    	y = calendarPoint.y;
			    }
			    
			    // The grid is scrolled on the event thread.
			    SwingUtilities.invokeLater(new Runnable() {
			        public void run() {
			            // x is kept from the current view unless a point is stored. A (0,0) point
			            // therefore scrolls to the left edge, while a null point leaves the
			            // horizontal position alone.
			            Rectangle rect = m_grid.getVisibleRect();
			            if (calendarPoint != null) {
			            	rect.x = calendarPoint.x;
			            }
			            rect.y = y;
			    
			            m_grid.scrollRectToVisible(rect);		
			            m_grid.revalidate();
			            		 
			            m_scroll.repaint();
			        }
			    });
			}
		}).start();        
        
    	
    }
    
    public OrderDragController getDragController() {
    	return m_controller.getDragController();
    }
    
    /**
     * Backs m_ordersList; filterOrders clears and refills it.
     */
    OrdersListModel m_listModel;
    
    JButton m_filterButton;
    JButton m_listButton;
    JButton m_listsButton;
    JButton m_sortButton;
    JLabel m_labelAmount;
    JOrderList m_ordersList;

    JCheckBox m_filterCheckBox;
    JLabel m_selectedListLabel = new JLabel();
	JComboBox m_selectedListCombo;

    
    /**
     * Assembles the panel in an order that matters. The transfer handler comes first because
     * createGrid and the orders list attach it. The grid and information pane come before the east
     * tabs, because restoring the selected order there uses m_grid and the information panels. The
     * east tabs build the tree that checkModalities and changeModalitiesList read. The controller
     * is registered for date selection only after the stored date is restored, so the restore
     * doesn't reach it through that listener.
     */
    void createAndShowGUI() {
        m_transferHandler = new OrderTransferHandler();

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder());
        
        JPanel panel = new JPanel(new BorderLayout());
        
	
        JComponent comp = createGrid();
		m_infoPanel = createInformationPane();
		m_infoPanel.setVisible(DBModel.isCalendarInfo());
		
		
		// Information pane on the left, grid on the right. The minimum sizes, 400 by 100 for the
		// grid and 200 by 150 for the information pane, bound where the divider can be dragged.
		m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	    m_splitPane.setLeftComponent(m_infoPanel);
	    m_splitPane.setRightComponent(comp);
	    m_splitPane.setOneTouchExpandable(false);
	    m_splitPane.setDividerSize(4);
	    comp.setMinimumSize(new Dimension(400, 100));
	    m_infoPanel.setMinimumSize(new Dimension(200, 150));
		
		panel.add(m_splitPane, BorderLayout.CENTER);
				
	    m_controller.setParentPanel(this);
	    add(panel, BorderLayout.CENTER);
	    
        // Create the navigation toolbar.
	    JToolBar navigationToolBar = createToolBar();
	    navigationToolBar.setFloatable(false);
	    navigationToolBar.setRollover(true);
	    add(navigationToolBar, BorderLayout.PAGE_START);
	    
		JPanel panel2 = new JPanel(new BorderLayout());
		m_calendarPanel = new JCalendar();
	    m_calendarPanel.addLocaleStateListener(m_controller);
		m_ordersPanel = createTabbedPane();
		panel2.add(m_calendarPanel, BorderLayout.NORTH);
		panel2.add(m_ordersPanel, BorderLayout.CENTER);
		
		add(panel2,BorderLayout.EAST);
		
		setBackground(new Color(204, 204, 204));
		comp.setBackground(new Color(204, 204, 204));
		panel2.setBackground(new Color(204, 204, 204));
		panel.setBackground(new Color(204, 204, 204));



		// Ticks the tree from the stored selection, or ticks everything when none is stored. It
		// then sets the grid's modality columns from the modality nodes now ticked and loads their
		// orders.
		checkModalities();
		changeModalitiesList(m_nodeListener.getSelectedModalities());
		
		if(DBModel.getCalendarDay() != -1) {
			m_calendarPanel.setSelectedDate(DBModel.getCalendarYear(), DBModel.getCalendarMonth(), DBModel.getCalendarDay());
		}
        m_calendarPanel.addDateSelectionListener(m_controller);
	    m_calendarPanel.select();
        
    }

	/**
	 * Rebuilds DBModel's selected list from the tree: each ticked modality node, plus each ticked
	 * facility node that has no children; the root holds only a label and is never added. For
	 * example, with facility A holding CT and MR and only CT ticked, and an empty facility B
	 * ticked, the list becomes CT and B. Every selectNode call ends here, so the stored list
	 * follows each tick.
	 */
	@SuppressWarnings("unchecked")
	void syncSelectedNodes() {
		DBModel.cleanSelectedModalities();
		Enumeration tmp = ((CheckNode)m_tree.getModel().getRoot()).breadthFirstEnumeration();
		while (tmp.hasMoreElements()) {
			CheckNode node = (CheckNode)tmp.nextElement();
			// getPath ends with the node itself, so lastNode is the enumerated node; the other
			// tree walks in this class use the same step.
			TreeNode treeNode[] = node.getPath();
			CheckNode lastNode = (CheckNode)treeNode[treeNode.length-1];
			
			if(lastNode.getState()==ThreeStateBoolean.TRUE) {
				if(lastNode.getUserObject() instanceof ModalityInterface) {
					DBModel.addSelectedModality((ModelObject) lastNode.getUserObject());
				}
				else if( (lastNode.getUserObject() instanceof Facility) && (!lastNode.children().hasMoreElements()) ) {
					DBModel.addSelectedModality((ModelObject) lastNode.getUserObject());
				}
			}
		}
	}
    
    /**
     * With a stored selection, only nodes whose objects are in it are ticked, each through
     * selectNode so its parents are recomputed; nodes not listed keep the state they were built
     * with. With an empty selection the root is ticked, which cascades to every facility and
     * modality, and the result is stored at once.
     */
    @SuppressWarnings("unchecked")
	void checkModalities() {
		List list = DBModel.getSelectedModalities();
		
		if(list.size() > 0) {
			Enumeration tmp = ((CheckNode)m_tree.getModel().getRoot()).breadthFirstEnumeration();
			while (tmp.hasMoreElements()) {
				CheckNode node = (CheckNode)tmp.nextElement();
				TreeNode treeNode[] = node.getPath();
				CheckNode lastNode = (CheckNode)treeNode[treeNode.length-1];
				
				if(lastNode.getUserObject() instanceof ModalityInterface) {
					if(list.contains(lastNode.getUserObject())) {
						selectNode(lastNode, ThreeStateBoolean.TRUE);
					}
				}
				else if( (lastNode.getUserObject() instanceof Facility) && (!lastNode.children().hasMoreElements()) ) {
					if(list.contains(lastNode.getUserObject())) {
						selectNode(lastNode, ThreeStateBoolean.TRUE);
					}
				}
			}
		}
		else {
			selectNode((CheckNode) m_tree.getModel().getRoot(), ThreeStateBoolean.TRUE);
			syncSelectedNodes();
		}
	
		m_tree.revalidate();
		m_tree.repaint();
	}

	/**
	 * Refills the orders list with the unscheduled orders that pass the grid model's current
	 * filter, and shows their count.
	 */
	@SuppressWarnings("unchecked")
	void filterOrders() {
    	m_listModel.clear();
    	Collection<Order> orders = m_updater.getDbModel().getUnscheduledOrders();
    	for (Order order : orders) {
			if(m_controller.getModel().getFilter().isMatch(order)) {
				m_listModel.addElement(order);
			}
		}
    	
    	m_labelAmount.setText(String.valueOf(m_listModel.getSize()));
    }
	/**
	 * Guards the combo box listener. It is false while updateLists refills the combo, because
	 * removing, adding and selecting items fire action events that would otherwise submit a list
	 * change nobody chose.
	 */
	@SuppressWarnings("unchecked")
	boolean dispatchComboEvents;
	/**
	 * Refills the list names from DBModel and selects the stored current list; dispatchComboEvents
	 * is set back to true only at the end.
	 */
	public void updateLists() {
		dispatchComboEvents = false;
		
	    DefaultComboBoxModel model = (DefaultComboBoxModel) m_selectedListCombo.getModel();
	    model.removeAllElements();
	    for (String item :DBModel.getLists() ) {
	    	model.addElement(item);
		}
	    m_selectedListCombo.setSelectedItem(DBModel.getSelectedList());
	    
	    dispatchComboEvents = true;
	}
    /**
     * Builds the Orders tab: the unscheduled orders list with its drag, click and model listeners;
     * a top row with the list combo and the list, filter and sort buttons; and a row with the
     * order count and the Follow order box. It must run after createGrid, makeFacilityTreePanel
     * and the calendar are built, since its closing restore of the selected order uses m_grid,
     * m_tree and m_calendarPanel.
     */
    protected Component makePendingOrdersPanel() {
		JPanel panel = new JPanel(new BorderLayout());

    	DBModel dbModel = m_updater.getDbModel();
    	
    	m_listModel = new OrdersListModel();
    	m_listModel.addOrders(dbModel.getUnscheduledOrders());
    	m_ordersList = new JOrderList(m_listModel, m_controller);
    	
    	m_ordersList.setTransferHandler(m_transferHandler);
    	m_currentStatusFilter ="ALL STATUSES";
    	    	
		m_ordersList.setFont(new Font("Arial", Font.PLAIN, 11));
		OrderListCellRenderer r = new OrderListCellRenderer();
		
    	m_ordersList.setCellRenderer(r);

    	
		JScrollPane pane = new JScrollPane(m_ordersList);
		
		JPanel topPanel = new JPanel(new BorderLayout());
		JPanel tmpPanel = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel(new GridLayout(1, 3,1,0));
		JPanel infoPanel = new JPanel(new BorderLayout(2, 0));
		
		topPanel.setBackground(new Color(204, 204, 204));
		tmpPanel.setBackground(new Color(204, 204, 204));
		topPanel.add(buttonPanel, BorderLayout.EAST);		
		topPanel.add(tmpPanel, BorderLayout.CENTER);
		buttonPanel.setBackground(new Color(204, 204, 204));
		infoPanel.setBackground(new Color(204, 204, 204));
		pane.setBackground(new Color(204, 204, 204));
		

	    // Each of the three navigation buttons stores the grid's visible top left corner in
	    // DBModel before leaving. The constructor's scroll worker reads that point when the
	    // calendar is built again.
	    m_filterButton = BUTTONMAKER.makeUsualButton("btn-filter", "Edit filter");
		    
	    m_filterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DBModel.setCalendarPoint(m_grid.getVisibleRect().getLocation());
				ClientGUIPanel.this.m_updater.goToFiltersPage();
			}
		});
		
	    m_sortButton = BUTTONMAKER.makeUsualButton("btn-sort", "Change sort order");
	    m_sortButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DBModel.setCalendarPoint(m_grid.getVisibleRect().getLocation());
				ClientGUIPanel.this.m_updater.goToSortPage();
			}
		});
	    
	    
	    m_listButton = BUTTONMAKER.makeUsualButton("btn-list", "List");
	    m_listButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DBModel.setCalendarPoint(m_grid.getVisibleRect().getLocation());
				ClientGUIPanel.this.m_updater.goToListPage();
			}
		});
	    
		// The combo is filled by updateLists before its listener is added, so the first fill
		// submits nothing.
		m_selectedListCombo = new JComboBox(new DefaultComboBoxModel());
		updateLists();
		m_selectedListCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Object[] ol = m_selectedListCombo.getSelectedObjects();
				// Submits only changes made while dispatching is on and an item is selected; the
				// item's toString is sent as the list name.
				if(dispatchComboEvents && ol!=null && ol.length>0) {
					m_updater.submitChangeList(ol[0].toString());
				}
			}
		});
		tmpPanel.add(m_selectedListCombo,BorderLayout.CENTER);
		
		// The drag takes the pressed order before following, below, refills the list under the pointer.
		m_ordersList.addMouseMotionListener(m_controller.orderDragController);
		m_ordersList.addMouseListener(m_controller.orderDragController);
	    // A single press with exactly one order selected follows that order, shows its information
	    // and stores it as the selected order in DBModel. modelChanged and a rebuilt panel use
	    // that stored order to select it again. Presses with none or several orders selected do
	    // nothing here.
	    m_ordersList.addMouseListener(new MouseAdapter(){
	        public void mousePressed(MouseEvent e){
	        	Object[] selectedObjects = m_ordersList.getSelectedValues();
	        	
	        	if(selectedObjects.length!=1) {
	        		return;
	        	}
	            if (e.getClickCount() == 1) {
	          	  performFollowOrder(selectedObjects[0]);
	          	  e.consume();
	          	  showOrderInformation(e.getSource(),(Order) selectedObjects[0]);
	          	  DBModel.setSelectedOrder((Order) selectedObjects[0]);
	            }
	        }
	    });

		// Registered after createGrid cleared the listener list, so it sits beside the controller.
		// On every model change the list is refiltered, and the stored selected order is selected
		// again if it is still unscheduled.
		dbModel.addModelListener(new DBModelListener() {
			public void selectedListChanged() {
				m_selectedListLabel.setText(DBModel.getSelectedList());
			}
			public void modelChanged() {
				filterOrders();
				m_labelAmount.setText(String.valueOf(m_listModel.getSize()));
				
				Order order = DBModel.getSelectedOrder();
				if(order != null && !order.getStatus().isScheduled()) {
					m_ordersList.setSelectedValue(order, true);
				}
			}
		});
        
		
		m_ordersList.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
			}
		});
        
		// Ticking Follow order saves the tree's ticked objects in m_savedTree and, with one order
		// selected, narrows the grid to that order's modalities. Unticking restores the saved
		// ticks, rebuilds the columns from the tree, and passes the selected order's modalities to
		// setSuitableModalities without changing the columns. Either way the choice is stored in
		// DBModel and the tree's ticks are synced to it.
		m_filterCheckBox = new JCheckBox("Follow order");
		m_filterCheckBox.setSelected(DBModel.getFollowOrder());
		m_filterCheckBox.addItemListener(new ItemListener() {
		  public void itemStateChanged(ItemEvent e) {
              ItemSelectable is = e.getItemSelectable();
              if (m_filterCheckBox.equals(is)) {
                  if (m_filterCheckBox.isSelected()) {
        			  saveSelectedFacilities();
        			  Object[] selectedValues = m_ordersList.getSelectedValues();
        			  if(selectedValues.length==1) {
                		  performFollowOrder(selectedValues[0], true);
                		  showOrderInformation(m_ordersList, (Order) selectedValues[0]);
        			  }
              	  }
              	  else
              	  {
        			  restoreSelectedFacilities();
        			  changeModalitiesList(m_nodeListener.getSelectedModalities());
            		  Object[] selectedValues = m_ordersList.getSelectedValues();
        			  if(selectedValues.length==1) {
                		  performFollowOrder(selectedValues[0], false);
        			  }
              	  }
                  DBModel.setFollowOrder(m_filterCheckBox.isSelected());
              }
              syncSelectedNodes();
		  }
        });
		JLabel labelOrders = new JLabel("Orders:",SwingConstants.TRAILING);
		m_labelAmount = new JLabel();
		
		labelOrders.setFont(new Font("Arial", Font.PLAIN, 11));
		m_labelAmount.setFont(new Font("Arial", Font.PLAIN, 11));
		m_filterCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
		m_filterCheckBox.setBackground(new Color(204, 204, 204));
		m_filterCheckBox.setOpaque(true);
		m_labelAmount = new JLabel(String.valueOf(m_listModel.getSize()));
        
		buttonPanel.add(m_listButton);
		buttonPanel.add(m_filterButton);
		buttonPanel.add(m_sortButton);
		infoPanel.add(labelOrders,BorderLayout.WEST);
		infoPanel.add(m_labelAmount,BorderLayout.CENTER);
		infoPanel.add(m_filterCheckBox,BorderLayout.EAST);
		// Two stacked rows above the list: the combo with the buttons, then the count with the
		// Follow order box.
		JPanel fillPanel = new JPanel(new GridLayout(2, 1,0,0));
		
		
		fillPanel.add(topPanel);
		fillPanel.add(infoPanel);
		
		panel.add(pane, BorderLayout.CENTER);
	     panel.add(fillPanel, BorderLayout.NORTH);
		// Restores the order selected before the panel was rebuilt, as long as it is still
		// unscheduled: the grid's selection is cleared, the order is selected in the list and
		// followed, and its information is shown.
		Order order = DBModel.getSelectedOrder();
		if(order != null && !order.getStatus().isScheduled()) {
			m_grid.setSelectedShape(null);
			m_ordersList.setSelectedValue(order, true);
			performFollowOrder(order);
			showOrderInformation(m_ordersList, order);
		}
		
		return panel;
	}

	/**
	 * Always asks for modality selection; whether the columns change still depends on the Follow
	 * order box.
	 */
	void performFollowOrder(Object orderObject) {
		performFollowOrder(orderObject, true);
	}
	
	/**
	 * Appends the object of every ticked node, including the root's label and fully ticked
	 * facilities, to the shared saved list. The list is emptied only by restoreSelectedFacilities.
	 * Repeated entries don't change a restore, which only asks contains.
	 */
	@SuppressWarnings("unchecked")
	void saveSelectedFacilities() {
		Enumeration tmp = ((CheckNode)m_tree.getModel().getRoot()).breadthFirstEnumeration();
		while (tmp.hasMoreElements()) {
			CheckNode node = (CheckNode)tmp.nextElement();
			TreeNode treeNode[] = node.getPath();
			CheckNode lastNode = (CheckNode)treeNode[treeNode.length-1];
			
			
			
			if(lastNode.getState()==ThreeStateBoolean.TRUE)
			{
				m_savedTree.add(lastNode.getUserObject());
			}
		}
	}
	/**
	 * Sets each node ticked or unticked by whether its object was saved, then empties the saved
	 * list. The walk is breadth-first, so a parent's cascade is overridden by its children's own
	 * settings, which come later. With root and facility A unsaved but modality CT saved, root and
	 * A first untick everything; then CT is ticked, and A and the root are recomputed from their
	 * children.
	 */
	@SuppressWarnings("unchecked")
	void restoreSelectedFacilities() {
		Enumeration tmp = ((CheckNode)m_tree.getModel().getRoot()).breadthFirstEnumeration();
		while (tmp.hasMoreElements()) {
			CheckNode node = (CheckNode)tmp.nextElement();
			TreeNode treeNode[] = node.getPath();
			CheckNode lastNode = (CheckNode)treeNode[treeNode.length-1];
			selectNode(lastNode,m_savedTree.contains(lastNode.getUserObject())?ThreeStateBoolean.TRUE:ThreeStateBoolean.FALSE);
		}
		m_savedTree.clear();
	}
	
	/**
	 * Following an order changes the view only when the Follow order box is ticked and
	 * selectModality is true. Then a scheduled start later than today's value moves the calendar
	 * to that day. The columns become the modalities supporting the order's procedure, plus the
	 * order's own modality if it is missing. The grid's orders are reloaded and the tree's
	 * modality ticks are set to match. In every case the modalities and today go to
	 * setSuitableModalities; a non-Order clears them with nulls.
	 */
	@SuppressWarnings("unchecked")
	void performFollowOrder(Object orderObject, boolean selectModality) {
		
		if (orderObject instanceof Order) {
			Order order = (Order) orderObject;
			ModalityInterface modality = order.getModality();
			// today comes from DBModel.getServerTime() through extractDate, not from the local
			// clock.
			long today = DateTimeUtilities.extractDate(DBModel.getServerTime());
			Procedure orderProcedure = order.getProcedure();
			
			DBModel dbModel = m_updater.getDbModel();
			ModalityInterface[] supportedModalities = dbModel.getModalitiesByProcedure(orderProcedure);
			
			List<ModalityInterface> selectedModalities = new ArrayList<ModalityInterface>();
			if(m_filterCheckBox.isSelected() && selectModality) {
				if(order.getScheduledStartTime() > today) {
					int day = DateTimeUtilities.getDay(order.getScheduledStartTime());
					int month = DateTimeUtilities.getMonth(order.getScheduledStartTime());
					int year = DateTimeUtilities.getYear(order.getScheduledStartTime());
					m_calendarPanel.setSelectedDate(year, month, day);
				}
				selectedModalities.addAll(Arrays.asList(supportedModalities));
				
				if (modality != null && !selectedModalities.contains(modality))
					{selectedModalities.add(modality);}
				m_gridModel.setModalitiesList(selectedModalities);
				setOrders(dbModel.getOrdersFor(m_gridModel.getFirstDate(), m_gridModel.getDatesCount(), selectedModalities));
				
				@SuppressWarnings("unchecked")
				Enumeration tmp = ((CheckNode)m_tree.getModel().getRoot()).breadthFirstEnumeration();
				while (tmp.hasMoreElements()) {
					CheckNode node = (CheckNode)tmp.nextElement();
					TreeNode treeNode[] = node.getPath();
					CheckNode lastNode = (CheckNode)treeNode[treeNode.length-1];
					
					if(lastNode.getUserObject() instanceof ModalityInterface) {
						selectNode(lastNode,selectedModalities.contains(lastNode.getUserObject())?ThreeStateBoolean.TRUE:ThreeStateBoolean.FALSE);
					}
				}
			}
			m_gridModel.setSuitableModalities(modality, supportedModalities, today);
		}
		else {
			m_gridModel.setSuitableModalities(null, null, DateTimeUtilities.extractDate(DBModel.getServerTime()));
		}
	}
    /**
     * Builds the check tree: a root labelled All facilities, one child per facility, and under
     * each facility one child per modality DBModel lists for it, all starting unticked. The JTree
     * is built on the root node, which gives it a DefaultTreeModel; NodeSelectionListener casts to
     * that model when it reports changed nodes.
     */
    protected Component makeFacilityTreePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
    	DBModel dbModel = m_updater.getDbModel();
    	
    	Facility[] facilities= dbModel.getFacilities();
    		
    	List<CheckNode> nodes = new ArrayList<CheckNode>();
        CheckNode root = new CheckNode("All facilities") ;
        nodes.add(root);
        for (int i = 0; i < facilities.length ; i++) {
			CheckNode node = new CheckNode(facilities[i],true,ThreeStateBoolean.FALSE);
			root.add(node);
			nodes.add(node);
			
			for (ModalityInterface modality : dbModel.getModalitiesForFacility(facilities[i])) {
				CheckNode modalNode = new CheckNode(modality,false,ThreeStateBoolean.FALSE);
				nodes.add(modalNode);
				node.add(modalNode);
			}
		}
        

    	m_tree = new JTree(nodes.toArray(new CheckNode[0])[0]);
    	m_tree.setCellRenderer(new CheckRenderer());
    	// Single selection; ticking is done by the clicks NodeSelectionListener handles, not by
    	// the tree's selection.
    	m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    	m_tree.putClientProperty("JTree.lineStyle", "Angled");

    	m_nodeListener = new NodeSelectionListener(m_tree, root);
    	m_tree.addMouseListener(m_nodeListener);
    	m_tree.addTreeSelectionListener(m_nodeListener);
		m_tree.setFont(new Font("Arial", Font.BOLD, 11));
		JScrollPane pane = new JScrollPane(m_tree);
		panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		panel.add(pane, BorderLayout.CENTER);
		return panel;
	}
    
    /**
     * Sets the state of node and every descendant, since the breadth-first enumeration starts with
     * node itself.
     */
    private static void selectNodeDown(CheckNode node, ThreeStateBoolean state)
    {
    	@SuppressWarnings("unchecked")
		Enumeration tmp = node.breadthFirstEnumeration();
        while (tmp.hasMoreElements()) {
        	((CheckNode) tmp.nextElement()).setState(state);
		}
    }
    
    /**
     * Combines state with each direct child's state through ThreeStateBoolean.and and returns the
     * result; a node without children gets state back unchanged.
     */
    private static ThreeStateBoolean evaluateNodeSelection(CheckNode node, ThreeStateBoolean state)
    {
    	@SuppressWarnings("unchecked")
		Enumeration tmp = node.children();
        while (tmp.hasMoreElements()) {
            state = state.and(((CheckNode) tmp.nextElement()).getState());
        }
        		
        return state;
    }
    
    /**
     * Recomputes each ancestor from nearest to root. For the path root, facility, modality the
     * length is 3, so the facility at index 1 is set from its children first, then the root at
     * index 0 with that result carried in. The root's path has fewer than two entries, so it has
     * no ancestors and returns at once.
     */
    private static void selectNodeUp(CheckNode node, ThreeStateBoolean state)
    {
    	TreeNode treeNode[] = node.getPath();
    	if(treeNode.length < 2) {
    		return;
    	}
    	
    	for (int i = treeNode.length-2 ; i>=0; i--) {
    		node = (CheckNode) treeNode[i];
    		state = evaluateNodeSelection(node, state);
    		node.setState(state);
		}
    }

	/**
	 * Sets node's state and spreads it. A modality updates only its ancestors; a facility sets all
	 * its modalities and then updates the root; the root, whose object is a label, sets the whole
	 * tree. Each call ends by rewriting DBModel's selected list, so callers that tick many nodes
	 * rewrite it once per node.
	 */
	public void selectNode(CheckNode node, ThreeStateBoolean state) {
		node.setState(state);

		// propagate to parents if modality
		Object o = node.getUserObject();
		if (o instanceof ModalityInterface) {
			selectNodeUp(node, state);
		} else if (o instanceof Facility) {
			selectNodeDown(node, state);
			selectNodeUp(node, state);
		} else {
			selectNodeDown(node, state);
		}
		
		syncSelectedNodes();
	}

    /**
     * Toggles the clicked node and refreshes the grid's modality columns; tree selection changes
     * refresh the columns too.
     */
    class NodeSelectionListener extends MouseAdapter  implements TreeSelectionListener {
        JTree tree;
        CheckNode m_root;

        public void valueChanged(TreeSelectionEvent event) {
        	Collection selectedModalities = getSelectedModalities();
        	changeModalitiesList(selectedModalities);
		}
        
        NodeSelectionListener(JTree tree, CheckNode root) {
            this.tree = tree;
            m_root = root;
       }

       /**
        * The clicked node moves to its next state through nextBooleanState, and selectNode spreads
        * it. A click outside any row yields a null path, so nothing toggles, yet the columns are
        * still refreshed from the current ticks.
        */
       public void mouseClicked(MouseEvent e) {
          int x = e.getX();
          int y = e.getY();
          int row = tree.getRowForLocation(x, y);
          TreePath  path = tree.getPathForRow(row);
          
          if (path != null) {
             CheckNode node = (CheckNode)path.getLastPathComponent();
             selectNode(node, node.getState().nextBooleanState());
             ((DefaultTreeModel)tree.getModel()).nodeChanged(node);
             tree.revalidate();
             tree.repaint();
          }
        	Collection selectedModalities = getSelectedModalities();
        	changeModalitiesList(selectedModalities);
        	
        }
       
   	/**
   	 * Collects only ticked modality nodes. Unlike syncSelectedNodes, a ticked facility without
   	 * modalities adds nothing, since the result holds only ModalityInterface values.
   	 */
   	@SuppressWarnings("unchecked")
	Collection<ModalityInterface> getSelectedModalities() {
			Collection<ModalityInterface> selectedModalities = new ArrayList<ModalityInterface>();
			Enumeration tmp = m_root.breadthFirstEnumeration();
			while (tmp.hasMoreElements()) {
				CheckNode node = (CheckNode)tmp.nextElement();
				TreeNode treeNode[] = node.getPath();
				CheckNode lastNode = (CheckNode)treeNode[treeNode.length-1];

				if (lastNode.getUserObject() instanceof ModalityInterface && lastNode.getState() == ThreeStateBoolean.TRUE) {
					selectedModalities.add((ModalityInterface) lastNode.getUserObject());
				}
			}
			return selectedModalities;
		}
    }

	/**
	 * The Facilities tab is built before the Orders tab because makePendingOrdersPanel reads
	 * m_tree. The selected tab is restored from DBModel and written back on each change.
	 */
	protected JTabbedPane createTabbedPane() {
		final JTabbedPane tabbedPane = new JTabbedPane();
        
		Component pane = makeFacilityTreePanel();
		Component ordersPanel = makePendingOrdersPanel();
        ordersPanel.setBackground(new Color(204, 204, 204));
        tabbedPane.setPreferredSize(new Dimension(200, 200));        
        tabbedPane.addTab("Facilities", pane);
        tabbedPane.addTab("Orders", ordersPanel);
        tabbedPane.setSelectedIndex(DBModel.getCalendarListTabIndex());
        tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				DBModel.setCalendarListTabIndex(tabbedPane.getSelectedIndex());
			}
		});
        tabbedPane.setBackground(new Color(204, 204, 204));
        tabbedPane.setFont(new Font("Arial", Font.BOLD, 11));
		
		return tabbedPane;
	}
	
	
	/**
	 * Dispatches toolbar commands by string. Anything else fired by a JComboBox is taken as an
	 * interval choice, so such a combo must hold TimePeriodContainer items, whose value becomes
	 * the scale code.
	 */
	public void actionPerformed(ActionEvent e) {
	   	String cmd = e.getActionCommand();
	    Object src = e.getSource();
	    if (CALENDAR_DAY.equals(cmd)) {
	    	changeCalendarMode(1);
		}
        else if (CALENDAR_WEEK5.equals(cmd)) {
	    	changeCalendarMode(2);
		}
        else if (CALENDAR_WEEK7.equals(cmd)) {
		    	changeCalendarMode(3);
		}
        else if (CALENDAR_MONTH.equals(cmd)) {
	    	changeCalendarMode(1);
		}
        else if (CALENDAR_BY_DATE.equals(cmd)) {
	    	changeCalendarOrder(1);
		}
        else if (CALENDAR_BY_TYPE.equals(cmd)) {
	    	changeCalendarOrder(2);
		}
        else if (CALENDAR_UNDO.equals(cmd)) {
	    	undo();
		}
        else if (CALENDAR_REDO.equals(cmd)) {
	    	redo();
		}
        else if (CALENDAR_NEW.equals(cmd)) {
	    	createBlock();
		}
        else if (INFO_SHOW.equals(cmd)) {
	    	changeInfoPanelVisibility();
		}
        else if (SHOW_INTERVAL_15.equals(cmd)) {
	    	changeCalendarMinutesScale(4);
		}
        else if (SHOW_INTERVAL_20.equals(cmd)) {
	    	changeCalendarMinutesScale(3);
		}
        else if (SHOW_INTERVAL_30.equals(cmd)) {
	    	changeCalendarMinutesScale(2);
		}
        else if (SHOW_INTERVAL_60.equals(cmd)) {
	    	changeCalendarMinutesScale(1);
		}
	    else if((src instanceof JComboBox)) {
			TimePeriodContainer val =  (TimePeriodContainer)((JComboBox) src).getSelectedItem();
			changeCalendarMinutesScale(val.getValue());
		}
	}
	private void undo() {

		
	}
	private void redo() {

		
	}

	
	/**
	 * Shows the create block dialog as application modal, so setVisible blocks until it closes.
	 * Only when the dialog reports success are its properties printed to standard output, key by
	 * key, and handed to the updater to create the block.
	 */
	private void createBlock() {
		DBModel model = DBModel.getInstance();
		final BlockNewPanel panel = new BlockNewPanel(model.getBlockableExamsList());
		panel.setTitle("Create block");
		panel.setBackground(new Color(204, 204, 204));
		panel.setFont(new Font("Tahoma", Font.BOLD, 11));
		panel.pack();
		panel.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		panel.setLocationRelativeTo(this);

		panel.setVisible(true);
		// The shared day models would otherwise keep the hidden dialog through its combo.
		panel.m_blockDay.setModel(new DefaultComboBoxModel());
		if(panel.m_success) {
			Properties data =panel.getData();
			final Iterator it = data.keySet().iterator();
			while(it.hasNext()) {
				String key = (String)it.next();
				System.out.println(""+key+": "+data.get(key));
			}
			m_updater.createBlock(data);
		}
	}

	/**
	 * Flips the information pane and stores the new state. Showing it puts the divider back at its
	 * last location; hiding it moves the divider to 0 so the grid takes the width.
	 */
	private void changeInfoPanelVisibility() {
		m_infoPanel.setVisible(!m_infoPanel.isVisible());
		DBModel.setCalendarInfo(m_infoPanel.isVisible());
		
		if (m_infoPanel.isVisible()) {
			m_splitPane.setDividerLocation(m_splitPane.getLastDividerLocation());
		}
		else {
			m_splitPane.setDividerLocation(0);
		}
	}
	
	/**
	 * The controller changes the model's span first, so the reload below reads the new first date
	 * and date count; the date picker's selection mode follows the same code.
	 */
	private void changeCalendarMode(int mode) {
		m_controller.changeCalendarMode(mode);
		m_calendarPanel.setSelectionMode(mode);
		setOrders(m_updater.getDbModel().getOrdersFor(m_gridModel.getFirstDate(), m_gridModel.getDatesCount(), m_gridModel.getModalities()));
	}
	
	private void changeCalendarOrder(int mode) {
		m_controller.changeCalendarOrder(mode);
	}
	
	private void changeCalendarMinutesScale(int mode) {
		m_controller.changeCalendarMinutesScale(mode);
	}
	
    /**
     * Makes the given modalities the grid columns and reloads the grid's orders for the model's
     * current dates and those modalities. It runs after tree clicks and selection changes, when
     * Follow order is unticked, and once when the panel is built.
     */
    void changeModalitiesList(Collection<ModalityInterface> selectedModalities) {
    	DBModel dbModel = m_updater.getDbModel();
		m_gridModel.setModalitiesList(selectedModalities);
		setOrders(dbModel.getOrdersFor(m_gridModel.getFirstDate(), m_gridModel.getDatesCount(), selectedModalities));
	}



	/**
	 * Drag source on the orders list for move gestures. With exactly one unscheduled Order
	 * selected, it replaces m_orderComponent with a panel labelled with the patient's long
	 * formatted name. The panel's duration is the procedure's duration converted by logicY2real,
	 * or 50 when the order has no procedure. It then starts the drag with the order as the
	 * transferable. The source callbacks do nothing.
	 */
	class OrderDragSource implements DragGestureListener, DragSourceListener {
		
	    OrderDragSource() {
	      DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
	        m_ordersList,
	        DnDConstants.ACTION_MOVE,
	        this);
	    }
	    
	    public void dragGestureRecognized(DragGestureEvent dgEvent){
	    	Object[] selectedObjects = m_ordersList.getSelectedValues();
	    	if(selectedObjects.length!=1) {
        		return;
        	}
	        if (selectedObjects[0] != null) {
	        	if(selectedObjects[0] instanceof Order) {
	        		Order order = (Order) selectedObjects[0];
		        	if(order.isUnscheduled()) {
			        	OrderTransferable transferable = new OrderTransferable(order);
			        	
			      
		    			Procedure orderProcedure = order.getProcedure();
		    			
		    			
		    			int duration = orderProcedure == null ? 50 : m_controller.logicY2real(orderProcedure.getProcedureDuration());
		
		        		m_orderComponent = new ResizablePanel(PatientNameFormatter.formatLong(order.getPatient().getPatientName()), 0, order, m_controller.m_snapProvider, duration);
	        		
	        	    	m_orderComponent.setVisible(false);
			        	dgEvent.startDrag(null, transferable, this);
		        	}
	        	}
	        }
	    }
	    public void dragEnter(DragSourceDragEvent event) {
	    }
	    public void dragOver(DragSourceDragEvent event) {
	    }

	    public void dropActionChanged(DragSourceDragEvent event) {
	    }

	    public void dragExit(DragSourceEvent event) {
	    }

	    public void dragDropEnd(DragSourceDropEvent dsde){
	    }

	}


	/**
	 * Drop target on the grid for move drags. While dragging over, the floating order panel is
	 * shown one pixel right of and below the pointer. A drop with the move action hides it and
	 * hands the panel's order and the drop point to the controller; any other action is rejected.
	 */
	class OrderDropTarget implements DropTargetListener {     
		DropTarget dropTarget;
	    boolean acceptableType;
	    
	    OrderDropTarget() {
	      dropTarget = new DropTarget(
	        m_grid,
	        DnDConstants.ACTION_MOVE,
	        this,
	        true,
	        null);
	    }
	    public void dragOver(DropTargetDragEvent event) {
	      event.acceptDrag(DnDConstants.ACTION_MOVE);
	      
	      m_orderComponent.setVisible(true);
	      m_orderComponent.setBounds((int)event.getLocation().getX() + 1, (int)event.getLocation().getY() + 1, m_orderComponent.getWidth(), m_orderComponent.getHeight()); 
	      //A drag has occurred, repaint the component
	      m_orderComponent.repaint();
	    }
	    public void dropActionChanged(DropTargetDragEvent event){
	      event.acceptDrag(DnDConstants.ACTION_MOVE);
	    }
	    public void dragExit(DropTargetEvent event) {
	    }
	    public void drop(DropTargetDropEvent event) {
	      if((event.getDropAction() & DnDConstants.ACTION_MOVE) != 0) {
		        m_orderComponent.setVisible(false);
		        m_controller.doDrop((Order)m_orderComponent.getObject(), event.getLocation());
	      } else {
	        event.rejectDrop();
	      }
	    }
	    
	    public void dragEnter(DropTargetDragEvent event){
	      checkTransferType(event);
	      event.acceptDrag(DnDConstants.ACTION_MOVE);
	    }

	    /**
	     * Records whether the drag offers the order data flavor.
	     */
	    void checkTransferType(DropTargetDragEvent event) {
	      acceptableType = event.isDataFlavorSupported(OrderDataFlavor.getDataFlavor());
	    }
	}

    public static void main(String[] args) {
    }

}
