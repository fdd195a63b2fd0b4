/*
 * Places a new ActivityNode centred where the mouse is pressed, then switches the diagram to a
 * PointerTool unless the toolbar lock is set. The constructor installs a custom cursor, and the
 * release, drag, move, key and paint hooks are empty, so a single press is the whole interaction.
 */
package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.ActivityNode;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class ActivityNodeTool extends AbstractTool {

	public ActivityNodeTool(Diagram diagram) {
		super(diagram);
		
		// The leading slash resolves the image from the classpath root, not from the package of
		// ActivityNode.
		Image img = new ImageIcon(ActivityNode.class.getResource("/cursors/activity_c.png")).getImage();
		Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(), "ActivityNode");
		this.diagram.setCursor(c);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		AbstractNode node = new ActivityNode();
		// Half the size is subtracted so the click lands on the node's centre; with a width of 80,
		// a press at x 200 gives posX 160.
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
