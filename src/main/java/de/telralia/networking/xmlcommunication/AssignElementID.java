package de.telralia.networking.xmlcommunication;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**Dient dem Server, um die Elemente-ID-Bereiche, die dem Client zugewiesen wurden, mitzuteilen 
 * 
 */
public class AssignElementID extends TelraLiaEvent {
	
	/** Der Tag des XML-Elements */
	public final static String XMLtag = "assignelementid";		
	
	/** ID des <i>ersten</i> Wunschelements, das dem Client zur Verfügung gestellt wurde */
	public final Integer firstID;
	
	/** ID des <i>letzten</i> Wunschelements, das dem Client zur Verfügung gestellt wurde */
	public final Integer lastID;
	
	/** Neue Zuweisung von Elemente-IDs an Clients
	 * 
	 * @param firstID Kleinste ID, die erzeugt werden darf
	 * @param lastID Größte ID
	 */
	public AssignElementID(Integer firstID, Integer lastID) {
		// Per the parameter docs the range is inclusive: firstID 100 and lastID 199 give 100
		// usable IDs. No order between the two values is checked.
		this.firstID = firstID;
		this.lastID = lastID;
	}
	
	public static AssignElementID parse(XMLEventReader xmlIn) throws Exception {		
			XMLEvent evt = xmlIn.nextEvent();
			enterStartElement(evt, XMLtag);
					
			// Both attributes are required; if either is missing, parsing aborts.
			Integer first = getIntegerAttribute(evt, "firstid");
			Integer last = getIntegerAttribute(evt, "lastid");
			
					
			evt = xmlIn.nextEvent();
			enterEndElement(evt, XMLtag);
			
			return new AssignElementID(first, last);
		}
	
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory) throws XMLStreamException {
		
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
			xmlOut.add(xmlFactory.createAttribute("firstid", String.valueOf(this.firstID)));
			xmlOut.add(xmlFactory.createAttribute("lastid", String.valueOf(lastID)));
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof AssignElementID) {
			AssignElementID obj = (AssignElementID) o;
		
			// Compared with Integer.equals, so firstID and lastID of this instance must be
			// non-null.
			return this.firstID.equals(obj.firstID) && this.lastID.equals(obj.lastID);
		}
		else return false;
	}
	
	
}
