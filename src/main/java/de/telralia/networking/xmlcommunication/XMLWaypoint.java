/*
 * Integer point x/y read from and written to an empty "waypoint" element with x and y attributes.
 * It can also be turned into a java.awt.Point. parse consumes the start event and the event right
 * after it as the closing tag, and write produces that same shape. equals and hashCode both use x
 * and y only.
 */
package de.telralia.networking.xmlcommunication;

import java.awt.Point;
import java.util.Objects;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public class XMLWaypoint extends AbstractXMLSegment {
	
	public final int x;
	public final int y;
	public static final String XMLtag = "waypoint";
	
	public XMLWaypoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * The reader must sit right before the waypoint start tag. The event after the start tag is
	 * taken as the end tag; no content in between is skipped.
	 */
	public static XMLWaypoint parse(XMLEventReader xmlIn)
	throws Exception {
		XMLEvent evt = xmlIn.nextEvent();
		enterStartElement(evt, XMLtag);
		Integer newX = getIntegerAttribute(evt, "x");
		Integer newY = getIntegerAttribute(evt, "y");
		evt = xmlIn.nextEvent();
		enterEndElement(evt, XMLtag);
		return new XMLWaypoint(newX.intValue(), newY.intValue());
	}
	
	@Override
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
	throws XMLStreamException {
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
		xmlOut.add(xmlFactory.createAttribute("x", String.valueOf(x)));
		xmlOut.add(xmlFactory.createAttribute("y", String.valueOf(y)));
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
	}
	
	public Point toPoint() {
		// Each call returns a new Point, so callers can change it without affecting this immutable
		// waypoint.
		return new Point(x, y);
	}
	
	@Override
	public String toString() {
		// Example: x=5, y=9 gives "Wegpunkt: x: 5 y: 9".
		return "Wegpunkt: x: " +x +" y: " +y;
	}
	
	@Override
	public boolean equals(Object other) {
		System.out.println("Waypoint-equals");
		if (other instanceof XMLWaypoint) {
			XMLWaypoint obj = (XMLWaypoint) other;
			return (this.x == obj.x) && (this.y == obj.y);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y);
	}
}
