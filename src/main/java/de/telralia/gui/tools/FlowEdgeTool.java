package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.ActivityNode;
import de.telralia.diagram.elements.FlowEdge;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class FlowEdgeTool extends AbstractTool {
	
	private AbstractElement startElem;
	private AbstractElement endElem;
	private FlowEdge edge;
	private int xCurrent;
	private int yCurrent;
	
	public FlowEdgeTool(Diagram diagram) {
		super(diagram);
		
		Image img = new ImageIcon(ActivityNode.class.getResource("/cursors/flow_edge_c.png")).getImage();
		Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(), "ActivityNode");
		this.diagram.setCursor(c);
		
		this.init();
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		int xStart = e.getX();
		int yStart = e.getY();
		
		startElem = this.diagram.getElementAt(xStart, yStart);
		// The element found, possibly null when the press misses, goes straight to the edge; on
		// rejection init clears startElem, so drag, paint and release then do nothing.
		if (edge.setStartElement(startElem)) {
			xCurrent = xStart;
			yCurrent = yStart;
		} else {
			this.init();
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		int xEnd = e.getX();
		int yEnd = e.getY();
		
		if (this.startElem != null) {
			endElem = this.diagram.getElementAt(xEnd, yEnd);
			boolean success = edge.setEndElement(endElem);
			
			if (success) {
				this.diagram.addElement(edge);
			}
			// A new FlowEdge replaces the one just added, so later gestures cannot alter it; the
			// repaint removes the preview line.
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
		if (startElem instanceof AbstractNode) {
			// The default BasicStroke is a solid line one pixel wide.
			g.setStroke(new BasicStroke());
	        g.drawLine(((AbstractNode) startElem).getCenter().x, 
	        		((AbstractNode) startElem).getCenter().y, xCurrent, yCurrent);
		}
	}
	
	private void init() {
		this.xCurrent = -1;
		this.yCurrent = -1;
		this.startElem = null;
		this.endElem = null;
		this.edge = new FlowEdge();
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
