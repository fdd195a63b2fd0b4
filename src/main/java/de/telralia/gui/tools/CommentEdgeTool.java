/*
 * Builds a dashed comment edge by dragging from a CommentNode to another element. A press picks
 * and checks the start element, a drag moves the preview end point, and the release lets the edge
 * accept the element under the pointer before adding it. paint draws the preview while a start
 * element is held, and init resets this shared gesture state after every attempt. The release
 * returns to a PointerTool unless the toolbar lock is set.
 */
package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.ActivityNode;
import de.telralia.diagram.elements.CommentEdge;
import de.telralia.diagram.elements.CommentNode;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class CommentEdgeTool extends AbstractTool {
	
	private AbstractElement startElem;
	private AbstractElement endElem;
	private CommentEdge edge;
	private int xCurrent;
	private int yCurrent;
	/**
	 * Localised texts for the dialog shown when a drag does not start on a CommentNode.
	 */
	private ResourceBundle captions;
	
	public CommentEdgeTool(Diagram diagram) {
		super(diagram);
		
		Image img = new ImageIcon(ActivityNode.class.getResource("/cursors/comment_edge_c.png")).getImage();
		Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(), "ActivityNode");
		this.diagram.setCursor(c);
		
		this.init();
		this.captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		int xStart = e.getX();
		int yStart = e.getY();

		startElem = this.diagram.getElementAt(xStart, yStart);
		
		// instanceof is false for null, so a press on empty space also shows the message.
		if (!(startElem instanceof CommentNode)) {
			// show message
			JOptionPane.showMessageDialog(this.diagram.getSessionWindow(),
					this.captions.getString("comment_edge_message"),
					this.captions.getString("comment_edge_message_title"),
					JOptionPane.INFORMATION_MESSAGE);
			// reset edge
			this.init();
		} else {
			// The edge can still reject the start element; if it accepts, the press point becomes
			// the first end point of the preview line.
			if (edge.setStartElement(startElem)) {
				xCurrent = xStart;
				yCurrent = yStart;
			} else {
				this.init();
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		int xEnd = e.getX();
		int yEnd = e.getY();
		
		// startElem is null after a rejected press, so no edge is attempted and only the toolbar
		// reset below runs.
		if (this.startElem != null) {
			endElem = this.diagram.getElementAt(xEnd, yEnd);
			boolean success = edge.setEndElement(endElem);
			
			if (success) {
				this.diagram.addElement(edge);
			}
			// init swaps in a fresh CommentEdge, so the edge just added is not changed by the next
			// gesture; the repaint clears the preview line.
			this.init();
			this.diagram.repaint();
		}
		
		// toolbar reset
		if(!diagram.getCurrentTool().isToolbarLock()){
			this.diagram.setCurrentTool(new PointerTool(diagram));
			this.diagram.getSessionWindow().getToolBar().getPointerToolButton().setSelected(true);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		xCurrent = e.getX();
		yCurrent = e.getY();
		if (startElem != null) {
			this.diagram.repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void paint(Graphics2D g) {
		if (startElem instanceof CommentNode) {
			g.setStroke(new BasicStroke(1F, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_MITER, 10F, new float[] { 10F, 10F }, 0F));
			g.drawLine(((CommentNode) startElem).getCenter().x,
					((CommentNode) startElem).getCenter().y, xCurrent, yCurrent);
		}
	}
	
	private void init() {
		// -1 marks that no pointer position has been recorded yet.
		this.xCurrent = -1;
		this.yCurrent = -1;
		this.startElem = null;
		this.endElem = null;
		this.edge = new CommentEdge();
	}

	@Override
	public void cleanup() {
		this.diagram.setCursor(this.diagram.getCursor());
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
