package de.telralia.networking.xmlcommunication;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Event carrying the changed data of one element; every part except id and mandatory may be null.
 */
public class Edit extends TelraLiaEvent {

    /**
     * Konstruktor der Edit-Klasse
     * 
     * @param id
     *            ID des zu ändernden Elements
     * @param mandatory
     *            <code>true</code> wenn dieses Element zwingend benötigt wird,
     *            <code>false</code> sonst
     * @param koordinaten
     *            Gewählte Koordinaten als CoordPair
     * @param text
     *            Text (Bildbeschriftung/Verkehrsschild) des Elements
     * @param endpunkte
     *            Endpunkte (Straße), sofern Element eins darstellt
     * @param waypoints
     *            Waypoints der Straße, sofern es eine ist
     */

    public Edit(int id, boolean mandatory, XMLCoords koordinaten,
            XMLText text, XMLEndpoints endpunkte, List<XMLWaypoint> waypoints) {
        this.id = id;
        this.koordinaten = koordinaten;
        this.waypoints = waypoints;
        this.text = text;
        this.endpoints = endpunkte;
        this.mandatory = mandatory;
    }

    /**
     * Overrides the default of TelraLiaEvent, so an edit can be sent as not mandatory.
     */
    @Override
    public boolean isMandatory() {
        return mandatory;
    }

    public final int id;
    public final XMLCoords koordinaten;
    public final XMLEndpoints endpoints;
    public final List<XMLWaypoint> waypoints;
    public final XMLText text;
    public final boolean mandatory;

    /**
     * Der XML-Tag dieses Event
     */
    public static final String XMLtag = "edit";

    /**
     * Erzeugt ein Edit-Event aus dem XML-Stream
     * 
     * @param xmlIn
     *            Der XML-Input-Stream
     * @return entsprechend des Streams geparstes Edit-Event
     * @throws Exception
     *             wenn der im XML-Stream gegebene Inhalt von den Erwartungen
     *             abweicht
     */
    public static Edit parse(XMLEventReader xmlIn) throws Exception {
        XMLCoords koordinaten = null;
        XMLText text = null;
        XMLEndpoints endpunkte = null;
        // Waypoints are collected in document order; the other children keep only their last
        // occurrence.
        List<XMLWaypoint> waypoints = new ArrayList<XMLWaypoint>();
        XMLEvent evt = xmlIn.nextEvent();

        enterStartElement(evt, XMLtag);
        int id = getIntegerAttribute(evt, "id");
        boolean mandatory = getBooleanAttribute(evt, "mandatory", "true");

        // Peeking leaves each child's start tag in the reader, so the child parser can consume it
        // itself.
        evt = xmlIn.peek();
        while (evt instanceof StartElement) {
            String tag = ((StartElement) evt).getName().getLocalPart();
            if (tag.equals("coords")) {
                koordinaten = XMLCoords.parse(xmlIn);
            } else if (tag.equals("text")) {
                text = XMLText.parse(xmlIn);
            } else if (tag.equals("endpoints")) {
                endpunkte = XMLEndpoints.parse(xmlIn);
            } else if (tag.equals("waypoint")) {
                waypoints.add(XMLWaypoint.parse(xmlIn));
            } else {
                // Any unknown child aborts the whole edit.
                throw new Exception("Unerwartetes StartElement in Edit: " + tag);
            }
            evt = xmlIn.peek();
        }

        evt = xmlIn.nextEvent();
        enterEndElement(evt, XMLtag);

        // Zero waypoints are stored as null, never as an empty list; equals treats the two as
        // different.
        if (waypoints.isEmpty())
            waypoints = null;

        return new Edit(id, mandatory, koordinaten, text, endpunkte, waypoints);
    }

    /**
     * Generiert einen XML-Ausgabe-Stream
     * 
     * @param xmlOut
     *            Der XML-Output-Stream
     * @param xmlFactory
     *            Die XML-Factory
     * @throws XMLStreamException
     *             Falls während der Verbindung ein Fehler aufgetreten sein
     *             sollte
     */
    public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
            throws XMLStreamException {
        xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
        xmlOut.add(xmlFactory.createAttribute("id", String.valueOf(id)));
        // Both attributes go right after the start tag, before any child element.
        xmlOut.add(xmlFactory.createAttribute("mandatory", mandatory ? "true"
                : "false"));

        // Children are written in the fixed order coords, text, endpoints, waypoints; absent parts
        // are left out entirely.
        if (koordinaten != null)
            koordinaten.write(xmlOut, xmlFactory);
        if (text != null)
            text.write(xmlOut, xmlFactory);
        if (endpoints != null)
            endpoints.write(xmlOut, xmlFactory);
        if (waypoints != null) {
            for (XMLWaypoint waypoint : waypoints)
                waypoint.write(xmlOut, xmlFactory);
        }

        xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
    }

    /**
     * Sämtliche Daten des Edit-Events werden in einen String umgewandelt
     * (überschreibt toString eder Elternklasse)
     */
    public String toString() {
        return super.toString() + "Edit-Message: " + "ID: " + id + ""
                + ((koordinaten != null) ? koordinaten.toString() : "Keine Koordinaten")
                + ((text != null) ? text.toString() : "Kein Text")
                + ((waypoints != null) ? "Waypoints:" + waypoints.size() : "Keine Waypoints");
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Edit) {
            Edit obj = (Edit) o;
            // mandatory is not compared, so two edits differing only in that flag are equal.
            return ((id == obj.id)
                    && ((koordinaten != null) ? koordinaten.equals(obj.koordinaten) : obj.koordinaten == null)
                    && ((endpoints != null) ? endpoints.equals(obj.endpoints) : obj.endpoints == null)
                    && ((text != null) ? text.equals(obj.text) : obj.text == null) && ((waypoints != null) ? waypoints
                    .equals(obj.waypoints) : obj.waypoints == null));

        }
        return false;
    }
}
