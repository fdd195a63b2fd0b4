/*
 * Places a FinalNode centred on the press point and, unless the toolbar lock is set, replaces this
 * tool with a PointerTool and selects the matching toolbar button. Apart from the constructor's
 * custom cursor and cleanup, the other hooks are empty.
 */
package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.ActivityNode;
import de.telralia.diagram.elements.FinalNode;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class FinalNodeTool extends AbstractTool {

	public FinalNodeTool(Diagram diagram) {
		super(diagram);
		
		Image img = new ImageIcon(ActivityNode.class.getResource("/cursors/final_c.png")).getImage();
		Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(), "ActivityNode");
		this.diagram.setCursor(c);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		AbstractNode node = new FinalNode();
		// With a width of 30, a press at x 100 gives posX 85; the next line centres vertically the
		// same way using the height.
		node.setPosX(e.getX() - node.getWidth() / 2);
		node.setPosY(e.getY() - node.getHeight() / 2);
		diagram.addElement(node);
		if(!diagram.getCurrentTool().isToolbarLock()){
			// A new PointerTool is built for the same diagram rather than reusing an earlier
			// instance.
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
