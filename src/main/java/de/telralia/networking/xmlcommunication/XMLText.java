/*
 * Holds an optional string as the character content of a "text" element. parse takes the start tag
 * and then reads the whole text content; this also moves the reader past the closing tag. write
 * emits the start tag, then the characters when the text is non-null, then the end tag. Because a
 * null text is written as an element with no content, it reads back as an empty string.
 */
package de.telralia.networking.xmlcommunication;

import java.util.Objects;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public class XMLText extends AbstractXMLSegment {
	
	public static final String XMLtag = "text";
	public final String text;
	
	public XMLText(String text) {
		this.text = text;
	}
	
	public static XMLText parse(XMLEventReader xmlIn)
	throws Exception {
		String text = null;
		XMLEvent evt = xmlIn.nextEvent();
		enterStartElement(evt, XMLtag);
		// also consumes the end element
		text = xmlIn.getElementText();
		return new XMLText(text);
	}
	
	@Override
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
	throws XMLStreamException {
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
		// When text is null, no characters event is added, which leaves the element empty.
		if (text != null) xmlOut.add(xmlFactory.createCharacters(text));
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
	}
	
	@Override
	public String toString() {
		return "Text-Segment: Text: " +text;
	}
	@Override
	public boolean equals(Object other) {
		if (other instanceof XMLText) {
			XMLText obj = (XMLText) other;
			// The comparison is null-aware: two null texts are equal, but null and "" are not.
			return this.text == null ? obj.text == null : this.text.equals(obj.text);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(text);
	}
}
