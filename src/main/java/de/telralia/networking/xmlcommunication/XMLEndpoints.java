/*
 * Immutable pair of integers, start and end, carried as the attributes of one empty "endpoints"
 * element. parse consumes the start event and the event right after it as the closing tag. write
 * produces the same two-event shape, writing start before end. equals and hashCode both use both
 * fields, so two instances with the same start and end can stand in for each other in sets and
 * maps.
 */
package de.telralia.networking.xmlcommunication;

import java.util.Objects;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public class XMLEndpoints extends AbstractXMLSegment {
	
	public final int start;
	public final int end;
	public static final String XMLtag = "endpoints";
	
	public XMLEndpoints(int start, int end) {
		this.start = start;
		this.end = end;
	}
	
	/**
	 * The boxed attribute values are turned into ints only after the closing tag has been passed
	 * to enterEndElement, so the element's structure is checked before the values are used.
	 */
	public static XMLEndpoints parse(XMLEventReader xmlIn)
	throws Exception {
		XMLEvent evt = xmlIn.nextEvent();
		enterStartElement(evt, XMLtag);
		Integer start = getIntegerAttribute(evt, "start");
		Integer end = getIntegerAttribute(evt, "end");
		evt = xmlIn.nextEvent();
		enterEndElement(evt, XMLtag);
		return new XMLEndpoints(start.intValue(), end.intValue());
	}
	
	@Override
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
	throws XMLStreamException {
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
		xmlOut.add(xmlFactory.createAttribute("start", String.valueOf(start)));
		xmlOut.add(xmlFactory.createAttribute("end" , String.valueOf(end)));
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
	}
	
	@Override
	public String toString() {
		// Example: start=2, end=7 gives "Endpunkte: start: 2 end: 7".
		return "Endpunkte: start: " +start +" end: " +end;
	}
	
	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if (other instanceof XMLEndpoints) {
			XMLEndpoints obj = (XMLEndpoints) other;
			result = (this.end == obj.end) && (this.start == obj.start);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return Objects.hash(start, end);
	}
}
