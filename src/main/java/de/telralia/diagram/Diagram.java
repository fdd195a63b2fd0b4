package de.telralia.diagram;

import de.telralia.Observable;
import de.telralia.diagram.elements.AbstractEdge;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.CommentEdge;
import de.telralia.diagram.elements.EdgeSelectionDecorator;
import de.telralia.diagram.elements.MasterLock;
import de.telralia.diagram.elements.NodeSelectionDecorator;
import de.telralia.diagram.elements.SlaveLock;
import de.telralia.diagram.util.DiagramKeyListener;
import de.telralia.diagram.util.DiagramMouseListener;
import de.telralia.gui.SessionWindow;
import de.telralia.gui.tools.AbstractTool;
import de.telralia.gui.tools.PointerTool;
import de.telralia.gui.utilities.Copy;
import de.telralia.gui.utilities.SelectionArea;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Diagram stores all model data and is implemented as a JComponent on all
 * TELRALIA-instances.
 */
public class Diagram extends JComponent {

	public static final int MIN_ELEMENT_X_POSITION = 7;
	public static final int MIN_ELEMENT_Y_POSITION = 7;
	
private final Observable obs;

private List<AbstractNode> nodeList;
private List<AbstractEdge> edgeList;
private AbstractTool currentTool;

private Dimension size;
private SelectionArea selection;

private boolean selectionFlag;
private Copy toCopy;

private final SessionWindow ses;

public final static int MIN_ELEMENT_ID = 1;
private final AtomicInteger offlineElementIDs=new AtomicInteger(MIN_ELEMENT_ID);
private ResourceBundle captions;
	
/**
 * Creates a new element container instance using the specified session window.
 * 
 * @param ses the current session window
 */
public Diagram(SessionWindow ses) {
	this.obs = new Observable();
	this.ses = ses;
    // The synchronized wrappers guard single calls only. Every iteration over these lists must
    // also hold the list's monitor, as the methods below do.
    this.nodeList = Collections.synchronizedList(new ArrayList<AbstractNode>());
    this.edgeList = Collections.synchronizedList(new ArrayList<AbstractEdge>());
    this.size = new Dimension(0,0);
    this.selectionFlag = false;
    toCopy = new Copy(this);
    
//  Check Locale
   
    captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
    DiagramMouseListener dml = new DiagramMouseListener(this);
    this.addMouseListener(dml);
    this.addMouseMotionListener(dml);
    
    DiagramKeyListener dkl = new DiagramKeyListener(this);
    this.addKeyListener(dkl);
    
	this.setBackground(Color.WHITE);
	this.currentTool = new PointerTool(this);
	
	inputMapCreator();
}

/**
 * Paints a rectangle to select elements using their position.
 * @param sel -  Selection rectangle
 */
public void drawSelectionRectangle(SelectionArea sel){
	// Assign selection before raising the flag, because painting reads selection whenever the flag
	// is true.
	selection = sel;
	selectionFlag = true;
	this.repaint();
}

/**
 * Changes selection mode
 * @param flag - selection mode either true or false
 */
public void setSelectionFlag(boolean flag){
	selectionFlag = flag;
}

/**
 *Returns  current selection mode
 * @return  current selection mode
 */
public boolean getSelectionFlag(){
	return selectionFlag;
}

/**
 * Returns SessionWindow instance.
 *
 * @return session window instance
 */
public SessionWindow getSessionWindow() {
	return this.ses;
}

/**
 * Returns the currently selected tool.
 * 
 * @return current tool
 */
public AbstractTool getCurrentTool() {
	return this.currentTool;
}

/**
 * Creates next available element ID
 * @return element ID
 */
public Integer getNextFreeElementID(){
	// While connected, IDs come from the connector so that every instance draws from one sequence.
	// Otherwise the local counter is used.
	if ((getSessionWindow().getConnector() != null) && (getSessionWindow().getConnector().isConnected())) {
		return getSessionWindow().getConnector().getElementID();
	}
	// Returns the current value and then increments it. After construction or clearDiagram, the
	// first offline ID is 1, then 2, and so on.
	return this.offlineElementIDs.getAndIncrement();	
}

/**
 * Returns the next available element ID.
 * 
 * @return Current element ID
 */
public int getOfflineElementIDs() {
	// Returns the next offline ID to be handed out, not the last one used.
	return this.offlineElementIDs.get();
}

/**
 * Sets the next available element ID fetched from the 
 * session server
 * 
 * @param i element ID
 */
public void setOfflineElementIDs(int i) {
	this.offlineElementIDs.set(i);
}

/**
 * Sets a new tool to the container instance.
 * 
 * @param arg the new tool
 */
public void setCurrentTool(AbstractTool arg) {
	// The outgoing tool is cleaned up before the switch. The constructor installs a PointerTool,
	// so a previous tool always exists unless null was set.
	this.currentTool.cleanup();
	this.currentTool=arg;
}

/**
 * Gets the current highest element ID. 
 * 
 * @return the current highest element ID.
 */
public int getHighestElementID(){
	// Starting at MIN_ELEMENT_ID means an empty diagram reports 1, and no result is ever below 1.
	int result = MIN_ELEMENT_ID;
	synchronized (this.edgeList) {
		for (AbstractEdge elem : this.edgeList) {
			result = (result < elem.getId())?elem.getId():result;
		}
	}
	synchronized (this.nodeList) {
		for(AbstractNode elem : this.nodeList) {
			result = (result < elem.getId())?elem.getId():result;
		}
	}
	return result; 
}

/**
 * Mark an item selected within the container instance.
 * 
 * @param elem the item to be marked selected
 */
public void selectItem(AbstractElement elem) {
	if (elem instanceof AbstractNode) {
		synchronized(this.nodeList) {
			// Selection is stored by swapping the element for a decorator that wraps it. Because
			// the decorator is appended, a selected element moves to the end of the list. It is
			// then painted last and found first by getElementAt.
			this.nodeList.remove(elem);
			this.nodeList.add((new NodeSelectionDecorator((AbstractNode)elem)));
		}
	} else if (elem instanceof AbstractEdge) {		
		synchronized(this.edgeList) {
			this.edgeList.remove(elem);
			this.edgeList.add((new EdgeSelectionDecorator((AbstractEdge)elem)));
		}
	}
	// The session window's menu states are recomputed after every selection change.
	getSessionWindow().setToDeselectAll(isSomethingSelected());
	getSessionWindow().setToCut(readyToCut());
	this.repaint();
	
}

public void deselectItem(AbstractElement elem) {
	if (elem instanceof NodeSelectionDecorator) {
		NodeSelectionDecorator node = (NodeSelectionDecorator)elem;
		synchronized(this.nodeList) {
			this.nodeList.remove(node);
			this.nodeList.add(node.getElement());
		}
		
	} else if (elem instanceof EdgeSelectionDecorator) {		
		EdgeSelectionDecorator edge = (EdgeSelectionDecorator)elem;
		synchronized(this.edgeList) {
			this.edgeList.remove(edge);
			this.edgeList.add(edge.getElement());
		}
	}  getSessionWindow().setToDeselectAll(isSomethingSelected());
	getSessionWindow().setToCut(readyToCut());
	this.repaint();
}

/**
 * Deselects all elements within the container instance.
 */
public void deselectAll() {
	List<AbstractNode> newNodes = new ArrayList<AbstractNode>(this.nodeList.size());
	List<AbstractEdge> newEdges = new ArrayList<AbstractEdge>(this.edgeList.size());
	synchronized (this.nodeList) {
		for (AbstractNode node : this.nodeList) {
			if (node instanceof NodeSelectionDecorator) {
				NodeSelectionDecorator nodeSel = (NodeSelectionDecorator)node;
				newNodes.add(nodeSel.getElement());
			} else {
				newNodes.add(node);
			}	
		}
		// The field now points to a new list. A reference obtained earlier from getNodeList no
		// longer reflects later changes to the diagram.
		this.nodeList=Collections.synchronizedList(newNodes);
	}
	synchronized (this.edgeList) {
		for (AbstractEdge edge : this.edgeList) {
			if (edge instanceof EdgeSelectionDecorator) {
				EdgeSelectionDecorator edgeSel = (EdgeSelectionDecorator)edge;
				newEdges.add(edgeSel.getElement());
			} else {
				newEdges.add(edge);
			}
		}
		this.edgeList=Collections.synchronizedList(newEdges);
	}
	getSessionWindow().setToDeselectAll(isSomethingSelected());
	getSessionWindow().setToCut(readyToCut());
	this.repaint();
}

/**
 * Returns the element under the mouse position.
 * 
 * @param x the mouse x position
 * @param y the mouse y position
 * @return the element under the mouse position. May be null if no element exists
 */
public AbstractElement getElementAt(int x, int y) {
	AbstractElement elem = null;
	synchronized (this.edgeList) {
		// Searches from the end of the list, so the element painted last (topmost) wins a hit
		// test.
		ListIterator<AbstractEdge> edgeIter = this.edgeList.listIterator(this.edgeList.size());
		while (edgeIter.hasPrevious()) {
			AbstractEdge edge = edgeIter.previous();
			if (edge.contains(x, y)) {
				elem = edge;
				break;
			}
		}
	}
	// Edges get priority over nodes. If an element was found return it immediately.
	if (elem == null) {
		synchronized (this.nodeList) {
			ListIterator<AbstractNode> nodeIter = this.nodeList.listIterator(this.nodeList.size());
			while (nodeIter.hasPrevious()) {
				AbstractNode node = nodeIter.previous();
				if (node.contains(x, y)) {
					elem = node;
					break;
				}
			}
			return elem;
		}
	}
	return elem;
	
}

/**
* Returns element by its id.
*
* @param id the element id
* @return the element with the same id
*/
public AbstractElement getElementbyID(int id) {
	AbstractElement result=null;
	synchronized (this.edgeList) {
		for (AbstractEdge elem : this.edgeList) {
			// Edges are searched before nodes. If an ID were duplicated within a list, the later
			// entry would win.
			if(elem.getId()==(id))
				result = elem;
		}
	}
	if (result != null) return result;
	synchronized (this.nodeList) {
		for (AbstractNode elem : this.nodeList) {
			if(elem.getId()==(id))
				result = elem;
		}
	}
	return result;
}

/**
 * Returns a list of the currently selected nodes.
 * 
 * @return list of currently selected nodes
 */
public List<NodeSelectionDecorator> getSelectedNodes() {
	List<NodeSelectionDecorator> result = new ArrayList<NodeSelectionDecorator>();
	synchronized(this.nodeList) {
		for (AbstractNode node : this.nodeList) {
			if (node instanceof NodeSelectionDecorator) {
				result.add((NodeSelectionDecorator)node);
			}
		}
	}
	return result;
}

/**
 * Returns a list of the currently selected edges.
 * 
 * @return List of currently selected edges
 */
public List<EdgeSelectionDecorator> getSelectedEdges() {
	List<EdgeSelectionDecorator> result = new ArrayList<EdgeSelectionDecorator>();
	synchronized(this.edgeList) {
		for (AbstractEdge edge : this.edgeList) {
			if (edge instanceof EdgeSelectionDecorator) {
				result.add((EdgeSelectionDecorator)edge);
			}
		}
	}
	return result;
}

/**
 * Adds an element to the container instance. If the element has ID zero it
 * will be assigned one. The element will be either added to the
 * node list if it is an instance of AbstractNode or it will be added to the
 * edge list. If connected, the connector is added as observer to the
 * element. If this TELRALIA instance acts as server or is not connected
 * a MasterLock instance will be set to the element. If this TELRALIA instance
 * acts as client a SlaveLock instance will be set to the element. The
 * container instance will be repainted via repaint().
 * In silent mode no create event will be produced.  
 * 
 * @param elem the element to be added
 */
public void addElement(AbstractElement elem) {
	this.addElement(elem, false);

}


public void addElement(AbstractElement elem, boolean silent) {
	
	// ID 0 marks an element that has no ID yet.
	if (elem.getId() == 0) {
		elem.setId(getNextFreeElementID());
		System.out.println("Elem added, ID: "+elem.getId());
	}
		
	this.getSessionWindow().enableSelectAndDelete(true);
	if (elem instanceof AbstractNode) {
		AbstractNode node = (AbstractNode) elem;
		// Positions are clamped to at least 7, the minimum element coordinate, in each axis.
		if (node.getPosX() < MIN_ELEMENT_X_POSITION) node.setPosX(MIN_ELEMENT_X_POSITION);
		if (node.getPosY() < MIN_ELEMENT_Y_POSITION) node.setPosY(MIN_ELEMENT_Y_POSITION);
		this.nodeList.add(node);
	} else if (elem instanceof AbstractEdge) {
		this.edgeList.add((AbstractEdge)elem);
	}
	this.repaint();
	// The lock depends on the instance's role: the server or an unconnected instance owns elements
	// through a MasterLock, while a client gets a SlaveLock bound to the element.
	if (this.getSessionWindow().getConnector() != null && this.getSessionWindow().getConnector().isConnected()) {
		elem.addObserver(this.getSessionWindow().getConnector());
		if (this.getSessionWindow().getConnector().isServer()) {
			elem.setLock(new MasterLock());
		} else {
			elem.setLock(new SlaveLock(elem));
		}
	} else { //not connected
		elem.setLock(new MasterLock());
	}
	// In silent mode the element's observers, including the connector, receive no create event.
	if(!silent){
		elem.notifyObservers(elem.getCreateEvent());
	}
	this.getSessionWindow().enableSelectAndDelete(true);
	this.getSessionWindow().setToDeselectAll(isSomethingSelected());
	this.getSessionWindow().setToCut(readyToCut());
}

/**
 * Returns the list of nodes contained within the container instance.
 * 
 * @return the list of node contained within the container instance.
 */
public List<AbstractNode> getNodeList() {
	return this.nodeList;
}

/**
 * Returns the list of edges contained within the container instance.
 * 
 * @return the list of edges contained within the container instance.
 */
public List<AbstractEdge> getEdgeList() {
	return this.edgeList;
}

/**
 * Returns a list of TelraLiaEvents that could be used to produce the current state
 * of this element container.
 * Returns the list of elements in order nodes, other edges, comment edges
 * 
 * @return list of TelraLiaEvents
 */
public List<TelraLiaEvent> getCurrentState() {
	LinkedList<TelraLiaEvent> result = new LinkedList<TelraLiaEvent>();
	// Locks are taken nodeList first, then edgeList, as in paintElements and
	// removeSelectedElements. Nesting them in the other order risks a deadlock between threads.
	synchronized (this.nodeList) {
		synchronized (this.edgeList) {
			// Replay order is nodes first, then plain edges, then comment edges, so an element
			// exists before any edge refers to it. addFirst reverses each group. Example: nodes
			// [A,B] and edges [E, comment C] yield [B, A, E, C].
			for (AbstractEdge elem : this.edgeList) {
				if (elem instanceof CommentEdge){
					result.addLast(elem.getCreateEvent());
				}
				else result.addFirst(elem.getCreateEvent());
			}
			for (AbstractNode elem : this.nodeList) {
				result.addFirst(elem.getCreateEvent());
			}
		}
	}
	return result;
}

public void clearDiagram() {
	synchronized (this.nodeList) {
		this.nodeList.clear();
	}
	synchronized (this.edgeList) {
		this.edgeList.clear();
	}
	// The offline counter is reset so that IDs handed out afterwards start again at 1.
	this.offlineElementIDs.set(MIN_ELEMENT_ID);
	getSessionWindow().enableSelectAndDelete(false);
	getSessionWindow().setToDeselectAll(isSomethingSelected());
	getSessionWindow().setToCut(readyToCut());
}

/**
 * Returns whether the container instance is empty or not.
 * 
 * @return true if the container instance is empty, false otherwise
 */
public boolean isEmpty() {
	return this.edgeList.isEmpty() && this.nodeList.isEmpty();
}

/**
 * @param o
 * @see de.telralia.Observable#addObserver(java.util.Observer)
 */
public void addObserver(Observer o) {
	this.obs.addObserver(o);
}

/**
 * @param o
 * @see de.telralia.Observable#deleteObserver(java.util.Observer)
 */
public void deleteObserver(Observer o) {
	this.obs.deleteObserver(o);
}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		// Draw on Graphics2D
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
		// The copy is made after the antialiasing hint is set, so it inherits the hint. The
		// background fill uses the original context, and all later drawing uses the copy.
		Graphics2D g2dbkup = (Graphics2D)g2d.create();
		//clear old canvas
		g2d.setColor(getBackground());
		g2d.fillRect(0, 0, getWidth(), getHeight());	
		g2d = g2dbkup;     
		paintElements(g2d);
		//draw tool
		if (currentTool != null) currentTool.paint(g2d);
		g2d.dispose();
		if(selectionFlag){
			// Translucent dark green at 15% alpha, so elements stay visible under the band.
			Color color = new Color(0.0f,0.2f,0.0f,0.15f);
			g.setColor(color);
			// selection is set together with the flag in drawSelectionRectangle. Setting the flag
			// without a selection would fail here.
			g.fill3DRect(selection.getX(), selection.getY(), selection.getWidth(), selection.getHeight(),true);
		}
	}
	
	/**
	 * remove selected edges
	 */
	public void removeSelectedEdges(){
	synchronized(this.edgeList) {
		Iterator<AbstractEdge> it = this.edgeList.listIterator();
		while (it.hasNext()) {
			AbstractEdge ae = it.next();
			if (ae instanceof EdgeSelectionDecorator) {
				it.remove();
				// Delete events go through the diagram's own Observable, not through the element's
				// observers.
				this.obs.notifyObservers(ae.getDeleteEvent());
			}
		}
	}
	getSessionWindow().setToCut(readyToCut());
	}
	
		
	
	/**
	 * Remove selected nodes and edges connected to these nodes
	 */
	public synchronized void removeSelectedElements() {
		synchronized(this.nodeList) {
			synchronized(this.edgeList) {
				List<Integer> idList = new ArrayList<Integer>();
				Iterator<AbstractNode> it = this.nodeList.listIterator();
				while (it.hasNext()) {
					AbstractNode an = it.next();
					if (an instanceof NodeSelectionDecorator) {
						Iterator<AbstractEdge> it2 = this.edgeList.listIterator();
						while (it2.hasNext()) {
							AbstractEdge ae = it2.next();
							// Every edge attached to a selected node is removed along with it.
							// Their IDs are collected so that comment edges ending on those edges
							// can be removed as well.
							if ((ae.getStartElement().getId() == an.getId())
									|| (ae.getEndElement().getId() == an.getId())) {
								idList.add(ae.getId());
								it2.remove();
								this.obs.notifyObservers(ae.getDeleteEvent()); 
							}
						}
						it.remove();					
						this.obs.notifyObservers(an.getDeleteEvent());
					}
				}
				// A comment edge can end on an edge. Comment edges that end on a removed node
				// already matched in the loop above, because their end ID equals the node ID.
				this.removeConnectedCommentEdges(idList);
				// The monitor is already held. Java locks are reentrant, so entering it again does
				// not block.
				synchronized(this.edgeList) {
					List<Integer> idList2 = new ArrayList<Integer>();
					Iterator<AbstractEdge> it1 = this.edgeList.listIterator();
					while (it1.hasNext()) {
						AbstractEdge ae = it1.next();
						// This second pass removes edges that were selected on their own, not just
						// because one of their nodes was deleted.
						if ((ae instanceof EdgeSelectionDecorator)) {
							idList2.add(ae.getId());
							it1.remove();					
							this.obs.notifyObservers(ae.getDeleteEvent());
						}
					}
					this.removeConnectedCommentEdges(idList2);
				}
			}
		}
		if (!this.hasElements()) {
			getSessionWindow().enableSelectAndDelete(false);
			getSessionWindow().setToDeselectAll(false);
			getSessionWindow().setToCut(false);
		} else {
			getSessionWindow().setToDeselectAll(isSomethingSelected());
			getSessionWindow().setToCut(readyToCut());
		}
	}
	
	/**
	 * Confirm delete all elements
	 */
	public void confirmDeleteAllElements() {		
		int confirm = JOptionPane.showConfirmDialog(getSessionWindow(),
				captions.getString("delete_elements_message"), captions.getString("delete_elements_message_title"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
		
		if(confirm == JOptionPane.YES_OPTION)
		{	
			// Despite the method's name, only selected elements and their attached edges are
			// removed.
			this.removeSelectedElements();
			List<NodeSelectionDecorator> selectedNodes = this.getSelectedNodes();
			for(NodeSelectionDecorator node : selectedNodes){
				node.notifyObservers(node.getDeleteEvent());
			}
			List<EdgeSelectionDecorator> selectedEdges = this.getSelectedEdges();
			for(EdgeSelectionDecorator edge : selectedEdges){
				edge.notifyObservers(edge.getDeleteEvent());
			}
			
			getSessionWindow().setToDeselectAll(false);
			getSessionWindow().setToCut(readyToCut());
			this.repaint();
		}
	}	
	
	
	/**
	 * Remove elements / ID offline
	 * 
	 * @param id Element ID
	 */
	public void removeElement(int id) {
		// Removes every element with this ID from both lists. Unlike the other remove methods, it
		// sends no delete events.
		synchronized(this.nodeList) {
			Iterator<AbstractNode> it = this.nodeList.listIterator();
			while (it.hasNext()) {
				AbstractNode an = it.next();
				if (an.getId() == id) {
					it.remove();					
				}
			}
		}
		synchronized(this.edgeList) {
			Iterator<AbstractEdge> it2 = this.edgeList.listIterator();
			while (it2.hasNext()) {
				AbstractEdge ae = it2.next();
				if (ae.getId() == id) {
					it2.remove();	
					System.out.println("Edge Gefunden und gel\u00f6scht");
				}
			}
		}
		if (!this.hasElements()) {
			getSessionWindow().enableSelectAndDelete(false);
			getSessionWindow().setToDeselectAll(false);
			getSessionWindow().setToCut(false);
		} else {
			getSessionWindow().setToDeselectAll(isSomethingSelected());
			getSessionWindow().setToCut(readyToCut());
		}
		this.repaint();
	}
	
	
	/**
	 * Check if a selection area touches node
	 * @param node - Node 
	 * @return true if touched otherwise false
	 */
	public boolean touches(AbstractNode node){
		// 1 Sel. bottom left
		if(node.getPosX()<= selection.getX()&& (node.getPosX() + node.getWidth())>=selection.getX()){
   			if(node.getPosY() <= (selection.getY()+selection.getHeight()) && (node.getPosY() + node.getHeight())>=(selection.getY()+selection.getHeight())){
   				return true;
   			}
   		}
		// 2 Sel. bottom right
		if(node.getPosX()<= (selection.getX() + selection.getWidth()) && (node.getPosX() + node.getWidth())>=(selection.getX() + selection.getWidth())){
   			if(node.getPosY() <= (selection.getY()+selection.getHeight()) && (node.getPosY() + node.getHeight())>=(selection.getY()+selection.getHeight())){
   				return true;
   			}
   		}
		// 3 Sel. top right
		if(node.getPosX()<= (selection.getX() + selection.getWidth()) && (node.getPosX() + node.getWidth())>=(selection.getX() + selection.getWidth())){
			if(node.getPosY() <= selection.getY() && (node.getPosY() + node.getHeight())>=(selection.getY())){
   				return true;
   			}
   		}
		// 4 Sel. top left
		if(node.getPosX()<= selection.getX() && (node.getPosX() + node.getWidth())>=selection.getX()){
   			if(node.getPosY() <= selection.getY() && (node.getPosY() + node.getHeight())>=selection.getY()){
   				return true;
   			}
   		}
		// 5 Left Sel.
		if(node.getPosX()<= selection.getX() && (node.getPosX() + node.getWidth())>=selection.getX()){
			if(node.getPosY() >= selection.getY() && (node.getPosY() + node.getHeight())<=(selection.getY()+selection.getHeight())){
		
				return true;
			}
		}
		//6 Bottom Sel.
		if(node.getPosX()>= selection.getX() && (node.getPosX() + node.getWidth())<=(selection.getX()+selection.getWidth())){
			if(node.getPosY() <= (selection.getY()+selection.getHeight()) && (node.getPosY() + node.getHeight())>=(selection.getY()+selection.getHeight())){
				return true;
			}	
		}
		//7 Right Sel.
		if(node.getPosX()<= (selection.getX() + selection.getWidth()) && (node.getPosX() + node.getWidth())>=(selection.getX() + selection.getWidth())){
			if(node.getPosY() >= selection.getY() && (node.getPosY() + node.getHeight())<=(selection.getY()+selection.getHeight())){
				return true;
			}
		}
		//8 Top Sel
		if(node.getPosX()>= selection.getX() && (node.getPosX() + node.getWidth())<=(selection.getX()+selection.getWidth())){
			if(node.getPosY() <= selection.getY() && (node.getPosY() + node.getHeight())>=selection.getY()){
				return true;
			}
		}
   		return false;
	}
	/**
	 * Select only elements within a selection area after a rubber band selection
	 */
	public void selectElements(){
		List<AbstractNode> node_list = new ArrayList<AbstractNode>(); 
		List<AbstractEdge> edge_list = new ArrayList<AbstractEdge>();

		synchronized (this.nodeList) {
			Iterator<AbstractNode> it = this.nodeList.listIterator();
			while (it.hasNext()) {
				AbstractNode node = it.next();
				// contained fully or partly
				if(!(node instanceof NodeSelectionDecorator)){
					// A node is picked if the rubber band fully contains it, or if touches()
					// reports that any side or corner overlaps it.
					if((selection.getX() <= node.getPosX() && (selection.getX()+selection.getWidth())>=(node.getPosX()+node.getWidth())
							&& selection.getY() <= node.getPosY() && (selection.getY()+selection.getHeight())>=(node.getPosY()+node.getHeight()))
							|| touches(node)){
						node_list.add(node);
					}
				}
			}
			// Nodes are decorated before the edge passes below run. Those passes use
			// getElementbyID to check whether an edge's end nodes are selected.
			for (AbstractNode elem : node_list) {
				selectItem(elem);
				this.repaint();
				
		}
		}
		 
		synchronized (this.edgeList) {
			Iterator<AbstractEdge> it = this.edgeList.listIterator();
			// Check if start and end nodes are selected
			while (it.hasNext()) {
				AbstractEdge edge = it.next();
				if (!(edge instanceof EdgeSelectionDecorator)){
					int id_start = edge.getStartElement().getId();
					int id_end = edge.getEndElement().getId();
					// First pass: an edge is selected only if both its start and end elements are
					// selected nodes.
					AbstractElement nd = this.getElementbyID(id_start);
					AbstractElement nd2 = this.getElementbyID(id_end);
					if (nd instanceof NodeSelectionDecorator && nd2 instanceof NodeSelectionDecorator){
						edge_list.add(edge);
					}
				}
			}
			// Check edges whose start node is selected and whose end is an edge already chosen
			Iterator<AbstractEdge> it1 = this.edgeList.listIterator();
			while (it1.hasNext()) {
				AbstractEdge edge = it1.next();
				if (!(edge instanceof EdgeSelectionDecorator)){
					int id_start = edge.getStartElement().getId();
					int id_end = edge.getEndElement().getId();
					AbstractElement nd = this.getElementbyID(id_start);
					AbstractElement nd2 = this.getElementbyID(id_end);
					boolean flag = false;
					if (nd instanceof NodeSelectionDecorator){
						Iterator<AbstractEdge> selectedIter = edge_list.iterator();
						while (selectedIter.hasNext()) {
							AbstractEdge el = selectedIter.next();
							if(el.getId() == nd2.getId()){
								flag = true;
							}
						}
						if(flag){
							edge_list.add(edge);
						}
					}
				}
			}
			for (AbstractEdge elem : edge_list) {
				selectItem(elem);
				this.repaint();
			}
		}
		
	}
	
	/**
	 * Select all elements within the diagram
	 */
	public void selectAllElements(){
		// Deselecting first puts the plain elements back, so the snapshot holds no decorators.
		this.deselectAll();
		List<AbstractElement> list = new ArrayList<AbstractElement>();
		synchronized (this.nodeList) {
			Iterator<AbstractNode> it = this.nodeList.listIterator();
			while (it.hasNext()) {
				AbstractNode node = it.next();
				list.add(node);
			}
		}
		synchronized (this.edgeList) {
			Iterator<AbstractEdge> it = this.edgeList.listIterator();
			while (it.hasNext()) {
				AbstractEdge edge = it.next();
				list.add(edge);
			}
		}
		// The snapshot is taken first because selectItem removes and re-adds entries, which would
		// disturb a live iteration.
		for (AbstractElement elem : list) {
			selectItem(elem);
			this.repaint();
		}
	}
	
	/**
	 * Remove comment edges whose end element has been deleted
	 * @param idList - List of IDs of removed elements
	 */
	public void removeConnectedCommentEdges(List<Integer> idList){
		// Iterates edgeList without taking its lock. The caller shown here,
		// removeSelectedElements, already holds it.
		Iterator<AbstractEdge> it = this.edgeList.listIterator();
		while (it.hasNext()) {
			AbstractEdge ae = it.next();
			if(ae instanceof CommentEdge){
				for(Integer i : idList){
					// The Integer is unboxed here, so IDs are compared by value, not by reference.
					if(ae.getEndElement().getId()==i){
						it.remove();
						this.obs.notifyObservers(ae.getDeleteEvent());
					}
				}
			}
		}
		getSessionWindow().setToCut(readyToCut());
	}
	
	/** all not selected elements gets selected and vice versa*/
	public void invertSelection(){
		List<AbstractNode> selectedNodes = new ArrayList<AbstractNode>();
		List<AbstractNode> unselectedNodes = new ArrayList<AbstractNode>();
		List<AbstractEdge> selectedEdges = new ArrayList<AbstractEdge>();
		List<AbstractEdge> unselectedEdges = new ArrayList<AbstractEdge>();
		 
		synchronized (this.nodeList) {
			for(AbstractNode an : this.nodeList){
				if(an instanceof NodeSelectionDecorator){
					selectedNodes.add(an);
				} else{
					unselectedNodes.add(an);
				}
			}
		}
		synchronized (this.edgeList) {
			for(AbstractEdge ae : this.edgeList){
				if(ae instanceof EdgeSelectionDecorator){
					selectedEdges.add(ae);
				} else{
					unselectedEdges.add(ae);
				}
			}
		}
		// The elements are classified before any change is made, because selectItem and
		// deselectItem move elements within the lists being examined.
		for(AbstractNode an : selectedNodes){
			deselectItem(an);
		}
		for(AbstractEdge ae : selectedEdges){
			deselectItem(ae);
		}
		for(AbstractNode an : unselectedNodes){
			selectItem(an);
		}
		for(AbstractEdge ae : unselectedEdges){
			selectItem(ae);
		}
		this.repaint();
	}
	
	/**
	 * Creates an input map for deleting via keyboard input and furthermore
	 * an accelerator map for common keyboard shortcuts such as select all elements,
	 * copy selected elements, paste copied elements, cut selected elements etc.
	 */
	public void inputMapCreator(){
		InputMap inputMap = new InputMap();
		
	    // DELETE and Backspace both ask for confirmation before removing the selection.
	    inputMap.put(KeyStroke.getKeyStroke("DELETE"), "deleteAll");
	    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteAll");
	    
	    // Setting the parent keeps the component's existing focused bindings working for keys not
	    // listed here.
	    inputMap.setParent(this.getInputMap(JComponent.WHEN_FOCUSED));

	    ActionMap actionMap = new ActionMap();
	    
	    // This input map binds keys only to deleteAll. The other actions are looked up by name.
	    actionMap.put("selectAll", new AbstractAction("selectAll") {
	        public void actionPerformed(ActionEvent e) {
	            deselectAll();
	    		selectAllElements();
	        }
	    });
	    
	    actionMap.put("deleteAll", new AbstractAction("deleteAll") {
	        public void actionPerformed(ActionEvent e) {
	        	confirmDeleteAllElements();
	        }
	    });
	    
	    actionMap.put("copySelected", new AbstractAction("copySelected") {
	        public void actionPerformed(ActionEvent e) {
	        	copy();
	    		// Paste is enabled only if a copied element still exists.
	    		ses.setButtonPaste(isSomethingToCopy());
	        }
	    });
	    
	    actionMap.put("pasteCopied", new AbstractAction("pasteCopied") {
	        public void actionPerformed(ActionEvent e) {
	    		// (-1,-1) Indicates that no paste point exists
	        	ses.pasteSelectedElements(-1,-1);
	        }
	    });
	    
	    actionMap.put("cutSelected", new AbstractAction("cutSelected") {
	        public void actionPerformed(ActionEvent e) {
	        	ses.cutSelected();
	            System.out.println("Control X");
	        }
	    });
	    
		actionMap.put("invertSelection", new AbstractAction("invertSelection") {
	        public void actionPerformed(ActionEvent e) {
	           invertSelection();
	        }
	    });

	    this.setInputMap(JComponent.WHEN_FOCUSED, inputMap);
	    this.setActionMap(actionMap);
	}
	
	
	/**
	 * Paints the elements on the diagram
	 * @param g 
	 */
	private void paintElements(Graphics2D g) {
		int max = 0;
		int may = 0;
		int x,y,this_width,this_height;
		boolean changed = false;
		synchronized (this.nodeList) {
			synchronized (this.edgeList) {
				for (AbstractEdge edge : this.edgeList) {
	
					List<Point> wayList = edge.getWaypoints();
					for(Point p : wayList){
						// The farthest waypoints and node extents determine the preferred size, so
						// that a scroll pane can reach every element.
						if(p.x > max) max=p.x;
						if(p.y > may) may=p.y;
					}
					// Each element paints on its own Graphics copy, so colour or stroke changes do
					// not carry over to the next element.
					Graphics2D edgeGraphics = (Graphics2D) g.create();
					edge.paint(edgeGraphics, this);
					edgeGraphics.dispose();
				}
	
				for (AbstractNode node : this.nodeList) {
					x=node.getPosX();
					y=node.getPosY();
					//if out of range clipbounds
					if(x<0 ) x=0;
					if(y<0 ) y=0;
					// Adds a 2-pixel margin beyond the node's far edge.
					this_width=x+node.getWidth()+2;
					this_height=y+node.getHeight()+2;
					if(max<this_width) max=this_width;
					if(may<this_height) may=this_height;				
					Graphics2D nodeGraphics = (Graphics2D) g.create();
					node.paint(nodeGraphics, this);
					nodeGraphics.dispose();
				}
				//set size
				if(max!=size.width){ size.width=max+7;changed=true;}
				if(may!=size.height){size.height=may+7;changed=true;}
				if(changed){
					setPreferredSize(size);
					revalidate();
				}
			}
		}
	}
	
	/**
	 * Checks if diagram has any elements on it
	 * @return true if diagram has nodes or edges, false if not
	 */
	public boolean hasElements() {
		if(nodeList.isEmpty() && edgeList.isEmpty()){

			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Checks if any elements are selected
	 * @return true if any element is selected, otherwise false
	 */
	public boolean isSomethingSelected() {
		synchronized(this.nodeList) {
			Iterator<AbstractNode> nodeIter = this.nodeList.iterator();
			while (nodeIter.hasNext()) {
				AbstractNode node = nodeIter.next();
				if (node instanceof NodeSelectionDecorator) return true;
			}
		}
		synchronized(this.edgeList) {
			Iterator<AbstractEdge> edgeIter = this.edgeList.iterator();
			while (edgeIter.hasNext()) {
				AbstractEdge edge = edgeIter.next();
				if (edge instanceof EdgeSelectionDecorator) return true;
			}
		}
		return false;
	}
	
	/**
	 * Copy selected elements
	 */
	public void copy(){
		toCopy.rememberID();
	}
	
	/**
	 * Set copy object that is to copied
	 * @param c - selected elements from diagram
	 */
	public void setToCopy(Copy c){
		this.toCopy=c;
	}
	
	/**
	 * Returns current copy object
	 * @return object to copy
	 */
	public Copy getToCopy(){
		return this.toCopy;
	}
	
	/**
	 * Checks if anything on the diagram has been copied.
	 * @return true if something is copied, false if not
	 */
	public boolean isSomethingToCopy(){
		if(this.toCopy.getCopyID().isEmpty()){
			return false;
		}
		List<Integer> pList = this.toCopy.getCopyID();
		// Copied IDs may refer to elements deleted since the copy. The result is true only if at
		// least one of them still exists.
		for(Integer p : pList){
			AbstractElement el = getElementbyID(p);
			if(el != null) return true;
		}
		return false;
	}
	
	/**
	 * Check if cut is ready, because elements of comment edge could be already cutted
	 * @return true if cut is ready
	 */
	public boolean readyToCut(){
		//If there is a selected FlowEdge with neither end node selected, we need to return false
		synchronized (edgeList){
			for (AbstractEdge ed : edgeList){
				// Edge kinds are distinguished by the string from getName(), so renaming an edge
				// type changes this check.
				if (ed instanceof EdgeSelectionDecorator && ed.getName().equals("FlowEdge")){
					if (!(this.getElementbyID(ed.getStartElement().getId()) instanceof NodeSelectionDecorator) && !(this.getElementbyID(ed.getEndElement().getId()) instanceof NodeSelectionDecorator))
						return false;
				}
			}
			//If there is a selected CommentEdge with none of its connected elements selected, we need to return false
			for (AbstractEdge ed1 : edgeList){
				if (ed1 instanceof EdgeSelectionDecorator && ed1.getName().equals("CommentEdge")){
					if (!(this.getElementbyID(ed1.getStartElement().getId()) instanceof NodeSelectionDecorator) && !(this.getElementbyID(ed1.getEndElement().getId()) instanceof NodeSelectionDecorator) && !(this.getElementbyID(ed1.getEndElement().getId()) instanceof EdgeSelectionDecorator))
						return false;
				}
			}
			return true;
		}

	}
}
