/*
 * Drops a new CommentNode centred on the mouse-press point and then hands the diagram to a
 * PointerTool unless the toolbar lock is set. The constructor sets a custom cursor; the release,
 * drag, move, key and paint hooks are empty.
 */
package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.ActivityNode;
import de.telralia.diagram.elements.CommentNode;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class CommentNodeTool extends AbstractTool {
	
	
	public CommentNodeTool(Diagram diagram) {
		super(diagram);
		
		Image img = new ImageIcon(ActivityNode.class.getResource("/cursors/comment_c.png")).getImage();
		// new Point() places the cursor hotspot at the image's top-left corner.
		Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(), "ActivityNode");
		this.diagram.setCursor(c);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		AbstractNode node = new CommentNode();
		node.setPosX(e.getX() - node.getWidth() / 2);
		node.setPosY(e.getY() - node.getHeight() / 2);
		diagram.addElement(node);
		// The lock is read from the diagram's current tool; when it is off, the pointer button is
		// selected as well so the toolbar shows the active tool.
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
