/*
 * Wraps one TelraLiaEvent in a "message" element with a seqno attribute, and is queued through
 * AbstractQueuable. parse reads the message start tag, peeks at the next start element to learn
 * the payload's tag name, and lets ObjectLibrary build the matching event from the same reader. It
 * then expects the message end tag. write follows the same order: the start tag with seqno, the
 * payload's own write, then the end tag. A locally created message starts with sequence number 0
 * until setSeqNo assigns one; a parsed message takes its number from the stream.
 */
package de.telralia.networking.xmlcommunication;

import de.telralia.ObjectLibrary;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Queued envelope around one TelraLiaEvent. A sequence number of 0 means none has been assigned yet.
 */
public class XMLMessage extends AbstractQueuable{
	
	/**
	 * This field is not final because a locally built message receives its number later, through
	 * setSeqNo.
	 */
	private int seqNo;
	private final TelraLiaEvent payload;
	public static final String XMLtag = "message";

	/**
	 * This delegates to the payload, so a message is mandatory exactly when its event is.
	 */
	public boolean isMandatory() {
		return this.payload.isMandatory();
	}
	
	public XMLMessage(TelraLiaEvent payload){
		this.seqNo = 0;
		this.payload = payload;
	}
	
	/**
	 * Only parse calls this constructor, so a received message keeps the sequence number it
	 * arrived with instead of starting at 0.
	 */
	private XMLMessage(int seqNo, TelraLiaEvent payload){
		this.seqNo = seqNo;
		this.payload = payload;
	}

	public TelraLiaEvent getPayload() {
		return payload;
	}

	public int getSeqNo() {
		return this.seqNo;
	}

	public void setSeqNo(int newSeqNo) {
		// The check runs only when assertions are enabled; without them, a second call overwrites
		// the number.
		assert (this.seqNo == 0) : "Sequenznummern duerfen nur einmal gesetzt werden";
		this.seqNo = newSeqNo;
	}
	
	public static XMLMessage parse(XMLEventReader xmlIn)
	throws Exception {
		TelraLiaEvent result = null;
		XMLEvent evt = xmlIn.nextEvent();
		enterStartElement(evt, XMLtag);
		Integer seqNo = getIntegerAttribute(evt, "seqno");
		
		// the payload's element name selects the event type
		evt = xmlIn.peek();
		// peek leaves the payload's start tag unread, so ObjectLibrary gets the reader positioned
		// at the payload's own start element.
		expectStartElement(evt);
		String tag = ((StartElement) evt).getName().getLocalPart();
		
		ObjectLibrary objLib = ObjectLibrary.getInstance();
		result = objLib.getNewTelraLiaEvent(tag, xmlIn);
		
		// Once the payload has been read, the next event must close the message element.
		evt = xmlIn.nextEvent();
		enterEndElement(evt, XMLtag);
		return new XMLMessage(seqNo.intValue(), result);
	}
	
	@Override
	public String toString() {
		return this.payload.toString();
	}

	@Override
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
	throws XMLStreamException {
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
		xmlOut.add(xmlFactory.createAttribute("seqno", String.valueOf(seqNo)));
		this.payload.write(xmlOut, xmlFactory);
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
	}
}
