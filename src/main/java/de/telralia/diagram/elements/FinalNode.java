/*
 * Draws the end of an activity diagram as a fixed 21 px circle with a filled 10 px dot in the
 * middle. Its size can never change: setWidth and setHeight do nothing, and setBounds applies only
 * calls that give neither width nor height. Hit testing uses the ellipse of the bounds, and border
 * intersection moves from the center toward the start point by the circle's radius.
 */
package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.XMLCoords;
import de.telralia.networking.xmlcommunication.XMLText;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Ellipse2D;

/**
 * Final nodes are the ending point of an activity diagram.
 */
public class FinalNode extends AbstractNode {
	protected static int innerPointSize = 10;
	protected static int outerPointSize = 21;
	public static final String DIAGRAMOBJ_NAME = "FinalNode";

	public FinalNode() {
		super();
		this.width = FinalNode.outerPointSize;
		this.height = FinalNode.outerPointSize;
	}

	public FinalNode(int posX, int posY) {
		this();
		this.posX = posX;
		this.posY = posY;
	}

	@Override
	public Point getBorderIntersection(Point startPoint) {
		Point ret = getCenter();
		// Moves from the center toward startPoint by outerPointSize / 2, which integer division
		// makes 10. With center (10,10) and start (40,50), length is 50 and the offsets are 30 ×
		// 0.2 and 40 × 0.2, giving (16,18). The compound assignment truncates to int.
		double length = Math.sqrt((startPoint.x - this.getCenter().x)
				* (startPoint.x - this.getCenter().x)
				+ (startPoint.y - this.getCenter().y)
				* (startPoint.y - this.getCenter().y));
		ret.x += (startPoint.x - this.getCenter().x)
				* ((FinalNode.outerPointSize / 2) / length);
		ret.y += (startPoint.y - this.getCenter().y)
				* ((FinalNode.outerPointSize / 2) / length);

		return ret;
	}

	@Override
	public boolean contains(int x, int y) {
		Ellipse2D e = new Ellipse2D.Double(this.getPosX(), this.getPosY(),
				this.getWidth(), this.getHeight());
		return e.contains(x, y);
	}

	@Override
	public void paint(Graphics2D g, Diagram d) {
		g.setColor(getBackgroundColor());
		g.fillOval(this.getPosX(), this.getPosY(), this.getWidth(),
				this.getHeight());
		g.setColor(getForegroundColor());
		g.drawOval(this.getPosX(), this.getPosY(), this.getWidth(),
				this.getHeight());
		// The dot is offset by (21 − 10) / 2 + 1 = 6 from the top-left, so it spans 6 to 15 inside
		// the 0 to 20 box.
		g.fillOval(this.getPosX() + (FinalNode.outerPointSize
				- FinalNode.innerPointSize) / 2 + 1, this.getPosY()
				+ (FinalNode.outerPointSize - FinalNode.innerPointSize) / 2 + 1,
				FinalNode.innerPointSize, FinalNode.innerPointSize);
	}

	@Override
	public void setHeight(int height) {
		// do nothing - continue to show even circle
	}

	@Override
	public void setWidth(int width) {
		// do nothing - continue to show even circle
	}

	@Override
	public void setBounds(Integer x, Integer y, Integer w, Integer h) {
		// the node can only be moved, never resized
		if ((w == null ) && (h == null)) {
			super.setBounds(x, y, w, h);
		}
	}

	@Override
	public Create getCreateEvent() {
		return new Create(
				this.id,
				FinalNode.DIAGRAMOBJ_NAME,
				new XMLCoords(this.getPosX(), this.getPosY(), this.getHeight(),
						this.getWidth()), new XMLText(this.getInputText()), null);
	}

	public String getName() {
		return FinalNode.DIAGRAMOBJ_NAME;
	}
}
