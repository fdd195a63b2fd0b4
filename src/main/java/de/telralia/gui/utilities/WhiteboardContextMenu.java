package de.telralia.gui.utilities;

import de.telralia.diagram.Diagram;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Paste menu for the diagram via ActionListener.
 */
public class WhiteboardContextMenu {
    
    private JPopupMenu popup;
    private JMenuItem paste;
    private JMenuItem selectAll;
    
    private Diagram diagram;
    private MouseEvent event;
    private ElementContextMenu ecm;
    
    private ResourceBundle captions;

    /**
     * Constructor
     * @param diagram: diagram to get the covered properties
     * @param event: event of the clicked button
     * @param ecm: the element context menu
     */
    
    public WhiteboardContextMenu (Diagram diagram, MouseEvent event, ElementContextMenu ecm) {
        
        this.diagram = diagram;
        this.event = event;
        this.ecm = ecm;
        
        captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
        
        popup = new JPopupMenu();  
        paste = new JMenuItem(captions.getString("paste_element"));
        selectAll = new JMenuItem(captions.getString("select_all"));

        
        // Items must exist before this call. They appear in the order paste, then select all.
        enableOrDisable();
        rightMouseButtonClicked();
    }
    
    /**
     * Adds the paste item, enabled only if something was copied,
     * and the select all item, enabled only if select all is allowed
     */
    private void enableOrDisable() {
        
        if(diagram.getToCopy().getToCopy()) {
            // add returns the item itself, so the enabled state is set on the item that was just
            // added.
            popup.add(paste).setEnabled(true);
        } else {
            popup.add(paste).setEnabled(false);
        }
        
        if(diagram.getSessionWindow().getToSelectAll()) {
            popup.add(selectAll).setEnabled(true);
        } else {
            popup.add(selectAll).setEnabled(false);
        }
    }
    
    /**
     * Right mouse click opens the popup of the menu
     */

    private void rightMouseButtonClicked() {
        
        // The click coordinates are relative to the clicked component and are passed on as the
        // paste position.
        popup.show (event.getComponent(), event.getX(), event.getY());
        
        pasteListener(event.getX(), event.getY());
        selectAllListener();
    }
       
    /**
     * ActionListener to the paste menu item
     */
    
    private void pasteListener(final int x, final int y) {
        
        // Each context menu builds new items, so every item gets exactly one listener.
        paste.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                toPaste(x, y);
            }
  
        }); 
    }
    
    private void selectAllListener() {
        
        selectAll.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                diagram.selectAllElements();
            }
  
        }); 
    }
    
    /**
     * Pastes the copied elements at the given position
     * @see de.telralia.gui.utilities.Paste
     */
    
    public void toPaste (int x, int y) {
        // Pasting goes through the session window instead of creating a Paste here directly.
        diagram.getSessionWindow().pasteSelectedElements(x, y);
    }
    
}
