package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractEdge;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.EdgeSelectionDecorator;
import de.telralia.diagram.elements.NodeSelectionDecorator;
import de.telralia.diagram.util.EdgePart;
import de.telralia.diagram.util.NodePart;
import de.telralia.gui.utilities.ElementContextMenu;
import de.telralia.gui.utilities.SelectionArea;
import de.telralia.gui.utilities.WhiteboardContextMenu;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

/**
 * Implements a tool for manipulation (select, move, resize) of diagram
 * components.
 */
public class PointerTool extends AbstractTool {
    /** Element that a mouse press occurred on. */
    private AbstractElement clickedElement = null;

    /** The relative position on a node that is was clicked on. */
    private NodePart clickedNodePosition = NodePart.None;

    /** The relative position on an edge that is was clicked on. */
    private EdgePart clickedEdgePosition = EdgePart.None;

    /** The index of the selected waypoint, if any. */
    private int clickedWaypointIndex = -1;

    /** The point of the last mouse press or drag event X */
    private int xOld = -1;

    /** The point of the last mouse press or drag event Y */
    private int yOld = -1;

    /** The point of the last mousePressed event X */
    private int xOldSel;

    /** The point of the last mousePressed event Y */
    private int yOldSel;

    /** Flag indicating if the shift modifier (key) is set. */
    private boolean modifierShift;

    /** Flag indicating if the ctrl modifier (key) is set. */
    private boolean modifierCtrl;

    /** Flag indicating if the alt modifier (key) is set. */
    private boolean modifierAlt = false;

    /** Flag indicating if the left mouse button click is pressed */
    private boolean isLeftClick;

    /** Flag indicating if the right mouse button click is pressed */
    private boolean isRightClick;

    /** Flag indicating if an element selection is ongoing. */
    private boolean isSelecting;

    /** Utility class for drawing a selection rectangle. */
    private SelectionArea selection;

    /** Popup for context sensitive tasks. */
    private ElementContextMenu elContext;

    /** Flag indicating if user has locked elements. */
    private boolean haveLock;

    /** Flag indicating if element dragging is prohibited (locks). */
    private boolean draggingDisabled;

    /**
     * Instantiates a new pointer tool for the given diagram.
     * 
     * @param diagram
     *            the diagram to handle
     */
    public PointerTool(Diagram diagram) {
        super(diagram);

        modifierCtrl = false;
        modifierShift = false;
        isSelecting = false;
        isLeftClick = false;
        isRightClick = false;

        selection = null;

        // init popup
        elContext = new ElementContextMenu(this.diagram);

        // set starting cursor
        this.diagram.setCursor(new Cursor(Cursor.MOVE_CURSOR));

        haveLock = false;
        draggingDisabled = false;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Seeding xOld and yOld with the press point makes the first drag step relative to where
        // the button went down.
        xOld = e.getX();
        yOld = e.getY();

        // Enable mouse event flags
        if (e.getButton() == MouseEvent.BUTTON1) {
            isLeftClick = true;
        } else if (e.getButton() == MouseEvent.BUTTON3) {
            isRightClick = true;
            AbstractElement pressedElement = diagram.getElementAt(e.getX(), e.getY());
            if (pressedElement == null) {
                // A right press on empty space opens the whiteboard menu at once; on an element
                // the menu comes from triggerPopup instead.
                new WhiteboardContextMenu(diagram, e, elContext);
            }
        }

        // These stay at the press point for the whole drag and anchor the selection rectangle,
        // while xOld and yOld follow every drag event.
        xOldSel = e.getX();
        yOldSel = e.getY();

        setModifiers(e.getModifiersEx());

        clickedElement = diagram.getElementAt(xOld, yOld);

        // remember relative positions on diagram component if necessary
        if (clickedElement instanceof AbstractNode) {
            AbstractNode node = (AbstractNode) clickedElement;
            clickedNodePosition = node.getPart(xOld, yOld);
        } else if (clickedElement instanceof AbstractEdge) {
            AbstractEdge edge = (AbstractEdge) clickedElement;
            clickedEdgePosition = edge.getPart(xOld, yOld);
            clickedWaypointIndex = edge.getWaypointIndexAt(xOld, yOld);
        }

        if (clickedElement != null) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                // left mouse click - (de)selection management
                if (clickedElement instanceof NodeSelectionDecorator) {
                    if (modifierCtrl && !modifierAlt && !modifierShift) {
                        diagram.deselectItem(clickedElement);
                    }
                } else if (clickedElement instanceof EdgeSelectionDecorator) {
                    if (modifierCtrl && !modifierAlt && !modifierShift) {
                        diagram.deselectItem(clickedElement);
                    }
                } else if (clickedElement instanceof AbstractNode) {
                    // A plain click replaces the selection and ctrl adds to it. Alt or shift leave
                    // the selection unchanged.
                    if (!modifierAlt && !modifierShift) {
                        if (!modifierCtrl) {
                            // if ctrl is not pressed -> normal selection process (clear and add)
                            diagram.deselectAll();
                        }
                        diagram.selectItem(clickedElement);
                    }
                } else if (clickedElement instanceof AbstractEdge) {
                    if (!modifierAlt && !modifierShift) {
                        // if ctrl is not pressed -> normal selection process (clear and add)
                        if (!modifierCtrl) {
                            diagram.deselectAll();
                        }
                        diagram.selectItem(clickedElement);
                    }
                }
            } else if (e.isPopupTrigger()) {
                // context menu on clicked element
                triggerPopup(e);
            }
        } else {
            // only clear selection if not pressing ctrl key
            if (!modifierCtrl) {
                // Ctrl keeps the selection when pressing on empty space, so a ctrl rectangle adds
                // to it.
                diagram.deselectAll();
            }
        }

    }

    @Override
    public void mouseReleased(MouseEvent e) {
        System.out.println("Mouse Released");

        isSelecting = false;
        diagram.setSelectionFlag(isSelecting);
        isLeftClick = false;
        isRightClick = false;
        diagram.repaint();

        // Release dragging lock
        draggingDisabled = false;
        // Locks are given up at the end of every gesture. draggingDisabled is cleared just before
        // this, so the next drag can request them again.
        releaseLocks();

        // if mouse released on top of another diagram component and something else was dragged
        AbstractElement releasedElement = diagram.getElementAt(e.getX(), e.getY());
        // Dropping a dragged start or end point of an edge on an element reconnects that end to
        // it, unless the start would land on the edge's own end element. For other parts of the
        // edge the switch does nothing, and the edge is told its move is finished either way.
        if (releasedElement != null && clickedElement instanceof AbstractEdge) {
            AbstractEdge edge = (AbstractEdge) clickedElement;
            switch (clickedEdgePosition) {
                case Startpoint:
                    if (releasedElement != edge.getEndElement()) {
                        edge.setStartElement(releasedElement);
                    }
                    break;
                case Endpoint:
                    edge.setEndElement(releasedElement);
                    break;
            }

            edge.handleMovingChanges(true);
        }

        // true marks the end of the move; mouseDragged passes false for each intermediate step.
        for (NodeSelectionDecorator selNode : diagram.getSelectedNodes()) {
            // Inform element about moving complete
            selNode.getElement().handleMovingChanges(true);
        }
        for (EdgeSelectionDecorator edge : diagram.getSelectedEdges()) {
            // Inform element about moving complete
            edge.handleMovingChanges(true);
        }

        // context menu on clicked element
        if (e.isPopupTrigger() && clickedElement != null) {
            // In AWT, isPopupTrigger is true on press on some platforms and on release on others,
            // so both mousePressed and mouseReleased check it. Empty space has its menu from the
            // press.
            triggerPopup(e);
        }

        // reset clicked element position
        clickedEdgePosition = EdgePart.None;
        clickedNodePosition = NodePart.None;
    }

    /**
     * Set fields to reflect the status of the (control) key modifiers.
     * 
     * @param modifiers
     *            an integer representing all currently received modifiers
     */
    private void setModifiers(int modifiers) {
        // The masks must be the *_DOWN_MASK family because callers pass getModifiersEx(); the
        // older ALT_MASK-style constants use different bits.
        modifierAlt = (modifiers & InputEvent.ALT_DOWN_MASK) != 0;
        modifierCtrl = (modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
        modifierShift = (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
    }

    /**
     * Shows the context menu of the selected item(s).
     * 
     * @param e
     *            the mouse event causing the context menu to appear
     */
    private void triggerPopup(MouseEvent e) {
        // Right-clicking an unselected element makes it the only selection, so the menu acts on it
        // alone. Right-clicking a selection decorator keeps the current selection, so the menu
        // applies to all selected items.
        if (!(clickedElement instanceof NodeSelectionDecorator)
                && !(clickedElement instanceof EdgeSelectionDecorator)) {
            diagram.deselectAll();
            diagram.selectItem(clickedElement);
            elContext.setEvent(e);
            elContext.setSelectedElement(clickedElement);
            elContext.mouseClicked();
        } else {
            elContext.setEvent(e);
            elContext.setSelectedElement(clickedElement);
            elContext.mouseClicked();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // return immediately if locking prohibits dragging
        if (draggingDisabled) {
            return;
        }

        setModifiers(e.getModifiersEx());
        isSelecting = true;

        // mouse coordinates of current event
        int xPos = e.getX();
        int yPos = e.getY();

        // difference between last mouse event position and current
        int xDiff = xPos - xOld;
        int yDiff = yPos - yOld;

        // move selected element(s)
        if (clickedElement != null) {
            // get selected elements
            List<NodeSelectionDecorator> nodeList = diagram.getSelectedNodes();
            List<EdgeSelectionDecorator> edgeList = diagram.getSelectedEdges();

            // Request lock on selected items when dragging
            if (!acquireLocks(edgeList, nodeList)) {
                return;
            }

            // Model changes happen while the session's shared server lock is held. Releasing it in
            // finally means it cannot stay held if a setter throws.
            diagram.getSessionWindow().aquireSharedServerLock();
            try {
                if (clickedElement instanceof AbstractNode) {
                    // do not move elements out of whiteboard
                    Point minPos = getMinCoordinates(nodeList, edgeList);
                    // Keeps the whole selection at least 7 pixels from the left and top border.
                    // The smallest x and y over all selected nodes and edge waypoints are used, so
                    // the group moves as a unit and stops together. Example: minPos.x = 10 and
                    // xDiff = -5 gives 5, which is below 7, so xDiff becomes -3 and the leftmost
                    // item lands on x = 7.
                    if ((minPos.x + xDiff) < Diagram.MIN_ELEMENT_X_POSITION) {
                        xDiff = Diagram.MIN_ELEMENT_X_POSITION - minPos.x;
                    }

                    if ((minPos.y + yDiff) < Diagram.MIN_ELEMENT_Y_POSITION) {
                        yDiff = Diagram.MIN_ELEMENT_Y_POSITION - minPos.y;
                    }

                    switch (clickedNodePosition) {
                        // Moving the body shifts every selected node, and every waypoint of every
                        // selected edge, by the same step.
                        case Object:
                            // move all selected elements
                            for (NodeSelectionDecorator node : nodeList) {
                                // x, y
                                node.setBounds(node.getPosX() + xDiff, node.getPosY() + yDiff,
                                        null, null);
                                // Inform element about moving
                                node.getElement().handleMovingChanges(false);
                            }
                            // move all waypoints of selected edges
                            for (EdgeSelectionDecorator edge : edgeList) {
                                List<Point> waypoints = edge.getWaypoints();
                                // move all underlying edge waypoints
                                for (int iter = 0; iter < waypoints.size(); iter++) {
                                    edge.moveWaypointTo(iter, waypoints.get(iter).x + xDiff,
                                            waypoints.get(iter).y + yDiff);
                                }

                                // Inform element about moving
                                edge.handleMovingChanges(false);
                            }
                            break;
                        // Handles on the top or left side move the position and shrink the size by
                        // the same amount, so the opposite side stays in place. Example: TopLeft
                        // dragged by (4, 3) adds 4 to x and 3 to y, and takes 4 from the width and
                        // 3 from the height. All selected nodes get the same step.
                        case TopLeft:
                            for (NodeSelectionDecorator selNode : nodeList) {
                                // x, y, width, height
                                selNode.setBounds(selNode.getPosX() + xDiff, selNode.getPosY()
                                        + yDiff, selNode.getWidth() - xDiff, selNode.getHeight()
                                        - yDiff);
                                // Inform element about moving
                                selNode.getElement().handleMovingChanges(false);
                            }
                            break;
                        case TopCenter:
                            for (NodeSelectionDecorator selNode : nodeList) {
                                // x, y, width, height
                                selNode.setBounds(null, selNode.getPosY() + yDiff, null,
                                        selNode.getHeight() - yDiff);
                                // Inform element about moving
                                selNode.getElement().handleMovingChanges(false);
                            }
                            break;
                        case TopRight:
                            for (NodeSelectionDecorator selNode : nodeList) {
                                // x, y, width, height
                                selNode.setBounds(null, selNode.getPosY() + yDiff, selNode.getWidth() + xDiff,
                                        selNode.getHeight() - yDiff);
                                // Inform element about moving
                                selNode.getElement().handleMovingChanges(false);
                            }
                            break;
                        case CenterLeft:
                            for (NodeSelectionDecorator selNode : nodeList) {
                                // x, y, width, height
                                selNode.setBounds(selNode.getPosX() + xDiff, null, selNode.getWidth()
                                        - xDiff, null);
                                // Inform element about moving
                                selNode.getElement().handleMovingChanges(false);
                            }
                            break;
                        case CenterRight:
                            for (NodeSelectionDecorator selNode : nodeList) {
                                // x, y, width, height
                                selNode.setBounds(null, null, selNode.getWidth() + xDiff, null);
                                // Inform element about moving
                                selNode.getElement().handleMovingChanges(false);
                            }
                            break;
                        case BottomLeft:
                            for (NodeSelectionDecorator selNode : nodeList) {
                                // x, y, width, height
                                selNode.setBounds(selNode.getPosX() + xDiff, null, selNode.getWidth()
                                        - xDiff, selNode.getHeight() + yDiff);
                                // Inform element about moving
                                selNode.getElement().handleMovingChanges(false);
                            }
                            break;
                        case BottomCenter:
                            for (NodeSelectionDecorator selNode : nodeList) {
                                // x, y, width, height
                                selNode.setBounds(null, null, null, selNode.getHeight() + yDiff);
                                // Inform element about moving
                                selNode.getElement().handleMovingChanges(false);
                            }
                            break;
                        case BottomRight:
                            for (NodeSelectionDecorator selNode : nodeList) {
                                // x, y, width, height
                                selNode.setBounds(null, null, selNode.getWidth() + xDiff,
                                        selNode.getHeight() + yDiff);
                                // Inform element about moving
                                selNode.getElement().handleMovingChanges(false);
                            }
                            break;
                    }
                } else if (clickedElement instanceof AbstractEdge) {
                    AbstractEdge edge = (AbstractEdge) clickedElement;
                    switch (clickedEdgePosition) {
                        case Section:
                            // The first drag on an edge section inserts a waypoint at the press
                            // point and turns the gesture into a waypoint drag. Later drag events
                            // take the Waypoint branch and move that point; this event itself does
                            // not move it. The index is looked up after insertion because the new
                            // point only has one from then on.
                            edge.addWaypoint(xOld, yOld);
                            clickedEdgePosition = EdgePart.Waypoint;
                            clickedWaypointIndex = edge.getWaypointIndexAt(xOld, yOld);
                            break;
                        case Waypoint:

                            // Do not move the waypoint to places that cannot be selected again
                            if (xPos < Diagram.MIN_ELEMENT_X_POSITION) {
                                xPos = Diagram.MIN_ELEMENT_X_POSITION;
                            }
                            if (yPos < Diagram.MIN_ELEMENT_Y_POSITION) {
                                yPos = Diagram.MIN_ELEMENT_Y_POSITION;
                            }
                            // move edge waypoint
                            edge.moveWaypointTo(clickedWaypointIndex, xPos, yPos);
                            // Inform element about moving
                            edge.handleMovingChanges(false);
                            break;
                    }
                }

                diagram.repaint();
            } finally {
                diagram.getSessionWindow().releaseSharedServerLock();
            }
        } else {
            // no element at mouse position -> create selection rectangle
            if (isLeftClick) {
                // The four branches normalise the rectangle so that its origin is the top-left
                // corner and its width and height are never negative. Example: a press at (50, 40)
                // dragged to (20, 60) gives SelectionArea(20, 40, 30, 20). Equal coordinates fall
                // into the "<-" or "up" branch with a size of 0.
                if (e.getX() - xOldSel > 0) {
                    // down ->
                    if (e.getY() - yOldSel > 0) {
                        SelectionArea sel = new SelectionArea(xOldSel, yOldSel, e.getX() - xOldSel, e.getY() - yOldSel);
                        diagram.drawSelectionRectangle(sel);
                        // Without ctrl the selection is cleared on every drag event before
                        // selectElements runs, so it is rebuilt for the current rectangle. With
                        // ctrl the earlier selection is kept.
                        if (!modifierCtrl) {
                            diagram.deselectAll();
                        }
                        diagram.selectElements();
                    } // up ->
                    else {
                        SelectionArea sel = new SelectionArea(xOldSel, e.getY(), e.getX() - xOldSel, yOldSel - e.getY());
                        diagram.drawSelectionRectangle(sel);
                        if (!modifierCtrl) {
                            diagram.deselectAll();
                        }
                        diagram.selectElements();
                    }
                } else {
                    // down <-
                    if (e.getY() - yOldSel > 0) {
                        SelectionArea sel = new SelectionArea(e.getX(), yOldSel, xOldSel - e.getX(), e.getY() - yOldSel);
                        diagram.drawSelectionRectangle(sel);
                        if (!modifierCtrl) {
                            diagram.deselectAll();
                        }
                        diagram.selectElements();
                    } // up <-
                    else {
                        SelectionArea sel = new SelectionArea(e.getX(), e.getY(), xOldSel - e.getX(), yOldSel - e.getY());
                        diagram.drawSelectionRectangle(sel);
                        if (!modifierCtrl) {
                            diagram.deselectAll();
                        }
                        diagram.selectElements();
                    }
                }
            }
        }

        // update old mouse positions for next drag event
        xOld = e.getX();
        yOld = e.getY();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // The cursor shows what a press at this point would do: move or resize in the matching
        // direction on a node, and a hand on an edge.
        AbstractElement elem = diagram.getElementAt(e.getX(), e.getY());

        if (elem != null) {
            if (elem instanceof AbstractNode) {
                NodePart part = ((AbstractNode) elem).getPart(e.getX(), e.getY());

                switch (part) {
                    case Object:
                        diagram.setCursor(new Cursor(Cursor.MOVE_CURSOR));
                        break;
                    case TopLeft:
                        diagram.setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
                        break;
                    case TopCenter:
                        diagram.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
                        break;
                    case TopRight:
                        diagram.setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
                        break;
                    case CenterLeft:
                        diagram.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
                        break;
                    case CenterRight:
                        diagram.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                        break;
                    case BottomLeft:
                        diagram.setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
                        break;
                    case BottomCenter:
                        diagram.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
                        break;
                    case BottomRight:
                        diagram.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
                        break;
                    case None:
                        diagram.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        break;
                }
            } else if (elem instanceof AbstractEdge) {
                diagram.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
        } else {
            diagram.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    @Override
    public void cleanup() {
        diagram.deselectAll();
    }

    @Override
    public void paint(Graphics2D g) {

        // While an edge end is being dragged, a solid line is drawn to the last mouse position. It
        // starts from the fixed neighbour of that end: the adjacent waypoint, or the other
        // endpoint when there are no waypoints.
        if (clickedElement instanceof AbstractEdge) {
            // remove dashed stroke effect
            g.setStroke(new BasicStroke());

            AbstractEdge edge = (AbstractEdge) clickedElement;
            Point p = null;
            switch (clickedEdgePosition) {
                case Startpoint:
                    // draw line from the fixed side of the edge to the temp mouse position
                    if (edge.getWaypoints().isEmpty()) {
                        p = edge.getEndPoint();
                    } else {
                        p = edge.getWaypoints().get(0);
                    }
                    break;
                case Endpoint:
                    // draw line from the fixed side of the edge to the temp mouse position
                    if (edge.getWaypoints().isEmpty()) {
                        p = edge.getStartPoint();
                    } else {
                        p = edge.getWaypoints().get(edge.getWaypoints().size() - 1);
                    }
                    break;
            }

            // visual feedback for endpoint reconnection
            if (null != p) {
                g.drawLine(p.x, p.y, xOld, yOld);
            }
        }

    }

    /**
     * Return the minimal x and y coordinates of all elements in the combined Collections.
     * 
     * @param nodeList
     *            Nodes to consider
     * @param edgeList
     *            Edges to consider
     * @return minimal x and y coordinates as Point
     */
    private Point getMinCoordinates(List<NodeSelectionDecorator> nodeList,
            List<EdgeSelectionDecorator> edgeList) {
        // Starts at Integer.MAX_VALUE, so with no selected nodes and no waypoints the result stays
        // (MAX_VALUE, MAX_VALUE). Edges contribute only their waypoints.
        Point result = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);

        for (NodeSelectionDecorator node : nodeList) {
            if (node.getPosX() < result.x) {
                result.x = node.getPosX();
            }

            if (node.getPosY() < result.y) {
                result.y = node.getPosY();
            }
        }
        for (EdgeSelectionDecorator edge : edgeList) {
            List<Point> waypoints = edge.getWaypoints();
            for (Point point : waypoints) {
                if (point.x < result.x) {
                    result.x = point.x;
                }

                if (point.y < result.y) {
                    result.y = point.y;
                }
            }
        }

        return result;
    }

    /**
     * Return reference to context menus on diagram elements.
     * 
     * @return reference to the context menu
     */
    public ElementContextMenu getElementContextMenu() {
        return elContext;
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Arrow keys move the selected nodes by 2 pixels per key event. Selected edges are locked
        // but not moved here.
        int moveUnit = 2;

        // Get references to selected elements
        List<EdgeSelectionDecorator> edgeList = diagram.getSelectedEdges();
        List<NodeSelectionDecorator> nodeList = diagram.getSelectedNodes();

        // We need the minimal x and y coordinates to check if we may move the elements
        Point minPos = getMinCoordinates(nodeList, edgeList);

        // Locks are requested only for arrow keys, and keyReleased gives them up again.
        if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_LEFT
                || e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP) {
            // Request lock on selected items
            if (!acquireLocks(edgeList, nodeList)) {
                return;
            }
        }

        synchronized (diagram.getSelectedNodes()) {

            if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                Iterator<NodeSelectionDecorator> it = diagram.getSelectedNodes().listIterator();
                while (it.hasNext()) {
                    NodeSelectionDecorator node = it.next();
                    // minPos is computed once before the loops, so this check decides for the
                    // whole selection at once. Right and down moves have no upper bound.
                    if (minPos.x - moveUnit >= Diagram.MIN_ELEMENT_X_POSITION) {
                        diagram.getSessionWindow().aquireSharedServerLock();
                        try {
                            node.setPosX(node.getPosX() - moveUnit);
                        } finally {
                            diagram.getSessionWindow().releaseSharedServerLock();
                        }
                        // Observers are notified after the shared lock has been released.
                        node.notifyObservers(node.getEditEvent(true));
                        diagram.repaint();
                    }
                }
            }
            if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                Iterator<NodeSelectionDecorator> it = diagram.getSelectedNodes().listIterator();
                while (it.hasNext()) {
                    NodeSelectionDecorator node = it.next();
                    diagram.getSessionWindow().aquireSharedServerLock();
                    try {
                        node.setPosX(node.getPosX() + moveUnit);
                    } finally {
                        diagram.getSessionWindow().releaseSharedServerLock();
                    }
                    node.notifyObservers(node.getEditEvent(true));
                    diagram.repaint();
                }
            }
            if (e.getKeyCode() == KeyEvent.VK_UP) {
                Iterator<NodeSelectionDecorator> it = diagram.getSelectedNodes().listIterator();
                while (it.hasNext()) {
                    NodeSelectionDecorator node = it.next();
                    if (minPos.y - moveUnit >= Diagram.MIN_ELEMENT_Y_POSITION) {
                        diagram.getSessionWindow().aquireSharedServerLock();
                        try {
                            node.setPosY(node.getPosY() - moveUnit);
                        } finally {
                            diagram.getSessionWindow().releaseSharedServerLock();
                        }
                        node.notifyObservers(node.getEditEvent(true));
                        diagram.repaint();
                    }
                }
            }
            if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                Iterator<NodeSelectionDecorator> it = diagram.getSelectedNodes().listIterator();
                while (it.hasNext()) {
                    NodeSelectionDecorator node = it.next();
                    diagram.getSessionWindow().aquireSharedServerLock();
                    try {
                        node.setPosY(node.getPosY() + moveUnit);
                    } finally {
                        diagram.getSessionWindow().releaseSharedServerLock();
                    }
                    node.notifyObservers(node.getEditEvent(true));
                    diagram.repaint();
                }
            }
        }
    }

    /**
     * Try to get exclusive locks for all components of the selection.
     * 
     * @param edgeList
     *            edges in the selection
     * @param nodeList
     *            nodes in the selection
     * @return how successful the lock acquisition request was
     */
    private boolean acquireLocks(List<EdgeSelectionDecorator> edgeList,
            List<NodeSelectionDecorator> nodeList) {
        // Request lock on selected items
        if (diagram.getSessionWindow().getConnector() != null
                && diagram.getSessionWindow().getConnector().isConnected()) {
            int userID = diagram.getSessionWindow().getConnector().getUserID();

            // haveLock makes the requests run once per gesture. After the first grant, further
            // drag events skip them until releaseLocks clears the flag.
            if (!haveLock) {
                for (NodeSelectionDecorator node : nodeList) {
                    if (node.requestLock(userID)) {
                        haveLock = true;
                        System.out.println("Lock granted - UsrID: " + userID + " ElemID: "
                                + node.getId());
                    } else {
                        System.out.println("Lock refused - UsrID: " + userID + " ElemID: "
                                + node.getId());
                        // Release nodes
                        for (NodeSelectionDecorator nodeFree : nodeList) {
                            // On refusal every node of the selection is released, including those
                            // not yet requested in this loop, so no partial set of node locks is
                            // kept.
                            nodeFree.releaseLock(userID);
                        }

                        // draggingDisabled stays set until mouseReleased clears it, so
                        // mouseDragged ignores the rest of this gesture after a refusal.
                        draggingDisabled = true;
                        return false;
                    }
                }
                for (EdgeSelectionDecorator edge : edgeList) {
                    if (edge.requestLock(userID)) {
                        haveLock = true;
                        System.out.println("Lock granted - UsrID: " + userID + " ElemID: "
                                + edge.getId());
                    } else {
                        System.out.println("Lock refused - UsrID: " + userID + " ElemID: "
                                + edge.getId());
                        // Disable dragging
                        draggingDisabled = true;

                        // Release edges
                        for (EdgeSelectionDecorator edgeFree : edgeList) {
                            edgeFree.releaseLock(userID);
                        }

                        return false;
                    }
                }
            }
        }
        // Reached with no connected connector, when locks are already held, or when every request
        // was granted. Offline editing is therefore never blocked by locking.
        return true;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        releaseLocks();
    }

    /**
     * Releases all locks of the user on the selected items, so other users can pick them.
     */
    private void releaseLocks() {
        // Release locks when the elements are released
        if (diagram.getSessionWindow().getConnector() != null
                && diagram.getSessionWindow().getConnector().isConnected()) {
            for (NodeSelectionDecorator node : diagram.getSelectedNodes()) {

                // Release all locks if possible
                if (diagram.getSessionWindow().getConnector() != null
                        && diagram.getSessionWindow().getConnector().isConnected() && haveLock) {
                    node.releaseLock(diagram.getSessionWindow().getConnector().getUserID());
                    System.out.println("LockReleased usr: "
                            + diagram.getSessionWindow().getConnector().getUserID() + " elem: "
                            + node.getId());
                }
            }
            for (EdgeSelectionDecorator edge : diagram.getSelectedEdges()) {

                // Release edge locks if possible
                if (diagram.getSessionWindow().getConnector() != null
                        && diagram.getSessionWindow().getConnector().isConnected() && haveLock) {
                    edge.releaseLock(diagram.getSessionWindow().getConnector().getUserID());
                    System.out.println("LockReleased usr: "
                            + diagram.getSessionWindow().getConnector().getUserID()
                            + " elem(edge): " + edge.getId());
                }
            }

            // haveLock is cleared only while connected; offline it keeps its value.
            haveLock = false;
        }
    }
    
}
