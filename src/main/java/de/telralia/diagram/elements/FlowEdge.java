/*
 * Draws a solid flow line between two non-comment nodes with an open arrowhead at the end point.
 * It describes itself to the network as a create event with text, endpoint ids and waypoints. The
 * endpoint setters return false and keep the old value when an element is refused.
 */
package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.XMLEndpoints;
import de.telralia.networking.xmlcommunication.XMLText;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;

/**
 * Flow edges connect (usually) two nodes and define the way the process goes
 * from one node to the next one.
 */
public class FlowEdge extends AbstractEdge {
	public static final String DIAGRAMOBJ_NAME = "FlowEdge";
	/**
	 * Each arm is 15 px long. The angle between the arms is π/4, so each arm is π/8 off the edge
	 * direction.
	 */
	public static final double ARROW_HEAD_LENGTH = 15;
	public static final double ARROW_HEAD_ANGLE = Math.PI / 4;

	@Override
	public void paint(Graphics2D g, Diagram d) {
		g.setStroke(new BasicStroke());

		paintPolyline(g);
		paintArrowhead(g);
		paintText(g, d);
	}

	protected void paintArrowhead(Graphics2D g) {
		Point apex = getEndPoint();
		// The end element must be set and must be a node before painting, because its center is
		// read before apex is checked for null. setEndElement only accepts nodes, which is what
		// makes the cast valid.
		Point center = ((AbstractNode) getEndElement()).getCenter();
		if (apex != null) {
			Polygon arrow = new Polygon();

			// This equals atan2(dy, dx), the direction from the node's center out to the apex, so
			// the arms point away from the node. With apex (100,50) and center (100,100), the
			// angle is −π/2 and the arm ends are about (106,36) and (94,36).
			double angle = -Math.atan2(apex.x - center.x, apex.y - center.y)
					+ Math.PI / 2;

			arrow.addPoint(
					(int) Math.round(apex.x
							+ ARROW_HEAD_LENGTH
							* Math.cos(angle + ARROW_HEAD_ANGLE / 2)),
					(int) Math.round(apex.y
							+ ARROW_HEAD_LENGTH
							* Math.sin(angle + ARROW_HEAD_ANGLE / 2)));
			arrow.addPoint(apex.x, apex.y);
			arrow.addPoint(
					(int) Math.round(apex.x
							+ ARROW_HEAD_LENGTH
							* Math.cos(angle - ARROW_HEAD_ANGLE / 2)),
					(int) Math.round(apex.y
							+ ARROW_HEAD_LENGTH
							* Math.sin(angle - ARROW_HEAD_ANGLE / 2)));

			g.drawPolyline(arrow.xpoints, arrow.ypoints, arrow.npoints);
		}
	}

	@Override
	public boolean setStartElement(AbstractElement startElement) {
		if (startElement instanceof AbstractNode
				&& !(startElement instanceof CommentNode)) {
			this.startElement = startElement;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean setEndElement(AbstractElement endElement) {
		// The end is compared with the start already stored, so the start must be set first for
		// the self-loop check to apply.
		if (endElement instanceof AbstractNode && endElement != startElement
				&& !(endElement instanceof CommentNode)) {
			this.endElement = endElement;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Create getCreateEvent() {
		// Like the comment edge, this sends no coordinates. Both endpoints must be set, or reading
		// .id throws a NullPointerException.
		return new Create(this.id, FlowEdge.DIAGRAMOBJ_NAME, null,
				new XMLText(this.getInputText()),
				new XMLEndpoints(this.getStartElement().id, this
						.getEndElement().id), this.getXMLWaypoints());
	}

	@Override
	public String toString() {
		return "FlowEdge \n " + super.toString();
	}
	
	public String getName() {
		return FlowEdge.DIAGRAMOBJ_NAME;
	}
}
