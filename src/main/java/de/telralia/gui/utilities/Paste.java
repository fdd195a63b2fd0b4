/*
 * Pastes the copied diagram elements at a clicked point while keeping their layout relative to
 * each other. The constructor runs the paste at once. pasteID scans the copied IDs for the
 * leftmost and topmost positions and places those anchor elements first. It then shifts every
 * other node and edge waypoint by the same offset and hands each rebuilt Create message to a
 * CreateHandle. selectPastedElements can be called afterwards to select what the handle recorded,
 * and an error dialog resets the copy state when no anchor is found.
 */
package de.telralia.gui.utilities;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractEdge;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.XMLCoords;
import de.telralia.networking.xmlcommunication.XMLEndpoints;
import de.telralia.networking.xmlcommunication.XMLText;
import de.telralia.networking.xmlcommunication.XMLWaypoint;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Adds the elements which are selected before in one
 * of the diagrams to the diagram given by 
 * {@link WhiteboardContextMenu}. Uses the minimum values
 * for each coordinate of the given IDs (x and y); as a base
 * for an structured arrangement of the pasted elements. 
 */
public class Paste {
    
    private int x, y;
    private Diagram diagram;
    
    /**
     * xmin and ymin use -1 as "nothing seen yet"; xymin is the y of the leftmost element and yxmin
     * the x of the topmost one; idMinx and idMiny stay 0 until an anchor is found, and 0 on idMinx
     * later means nothing can be pasted.
     */
    private int xmin = -1, xymin, idMinx = 0,
            ymin = -1, yxmin, idMiny = 0;
    
    private AbstractElement el1, el2;
    
    private CreateHandle handle;
    /**
     * Set once an anchor element has been created, so the main loop does not create it a second
     * time.
     */
    private boolean createMinX = false, createMinY = false;

    private ResourceBundle captions;

    /**
     * Constructor
     * @param x: x-Value of the mouse click
     * @param y: y-Value of the mouse click
     * @param d: Diagram where the element should be added
     */
    
    public Paste(int x, int y, Diagram d) {
        
        this.x = x;
        this.y = y;
        diagram = d;
        handle = new CreateHandle(diagram);

        captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
        
        // The paste happens inside the constructor, so creating a Paste object performs the whole
        // operation.
        pasteID();
    }
    
    /**
     * Searches first the minimum x- and y-value 
     * of the elements. Afterwards reconstructes the
     * elements to the new position and the direction
     * given by the last mouse click  
     */
    
    public void pasteID() {
        
        // Nothing happens unless an earlier copy marked the diagram as having something to paste.
        if (diagram.getToCopy().getToCopy()) {
            
            int i;
            
            diagram.deselectAll();

            List<Integer> list = diagram.getToCopy().getCopyID();
            
            for (i = 0; i < list.size(); i++) {
                
                // IDs whose element no longer exists in the diagram are skipped, here and in the
                // second loop.
                AbstractElement elem = diagram.getElementbyID(list.get(i));

                if (elem != null) { 
                    if (elem instanceof AbstractNode) {
                        if (((AbstractNode) elem).getPosX() < xmin || xmin == -1) {
                            xmin = ((AbstractNode) elem).getPosX();
                            xymin = ((AbstractNode) elem).getPosY();
                            idMinx = elem.getId();
                        }

                        if(((AbstractNode) elem).getPosY() < ymin || ymin == -1) {
                            ymin = ((AbstractNode) elem).getPosY();
                            yxmin = ((AbstractNode) elem).getPosX();
                            idMiny = elem.getId();
                        }
                    } else {

                        // Any element that is not a node is treated as an edge, and its waypoints
                        // feed the same minima.
                        List<Point> wayList = ((AbstractEdge) elem).getWaypoints();

                        for (Point p: wayList) {

                            if (p.x < xmin) {
                                xmin = p.x;
                                xymin = p.y;
                                idMinx = elem.getId();
                            }

                            if (p.y < ymin) {
                                ymin = p.y;
                                yxmin = p.x;
                                idMiny = elem.getId();
                            }
                        }
                    }
                }

            }
            
            if (idMinx != 0) {

                el1 = diagram.getElementbyID(idMinx);
                el2 = diagram.getElementbyID(idMiny);

                // The topmost element will land at y - (xymin - ymin), so y is raised until that
                // is at least MIN_ELEMENT_Y_POSITION; e.g. with xymin 80, ymin 30 and click y 20,
                // the difference is 50, and y becomes 50 plus the minimum whenever 20 minus the
                // minimum is below 50.
                if (y-Diagram.MIN_ELEMENT_Y_POSITION < xymin-ymin) {
                    y = xymin-ymin+Diagram.MIN_ELEMENT_Y_POSITION;
                }

                if (!(el1 instanceof AbstractEdge)) {
                    Create cr = new Create(el1.getId(), ((AbstractNode) el1).getName(), 
                            new XMLCoords(x, y, 
                                    ((AbstractNode) el1).getHeight(), 
                                    ((AbstractNode) el1).getWidth()), 
                                    new XMLText(el1.getInputText()), null);
                    handle.handleCreate(cr);
                    createMinX = true;
                }

                // When one element is both leftmost and topmost, xymin equals ymin, so skipping
                // this block leaves y unchanged anyway.
                if (idMinx != idMiny) {
                    if (!(el2 instanceof AbstractEdge)) {
                        // Keeps the topmost element's offset from the leftmost one; e.g. leftmost
                        // at (100,80), topmost at (150,30), click at (200,120) places them at
                        // (200,120) and (250,70).
                        Create cr = new Create(el2.getId(), ((AbstractNode) el2).getName(), 
                            new XMLCoords(x + yxmin - xmin, y - (xymin-ymin), 
                                    ((AbstractNode) el2).getHeight(), 
                                    ((AbstractNode) el2).getWidth()), 
                                    new XMLText(el2.getInputText()), null);
                        handle.handleCreate(cr);
                        createMinY = true;
                    }

                    // From here on x stands for xmin and y for ymin, so the loop below shifts by
                    // pos minus minimum; continuing the example, a node at (120,60) goes to
                    // (220,100), 20 right of and 20 above the leftmost one, as before.
                    y = y - (xymin - ymin);

                }

                for (i = 0; i < list.size(); i++) {

                    Integer id = list.get(i);
                    AbstractElement elem = diagram.getElementbyID(id);

                    if (elem != null) {
                        // Anchors are skipped only if they were actually created above; an anchor
                        // that is an edge still goes through this loop.
                        if ((id != idMinx || !createMinX) && (id != idMiny || !createMinY)) {
                            if (elem instanceof AbstractNode) {
                                Create create = new Create(elem.getId(), ((AbstractNode) elem).getName(), 
                                                       new XMLCoords(x + ((AbstractNode) elem).getPosX() - xmin,
                                                                     y + ((AbstractNode) elem).getPosY() - ymin,
                                                                     ((AbstractNode) elem).getHeight(),
                                                                     ((AbstractNode) elem).getWidth()),
                                                                     new XMLText(elem.getInputText()),
                                                                     null);
                                handle.handleCreate(create);

                            } else {

                                List<Point> l = ((AbstractEdge) elem).getWaypoints();
                                List<XMLWaypoint> xmlWay = new ArrayList<XMLWaypoint>();

                                for (Point p : l) {
                                    xmlWay.add(new XMLWaypoint(x + p.x - xmin, y + p.y - ymin));
                                }

                                // Edges get no coordinates, only shifted waypoints and the IDs of
                                // their start and end elements.
                                Create create = new Create(elem.getId(), ((AbstractEdge) elem).getName(),
                                                           null, new XMLText(elem.getInputText()),
                                                           new XMLEndpoints(((AbstractEdge) elem).getStartElement().getId(),
                                                                            ((AbstractEdge) elem).getEndElement().getId()),
                                                                            xmlWay);
                                handle.handleCreate(create);
                            }
                        }

                    }
                }
            } else {
                    // No anchor was found, so the copy flag is cleared and the paste button
                    // disabled until something new is copied.
                    JOptionPane.showMessageDialog(diagram.getSessionWindow(),
                    captions.getString("paste_error"),
                    captions.getString("paste_error_title"),
                    JOptionPane.ERROR_MESSAGE);
                    diagram.getToCopy().setToCopy(false);
                    diagram.getSessionWindow().setButtonPaste(false);
            }
        }
    }
    
    /**
     * Sets the pasted elements to selected
     */
    public void selectPastedElements() {   
        // The second value of each pair the handle recorded is looked up as an element ID and
        // selected.
        List<Pair<Integer, Integer>> listID = handle.getIds();
        for(Pair<Integer, Integer> p : listID) {
                AbstractElement e = diagram.getElementbyID(p.second);
                diagram.selectItem(e);
        }
        
    }
}
