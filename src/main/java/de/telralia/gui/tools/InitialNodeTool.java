/*
 * Creates an InitialNode centred on each mouse press and, unless the toolbar lock is set, returns
 * the diagram to a PointerTool with its toolbar button selected. The constructor installs the
 * custom cursor; release, drag, move, key and paint do nothing.
 */
package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.ActivityNode;
import de.telralia.diagram.elements.InitialNode;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class InitialNodeTool extends AbstractTool {

	public InitialNodeTool(Diagram diagram) {
		super(diagram);
		
		// The path starts with a slash, so it is looked up from the classpath root.
		Image img = new ImageIcon(ActivityNode.class.getResource("/cursors/initial_c.png")).getImage();
		Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(), "ActivityNode");
		this.diagram.setCursor(c);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		AbstractNode node = new InitialNode();
		// Half the width is subtracted so the click falls on the node's centre rather than its
		// top-left corner.
		node.setPosX(e.getX() - node.getWidth() / 2);
		node.setPosY(e.getY() - node.getHeight() / 2);
		diagram.addElement(node);
		if(!diagram.getCurrentTool().isToolbarLock()){
			diagram.setCurrentTool(new PointerTool(diagram));
			diagram.getSessionWindow().getToolBar().getPointerToolButton().setSelected(true);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void paint(Graphics2D g) {
	}

	@Override
	public void cleanup() {
		diagram.setCursor(diagram.getCursor());
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

}
