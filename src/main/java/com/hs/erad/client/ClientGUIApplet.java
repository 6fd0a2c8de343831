/*
 * Starts the scheduler client as an applet. init() wires a Communicator (configured from
 * "properties.config" beside the page), a ScheduleModelUpdater and a Dispatcher, then shows a
 * loading screen that a polling thread keeps in step with the updater's status. A ConnectorThread
 * runs the blocking startup request off the event thread and then schedules createAndShowGUI,
 * which swaps in the main panel and gives its drag controller to the glass pane. The glass pane
 * paints a translucent copy of the dragged shape, converted into its own coordinates, and hides
 * itself on mouse release.
 */
package com.hs.erad.client;

import com.hs.swingx.UIProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ClientGUIApplet extends JApplet {
    private static final long serialVersionUID = 7354800862695243159L;
    JLabel statusLabel;
    AlphaGlassPane glassPane;
    /**
     * Static, so a re-init of the applet in the same class loader can reach the previous connector
     * and stop its updater before replacing it.
     */
    private static ConnectorThread CONNECTORTHREAD;
    JProgressBar progressBar;
    
    public void init() {
        try {
            AppletDispatcher dispatcher = new AppletDispatcher();
            // If the Communicator cannot be built, the exception is registered and no loading
            // screen or connector is created.
            Communicator comm = new Communicator(getDocumentBase(), "properties.config");  
            ScheduleModelUpdater updater = new ScheduleModelUpdater(comm, dispatcher);
            if(CONNECTORTHREAD != null){CONNECTORTHREAD.stopMeNow();}
            CONNECTORTHREAD = new ConnectorThread(updater);
            
            createLoadingGUI(updater);
            glassPane = new AlphaGlassPane();
            setGlassPane(glassPane);
            // Started last: createAndShowGUI uses the loading GUI and the glass pane.
            CONNECTORTHREAD.start();
        } catch(MalformedURLException e) {
            Registry.registerException(e);
        } catch(IOException e) {
            Registry.registerException(e);
        }
    }

    
    /**
     * A missing or malformed "ui.config" is only printed, and the loading screen is still built.
     */
    void createLoadingGUI(final ScheduleModelUpdater updater) {
        try {
            URL propURL = new URL(getDocumentBase(), "ui.config");
            UIProperties.getInstance().loadUIParameters(propURL);
        } catch(MalformedURLException ex) {
            System.out.println(ex.toString());
        } catch(IOException e) {
            System.out.println(e.toString());
        }

        progressBar = new JProgressBar();
        statusLabel = new JLabel("Starting scheduler application...");
        statusLabel.setOpaque(true);
        statusLabel.setBackground(new Color(0x7896dc));
        statusLabel.setForeground(Color.WHITE);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setFont(new Font("Dialog", Font.BOLD, 24));
        
        progressBar.setPreferredSize(new Dimension(100,20));
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(true);
        progressBar.setValue(0);
        
        // The status label takes CENTER, where the main panel is later added, and the progress bar
        // takes SOUTH.
        getContentPane().add(statusLabel, BorderLayout.CENTER);
        getContentPane().add(progressBar, BorderLayout.SOUTH);
        
        // Polls the updater every 50 ms until it reports ready, mirroring its status text and
        // progress. At 95 % or more it goes back to indeterminate, since the last stage reports no
        // fine progress. The components are updated on the event thread.
        new Thread() { 
            public void run() {
                while(!updater.isReady()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            statusLabel.setText(updater.getStatusText());
                            progressBar.setIndeterminate(false);
                            progressBar.setValue(updater.getStatusProgress());
                            if(progressBar.getValue() >= 95){progressBar.setIndeterminate(true);}
                        }
                    });
                    // An interrupt is registered but does not end the loop; only isReady() does.
                    try { sleep(50); } catch(InterruptedException ie) { Registry.registerException(ie); }
                }
            } 
        }.start();
    }
    
    
    /**
     * Runs on the event thread once the startup request returns; it replaces the progress bar
     * with the main panel and hands the drag controller to the glass pane.
     */
    void createAndShowGUI(ScheduleModelUpdater updater) {
        //Custom component that implements the drag event. User drags an element, 
        //an image of that element appears and follows the mouse on top of components below
        ClientGUIPanel clientGUI = new ClientGUIPanel(updater);
        // glassPane is never null here, because init assigns it before starting the connector
        // thread that leads to this call.
        glassPane.setDragController(clientGUI.getDragController());
        // The label is hidden rather than removed. Adding clientGUI to CENTER below takes over
        // that slot in the BorderLayout.
        statusLabel.setVisible(false);
        getContentPane().remove(progressBar);
        getContentPane().add(clientGUI, BorderLayout.CENTER);
        // validate is needed after adding and removing children so the new layout is computed
        // before repaint.
        getContentPane().validate();
        getContentPane().repaint();
    }

    

    /**
     * Hands redirects to the browser through the applet context, and a malformed URL is registered
     * and ignored. Parameters are read from the applet's own tag.
     */
    class AppletDispatcher implements Dispatcher {
        public void redirectTo(String url) {
            try {
                URL temp = new URL(url);
                getAppletContext().showDocument(temp);
            } catch(MalformedURLException e) {
                Registry.registerException(e);
            }
        }
      
        public String getParameter(String key) {
            return ClientGUIApplet.this.getParameter(key);
        }
    }
  

    /**
     * Runs doStartupRequest on its own thread so the event thread stays free for the loading
     * screen. The Swing work is then posted back with invokeLater.
     */
    class ConnectorThread extends Thread {
        private ScheduleModelUpdater m_updater;
        public void stopMeNow() { m_updater.stopMeNow(); }
        
        ConnectorThread(ScheduleModelUpdater updater) {
            m_updater = updater;
        }
        public void run() {
            m_updater.doStartupRequest();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { createAndShowGUI(m_updater); }
            });
        }
    }
    
    
    class AlphaGlassPane extends JComponent {
        private static final long serialVersionUID = 1L;
        /**
         * Null until setDragController is called, and paintComponent dereferences it without a
         * check.
         */
        OrderDragController m_dragController;
        OrderDragController.DragShapeSet m_shapeSet;
        
        /**
         * Each call adds another mouse adapter, so it is meant to be called once per pane.
         */
        public void setDragController(OrderDragController dragController) {
            this.m_dragController = dragController;
            m_dragController.attachGlassPane(this);
            m_shapeSet = new OrderDragController.DragShapeSet();
            
            MAdapter adapter = new MAdapter();
            addMouseListener(adapter);
            addMouseMotionListener(adapter);
        }
        
        public AlphaGlassPane() { }
        
        /**
         * The drag controller reports bounds in the source component's coordinates, so both
         * rectangles are converted first. Nothing is drawn when there is no shape or no source
         * component.
         */
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;
            
            g2.setColor(new Color(200,200,200,200));   //Color semi alpha trasparent
            
            //Get current selected component and translated positions 
            Rectangle bounds = m_dragController.getShapeBounds();
            bounds = translate(bounds, m_dragController.getSourceComponent());
            Rectangle movedBounds = m_dragController.getMovedBounds();
            movedBounds = translate(movedBounds, m_dragController.getSourceComponent());
            
            if(bounds != null) {
              m_dragController.drawComponents(g2, bounds, movedBounds);
            }
        }
        
        /**
         * Returns null if either argument is null. For example, bounds at (10,20) in a component
         * whose origin lies at (100,50) in this pane become (110,70) with the same width and
         * height.
         */
        private Rectangle translate(Rectangle bounds, Component comp){
            if(bounds == null || comp == null){return null;}
            else {
                Point point = bounds.getLocation();
                point = SwingUtilities.convertPoint(comp, point, this);
                bounds = new Rectangle(point.x, point.y, bounds.width, bounds.height);
                return bounds;
            }
        }
        
        /**
         * Looks up the deepest content-pane component under the pointer. If one exists, the pane
         * repaints and hides itself so the drag image disappears; otherwise it stays visible.
         */
        void redispatchMouseEvent(MouseEvent e) {
            //Retrieve deepest component
            Point glassPaneMouse = e.getPoint();
            Component component = SwingUtilities.getDeepestComponentAt(ClientGUIApplet.this.getContentPane(), 
                    glassPaneMouse.x, glassPaneMouse.y);
            
            if(component==null){return;}
            else {
              //make GlassPane invisible!
              this.repaint();
              this.setVisible(false);
            }
        }
        

        class MAdapter extends MouseAdapter {
            public void mouseReleased(MouseEvent e) {
              setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
              redispatchMouseEvent(e);
            }
            
            /**
             * The move cursor appears only once a drag controller is attached, but the overlay
             * repaints on every drag. glassPane is this same pane, since init installed it with
             * setGlassPane.
             */
            public void mouseDragged(MouseEvent e) {
              if(m_dragController != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
              }
              glassPane.repaint();
            }
        }
      
    }

}
