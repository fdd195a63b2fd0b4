/*
 * Carries a newly created element (an id, a type string, and optional coordinates, text, endpoints
 * and waypoints) and converts it to and from a "create" XML element. parse reads the id and type
 * attributes, hands each child start element to the parse method of the matching XML class, and
 * then requires the closing create tag. write emits the attributes and then each non-null part in
 * a fixed order: coordinates, text, endpoints, waypoints.
 */
package de.telralia.networking.xmlcommunication;

import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**Repräsentiert eine Create-Nachricht, welche ein neues Element beschreibt
 * 
 *
 */
public class Create extends TelraLiaEvent {
	/** Erzeugungs-ID dieses Elements */
	public final int id;	
	
	/**Koordinaten des Elements (falls vorhanden) */
	public final XMLCoords koordinaten;	
			
	/** Der Tag des XML-Elements */
	public final static String XMLtag = "create";
	
	/** Typ des Elements */
	public final String type;
	
	/** Endpunkte, falls der Cursor Endpunkte ausweist */
	public final XMLEndpoints endpoints;
	
	/** Text des Elements */
	public final XMLText text;
	
	/** Liste von Waypoints */
	public final List<XMLWaypoint> waypoints;
	
		
	public Create(int id, String type, XMLCoords koordinaten, XMLText text, XMLEndpoints endpunkte) {
		// Leaves waypoints null, which is how parse also represents a create element without
		// waypoint children.
		this(id, type, koordinaten, text, endpunkte, null);
	}
	
	public Create(int id, String type, XMLCoords koordinaten, XMLText text, XMLEndpoints endpunkte, List<XMLWaypoint> waypoints) {
		this.id = id;
		this.type = type;
		this.koordinaten = koordinaten;
		this.text = text;
		this.endpoints = endpunkte;
		this.waypoints = waypoints;
	}
	
	/**Parst ein Create-Event aus einem xmlEventReader aus
	 * 
	 * @param xmlIn XMLEventreader auf dem eingehenden Stream
	 * @return Das gelesene Create-Event
	 * @throws Exception Syntaktischer Fehler des XML, nicht parsbar etc.
	 */
	public static Create parse(XMLEventReader xmlIn) throws Exception {
		
		XMLCoords koordinaten = null;
		XMLText text = null;
		XMLEndpoints endpunkte = null;
		// Starts as an empty list so waypoints can be appended. It is turned into null after
		// parsing, so that equals treats a parsed waypoint-free Create the same as one built with
		// the five-argument constructor.
		List<XMLWaypoint> waypoints = new LinkedList<XMLWaypoint>();
		
		XMLEvent evt = xmlIn.nextEvent();
		AbstractXMLSegment.enterStartElement(evt, XMLtag);		
				
		int id = getIntegerAttribute(evt, "id");
		String type = getStringAttribute(evt, "type");			
		
		// peek leaves the child's start element unread, so the child's own parse can consume it.
		// The loop stops at the first event that is not a start element, and that event must be
		// the closing create tag. A repeated coords, text or endpoints child overwrites the
		// earlier one, while waypoints accumulate in document order.
		while ((evt = xmlIn.peek()) instanceof StartElement) {
			String tag = ((StartElement) evt).getName().getLocalPart();
			
			if (tag.equals("coords")) {
				koordinaten = XMLCoords.parse(xmlIn);
			}
			else if (tag.equals("text")) {
				text = XMLText.parse(xmlIn);				
			}
			else if (tag.equals("endpoints")) {
				endpunkte = XMLEndpoints.parse(xmlIn);				
			}	
			else if (tag.equals("waypoint")) {
				waypoints.add(XMLWaypoint.parse(xmlIn));
			}

			else {
				throw new Exception("Unerwartetes StartElement in Create: " + tag);
			}					
		}
						
		evt = xmlIn.nextEvent();
		enterEndElement(evt, XMLtag);
		if (waypoints.isEmpty()) waypoints = null;			
			
		return new Create(id, type, koordinaten, text, endpunkte, waypoints);	
	}	
	
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory) throws XMLStreamException {
		
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
			// Attributes must be added before any child event, because the writer attaches them to
			// the still-open start element.
			xmlOut.add(xmlFactory.createAttribute("id", String.valueOf(this.id)));
			xmlOut.add(xmlFactory.createAttribute("type", this.type));
			if (koordinaten != null) {
				koordinaten.write(xmlOut, xmlFactory); 
			}
			if (text != null) {
				text.write(xmlOut, xmlFactory);
			}
			if (endpoints != null) {
				endpoints.write(xmlOut, xmlFactory);
			}
			if (waypoints != null) {
				for (XMLWaypoint point : waypoints) {
					point.write(xmlOut, xmlFactory);
				}
			}
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
	}
	
	
	@Override
	public String toString() {
		// Endpoints are not part of this summary.
		return super.toString() + "Create-Message: " + "ID: " + id
				+ "" + "Type:" + type + ""				
				+ (koordinaten != null ? koordinaten.toString() : "Keine Koordinaten") 
				+ (text != null ? text.toString() : "Kein Text")
				+ (waypoints != null ? "Waypoints:" + waypoints.size() : "Keine Waypoints");
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Create) {
			Create obj = (Create) o;
		
			// Each optional part matches only if both sides are null or equal; waypoint lists are
			// compared in order.
			return (this.id == obj.id) 
							&& (this.koordinaten != null ? this.koordinaten.equals(obj.koordinaten) : obj.koordinaten == null)
							&& (this.endpoints != null ? this.endpoints.equals(obj.endpoints) : obj.endpoints == null)
							&& (this.text != null ? (this.text.equals(obj.text)) : (obj.text == null))
							&& (this.type.equals(obj.type)) 
							&& (this.waypoints != null ? this.waypoints.equals(obj.waypoints) : obj.waypoints == null);
		}
		else return false;
	}

}
