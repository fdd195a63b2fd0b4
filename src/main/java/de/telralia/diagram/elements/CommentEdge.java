/*
 * Draws a dashed line from a comment node to the element it annotates, and describes itself to the
 * network as a create event with its text, both endpoint ids and its waypoints. Each endpoint
 * setter checks the element's type and returns false without storing it when the type is refused,
 * so callers must check the result.
 */
package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.XMLEndpoints;
import de.telralia.networking.xmlcommunication.XMLText;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

/**
 * Comment edges are dashed lines used to describe another diagram element
 */
public class CommentEdge extends AbstractEdge {
	public static final String DIAGRAMOBJ_NAME = "CommentEdge";

	public CommentEdge() {
		super();
	}

	@Override
	public void paint(Graphics2D g, Diagram d) {
		// The dash is 10 px drawn and 10 px gap, starting at phase 0. The stroke stays set on g,
		// so paintPolyline and paintText both use it.
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER, 10, new float[] { 10, 10 }, 0));

		paintPolyline(g);
		paintText(g, d);
	}

	@Override
	public boolean setStartElement(AbstractElement startElement) {
		if (startElement instanceof CommentNode) {
			this.startElement = startElement;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean setEndElement(AbstractElement endElement) {
		// A comment can point at any non-comment node or at a flow edge.
		if ((endElement instanceof AbstractNode || endElement instanceof FlowEdge)
				&& !(endElement instanceof CommentNode)
				&& endElement != startElement) {
			this.endElement = endElement;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Create getCreateEvent() {
		// No coordinates are sent (null). Both endpoints must be set, or reading .id throws a
		// NullPointerException.
		return new Create(this.id, CommentEdge.DIAGRAMOBJ_NAME, null,
				new XMLText(this.getInputText()),
				new XMLEndpoints(this.getStartElement().id, this
						.getEndElement().id), this.getXMLWaypoints());
	}

	@Override
	public String toString() {
		return "CommentEdge \n" + super.toString();
	}
	
	public String getName() {
		return CommentEdge.DIAGRAMOBJ_NAME;
	}
}
