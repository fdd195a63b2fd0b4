/*
 * Models a comment as a five-corner polygon: a rectangle with its top-right corner cut off by
 * cornerSize. The same polygon serves for hit testing, border intersection and the fill and
 * outline in paint. poly is derived from the bounds, so every constructor and each overridden
 * position or size setter rebuilds it with calcPolygon. Code that writes posX, posY, width or
 * height directly must also call calcPolygon, or poly goes stale. The create event carries
 * coordinates and text but no endpoints.
 */
package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.XMLCoords;
import de.telralia.networking.xmlcommunication.XMLText;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Line2D;

/**
 * Comment nodes are shown as a folded piece of paper and contain information
 * about other diagram elements.
 */
public class CommentNode extends AbstractNode {
	/**
	 * The fold size is static, so changing it affects every comment node's polygon and fold lines
	 * at once.
	 */
	protected static int cornerSize = 10;
	public static final String DIAGRAMOBJ_NAME = "CommentNode";
	protected Polygon poly;

	public CommentNode() {
		super();
		// poly must exist before calcPolygon runs. The chained constructors assign fields
		// directly, bypassing the setters, so each one calls calcPolygon again.
		this.poly = new Polygon();
		calcPolygon();
	}

	public CommentNode(int posX, int posY) {
		this();
		this.posX = posX;
		this.posY = posY;
		calcPolygon();
	}

	public CommentNode(int posX, int posY, int width, int height) {
		this(posX, posY);
		this.width = width;
		this.height = height;
		calcPolygon();
	}

	@Override
	public Point getBorderIntersection(Point startPoint) {
		// Tests the segment from startPoint to the center against the five polygon edges in corner
		// order and returns the first crossing. When no edge is crossed, for example when
		// startPoint lies inside the shape, the center is returned.
		Line2D line = new Line2D.Double(startPoint, getCenter());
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
					poly.xpoints[3], poly.ypoints[3], poly.xpoints[4],
					poly.ypoints[4]));
		}
		if (ret == null) {
			ret = getLineIntersection(line, new Line2D.Double(
					poly.xpoints[4], poly.ypoints[4], poly.xpoints[0],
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

		// The two fold lines form an L. With posX 0, posY 0, width 100 and cornerSize 10 they run
		// from (90,0) down to (90,10), then across to (100,10).
		g.drawLine(this.getPosX() + this.getWidth() - cornerSize,
				this.getPosY(), this.getPosX() + this.getWidth() - cornerSize,
				this.getPosY() + cornerSize);
		g.drawLine(this.getPosX() + this.getWidth() - cornerSize, this.getPosY()
				+ cornerSize, this.getPosX() + this.getWidth(), this.getPosY()
				+ cornerSize);

		paintText(g);
	}

	private void calcPolygon() {
		poly.reset();
		// Corners in order: top-left, bottom-left, bottom-right, right edge cornerSize below the
		// top, and top edge cornerSize left of the right. getBorderIntersection indexes xpoints 0
		// to 4 in this order.
		poly.addPoint(getPosX(), getPosY());
		poly.addPoint(getPosX(), getPosY() + getHeight());
		poly.addPoint(getPosX() + getWidth(), getPosY() + getHeight());
		poly.addPoint(getPosX() + getWidth(), getPosY() + cornerSize);
		poly.addPoint(getPosX() + getWidth() - cornerSize, getPosY());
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

	@Override
	public Create getCreateEvent() {
		return new Create(this.id, CommentNode.DIAGRAMOBJ_NAME,
				new XMLCoords(this.getPosX(), this.getPosY(), this.getHeight(),
						this.getWidth()), new XMLText(this.getInputText()), null);
	}
	
	public String getName() {
		return CommentNode.DIAGRAMOBJ_NAME;
	}
}
