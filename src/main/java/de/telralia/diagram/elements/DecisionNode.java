/*
 * Models a decision as a diamond whose four corners are the midpoints of its bounding box sides.
 * It uses the diamond for hit testing, border intersection and painting, and confines text to an
 * inner rectangle. As with the comment node, poly is rebuilt by every constructor and each
 * position or size setter. setBounds keeps width and height equal while resizing and shifts the
 * position so the opposite side stays in place.
 */
package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.XMLCoords;
import de.telralia.networking.xmlcommunication.XMLText;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Decision nodes can make the process go in different ways.
 */
public class DecisionNode extends AbstractNode {
	protected Polygon poly;
	public static final String DIAGRAMOBJ_NAME = "DecisionNode";

	public DecisionNode() {
		super();
		poly = new Polygon();
		// The default size must be set before calcPolygon, or the first diamond would use the
		// superclass size.
		this.width = 50;
		this.height = 50;
		calcPolygon();
	}

	public DecisionNode(int posX, int posY) {
		this();
		this.posX = posX;
		this.posY = posY;
		calcPolygon();
	}

	public DecisionNode(int posX, int posY, int width, int height) {
		this(posX, posY);
		this.width = width;
		this.height = height;
		calcPolygon();
	}

	@Override
	public Point getBorderIntersection(Point startPoint) {
		// Tries the four diamond edges in corner order and returns the first crossing with the
		// segment to the center. If none is crossed, it returns the center.
		Line2D line = new Line2D.Double(startPoint, this.getCenter());
		Point ret = getLineIntersection(line, new Line2D.Double(
				poly.xpoints[0], poly.ypoints[0], poly.xpoints[1],
				poly.ypoints[1]));
		if (ret == null) {
			ret = getLineIntersection(line, new Line2D.Double(
					poly.xpoints[1], poly.ypoints[1], poly.xpoints[2],
					poly.ypoints[2]));
		}
		if (ret == null) {
			ret = getLineIntersection(line, new Line2D.Double(
					poly.xpoints[2], poly.ypoints[2], poly.xpoints[3],
					poly.ypoints[3]));
		}
		if (ret == null) {
			ret = getLineIntersection(line, new Line2D.Double(
					poly.xpoints[3], poly.ypoints[3], poly.xpoints[0],
					poly.ypoints[0]));
		}
		if (ret == null) {
			ret = this.getCenter();
		}
		return ret;
	}

	@Override
	public boolean contains(int x, int y) {
		return poly.contains(x, y);
	}

	@Override
	public void paint(Graphics2D g, Diagram d) {
		g.setColor(getBackgroundColor());
		g.fillPolygon(poly);
		g.setColor(getForegroundColor());
		g.drawPolygon(poly);

		paintText(g);
	}

	private void calcPolygon() {
		poly.reset();
		// Corners are top, right, bottom and left midpoints, using integer division. For posX 10
		// and width 51, the top corner sits at x 35.
		poly.addPoint(getPosX() + getWidth() / 2, getPosY());
		poly.addPoint(getPosX() + getWidth(), getPosY() + getHeight() / 2);
		poly.addPoint(getPosX() + getWidth() / 2, getPosY() + getHeight());
		poly.addPoint(getPosX(), getPosY() + getHeight() / 2);
	}

	@Override
	public void setPosX(int posX) {
		super.setPosX(posX);
		calcPolygon();
	}

	@Override
	public void setPosY(int posY) {
		super.setPosY(posY);
		calcPolygon();
	}

	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		calcPolygon();
	}

	@Override
	public void setHeight(int height) {
		super.setHeight(height);
		calcPolygon();
	}

	/**
	 * The cases are checked in order and the first match wins. Only h given, without x or y: w
	 * copies h. x and w given without y: h copies w, with no shift. x missing and w given: h
	 * copies w and y moves up by the growth, so the bottom edge stays put; posY 100, height 50, w
	 * 70 gives y 80. y and h given: w copies h and x moves left by the growth; posX 40, width 50,
	 * h 60 gives x 30. Anything else, such as a move with only x and y, passes through unchanged.
	 */
	@Override
	public void setBounds(Integer x, Integer y, Integer w, Integer h) {
		// width and height have to be equal
		if ((x == null) && (y == null) && (h != null)) {
			w = h;
		} else if ((x != null) && (y == null) && (w != null)) {
			h = w;
		} else if ((x == null) && (w != null)) {
			h = w;
			// expand center to top
			y = getPosY() - (h.intValue() - getHeight());
		} else if ((y != null) && (h != null)) {
			w = h;
			// expand center to left
			x = getPosX() - (w.intValue() - getWidth());
		}

		super.setBounds(x, y, w, h);
	}

	@Override
	public Create getCreateEvent() {
		return new Create(
				this.id,
				DecisionNode.DIAGRAMOBJ_NAME,
				new XMLCoords(this.getPosX(), this.getPosY(), this.getHeight(),
						this.getWidth()), new XMLText(this.getInputText()), null);
	}
	
	public String getName() {
		return DecisionNode.DIAGRAMOBJ_NAME;
	}
	
	@Override
	protected Rectangle2D getTextRect() {
		// Uses the middle half of the box, inset 5 px on each side. A 50×50 box at (0,0) gives
		// (17,17,15,15). Sides below 20 px would give a negative size, so both sizes are clamped
		// to 0.
		Rectangle2D rect = new Rectangle(
				getPosX() + (int) (getWidth() * 0.25) + 5,
				getPosY() + (int) (getHeight() * 0.25) + 5, getWidth() / 2 - 10,
				getHeight() / 2 - 10);

		if (rect.getWidth() < 0 || rect.getHeight() < 0) {
			rect.setRect(rect.getX(), rect.getY(), 0, 0);
		}

		return rect;
	}
}
