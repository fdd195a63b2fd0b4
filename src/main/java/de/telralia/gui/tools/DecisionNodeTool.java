/*
 * Adds a DecisionNode centred on each mouse press, after which the diagram falls back to a
 * PointerTool unless the toolbar lock is set. Beyond the constructor's custom cursor, only the
 * press hook and cleanup have bodies.
 */
package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.ActivityNode;
import de.telralia.diagram.elements.DecisionNode;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class DecisionNodeTool extends AbstractTool {

	public DecisionNodeTool(Diagram diagram) {
		super(diagram);
		
		Image img = new ImageIcon(ActivityNode.class.getResource("/cursors/decision_c.png")).getImage();
		Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(), "ActivityNode");
		this.diagram.setCursor(c);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		AbstractNode node = new DecisionNode();
		// Integer division halves the width, so an odd width of 81 puts posX 40 pixels left of the
		// click.
		node.setPosX(e.getX() - node.getWidth() / 2);
		node.setPosY(e.getY() - node.getHeight() / 2);
		// The node joins the diagram before the lock check, so it is placed whether or not the
		// tool then switches.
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
