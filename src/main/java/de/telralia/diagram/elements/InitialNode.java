package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.XMLCoords;
import de.telralia.networking.xmlcommunication.XMLText;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Ellipse2D;

/**
 * Represents an activity diagram initial node.
 * 
 */
public class InitialNode extends AbstractNode {

	/** Width in horizontal direction / height in vertical direction. */
	protected static int pointSize = 21;

	public static final String DIAGRAMOBJ_NAME = "InitialNode";
	
	/**
	 * Constructs an InitialNode instance and sets its standard size.
	 */
	public InitialNode() {
		// The size is fixed at 21 x 21 here. setWidth, setHeight and resizing setBounds calls are
		// all ignored, so it never changes afterwards.
		width = pointSize;
		height = pointSize;
	}

	/**
	 * See {@link #InitialNode()}
	 *
	 * @param posX
	 *            x position
	 * @param posY
	 *            y position
	 */
	public InitialNode(int posX, int posY) {
		this();

		this.posX = posX;
		this.posY = posY;
	}

	@Override
	public Point getBorderIntersection(Point point) {
		Point ret = getCenter();

		// The radius used below is pointSize / 2, which is integer division: 21 / 2 = 10. For a
		// point 20 px right of the center, length is 20, so the result lies 20 * (10 / 20) = 10 px
		// right of the center.
		double length = Math.sqrt(
		// Distance point <-> center of the node
				(point.x - getCenter().x) * (point.x - getCenter().x) + (point.y - getCenter().y) * (point.y - getCenter().y));

		// Calculate offset from center to stay on the border of the circle
		ret.x += (point.x - getCenter().x) * ((pointSize / 2) / length);
		ret.y += (point.y - getCenter().y) * ((pointSize / 2) / length);

		return ret;
	}

	@Override
	public boolean contains(int x, int y) {
		Ellipse2D e = new Ellipse2D.Double(getPosX(), getPosY(), getWidth(), getHeight());
		return e.contains(x, y);
	}

	@Override
	public void paint(Graphics2D g, Diagram d) {
		g.setColor(getForegroundColor());
		g.fillOval(getPosX(), getPosY(), getWidth(), getHeight());
	}

	/**
	 * Ignores the given value.
	 */
	@Override
	public void setHeight(int height) {
	}

	/**
	 * Ignores the given value.
	 */
	@Override
	public void setWidth(int width) {
	}

	/**
	 * Only applies changes in position; calls that change width or height
	 * are ignored entirely.
	 */
	@Override
	public void setBounds(Integer x, Integer y, Integer w, Integer h) {
		// A call that carries w or h is dropped completely, including its x and y. Only pure moves
		// pass through.
		if(w == null && h == null) {
			super.setBounds(x, y, w, h);
		}
	}
	
	@Override
	public Create getCreateEvent() {
		// Height is passed before width, the same order every getCreateEvent here uses.
		return new Create(
				id,
				DIAGRAMOBJ_NAME,
				new XMLCoords(getPosX(), getPosY(), getHeight(), getWidth()),
				new XMLText(getInputText()),
				null);
	}

	@Override
	public String getName() {
		return DIAGRAMOBJ_NAME;
	}
}
