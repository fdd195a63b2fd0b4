/*
 * Adds an HBarNode centred where the mouse is pressed and then, unless the toolbar lock is set,
 * switches the diagram to a PointerTool. A press is the whole interaction, since the other mouse,
 * key and paint hooks are empty.
 */
package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.ActivityNode;
import de.telralia.diagram.elements.HBarNode;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class HBarNodeTool extends AbstractTool {

	public HBarNodeTool(Diagram diagram) {
		super(diagram);
		
		Image img = new ImageIcon(ActivityNode.class.getResource("/cursors/hbar_c.png")).getImage();
		// The hotspot from new Point() is the top-left pixel of the cursor image.
		Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(), "ActivityNode");
		this.diagram.setCursor(c);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		AbstractNode node = new HBarNode();
		node.setPosX(e.getX() - node.getWidth() / 2);
		// posY is offset by half the node height to match the horizontal centring; a height of 20
		// and a press at y 50 give posY 40.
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
