/*
 * Immutable rectangle value made of a position x/y and the sizes h and w, read from and written to
 * one empty "coords" element whose four integer attributes carry the values. parse reads exactly
 * two events, the start element and the event right after it, so the reader must sit just before
 * the element. write emits the same start/end shape with the attributes in x, y, h, w order.
 * equals and hashCode both use all four fields, so equal coordinates give equal hashes and the
 * objects work as keys in sets and maps.
 */
package de.telralia.networking.xmlcommunication;

import java.util.Objects;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public class XMLCoords extends AbstractXMLSegment {
	
	public static final String XMLtag = "coords";
	
	public final int x;
	public final int y;
	public final int h;
	public final int w;
	
	public XMLCoords(int x, int y, int h, int w) {
		this.x = x;
		this.y = y;
		this.h = h;
		this.w = w;
	}
	
	/**
	 * All four attributes come from the start event before the reader advances. The very next
	 * event is handed to enterEndElement as the closing tag, so any whitespace or child content
	 * inside the element would be what it receives.
	 */
	public static XMLCoords parse(XMLEventReader xmlIn)
	throws Exception {
		XMLEvent evt = xmlIn.nextEvent();
		enterStartElement(evt, XMLtag);
		int x = getIntegerAttribute(evt, "x").intValue();
		int y = getIntegerAttribute(evt, "y").intValue();
		int h = getIntegerAttribute(evt, "h").intValue();
		int w = getIntegerAttribute(evt, "w").intValue();
		evt = xmlIn.nextEvent();
		enterEndElement(evt, XMLtag);
		return new XMLCoords(x, y, h, w);
	}
	
	@Override
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
	throws XMLStreamException {
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
		xmlOut.add(xmlFactory.createAttribute("x", String.valueOf(x)));
		xmlOut.add(xmlFactory.createAttribute("y", String.valueOf(y)));
		xmlOut.add(xmlFactory.createAttribute("h", String.valueOf(h)));
		xmlOut.add(xmlFactory.createAttribute("w", String.valueOf(w)));
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
	}
	
	@Override
	public String toString() {
		// Example: x=3, y=4, h=10, w=20 gives "Koordinaten: (3/4). Hoehe: 10 Weite: 20".
		return "Koordinaten: (" + x + "/" + y + "). " +"Hoehe: " + h + " Weite: " + w;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof XMLCoords) {
			XMLCoords obj = (XMLCoords) other;
			return (this.h == obj.h)
					&& (this.w == obj.w)
					&& (this.x == obj.x)
					&& (this.y == obj.y);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y, h, w);
	}
}
