package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Base of the diagram tools. It holds the diagram being edited and a toolbar lock flag. Subclasses
 * react to forwarded input events and may paint a live preview over the diagram.
 */
public abstract class AbstractTool {
	
	protected Diagram diagram;
	/**
	 * Defaults to false. The tools shown therefore hand over to a new PointerTool after one use
	 * unless locked.
	 */
	private boolean toolbarLock;
	
	public AbstractTool(Diagram diagram) {
		this.diagram = diagram;
	}
	
	/**
	 * dispatch mouse events to current tool
	 * 
	 * @param e
	 */
	public abstract void mousePressed(MouseEvent e);
	public abstract void mouseReleased(MouseEvent e);
	public abstract void mouseDragged(MouseEvent e);
	public abstract void mouseMoved(MouseEvent e);
	
	/**
	 * dispatch keyboard events to current tool
	 * 
	 * @param e
	 */
	public abstract void keyPressed(KeyEvent e);
	public abstract void keyReleased(KeyEvent e);
	public abstract void keyTyped(KeyEvent e);
	
	/**
	 * paint itself
	 * 
	 * @param g drawing context
	 */
	public abstract void paint(Graphics2D g);
	
	/**
	 * reset old cursor and clean up
	 */
	public abstract void cleanup();

	/**
	 * Sets if the toolbar should stay on the current tool (don't switch to PointerTool) or not everytime the tool is used.
	 * 
	 * @param toolbarLock
	 */
	public void setToolbarLock(boolean toolbarLock) {
		this.toolbarLock = toolbarLock;
	}

	/**
	 * Indicates if the toolbar should stay on the current tool (don't switch to PointerTool) or not everytime the tool is used.
	 *
	 * @return true if the toolbar should stay on the current tool
	 */
	public boolean isToolbarLock() {
		return toolbarLock;
	}
	
}
