package de.telralia.networking.xmlcommunication;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Diese Module soll aufgerufen werden um den Besitzer eines Elements mit einer
 * bestimmten DPI anzufragen
 */
public class RequestLockOwner extends TelraLiaEvent {

    /**
     * Der XML-Tag dieses Events
     */
    public static final String XMLtag = "RequestLockOwner";

    /**
     * ElementID des gewünschten Objektes
     */
    final int elementID;

    /**
     * Konstruktor
     * 
     * @param elementID
     */
    public RequestLockOwner(int elementID) {
        this.elementID = elementID;
    }

    /**
     * statische Methode um ein requestLockOwner-Objekt zu erzeugen
     * 
     * @param xmlIn
     * @return
     * @throws Exception
     */
    public static RequestLockOwner parse(XMLEventReader xmlIn) throws Exception {
        // The start tag must be the first event, and the end tag must follow it directly.
        XMLEvent evt = xmlIn.nextEvent();
        // The tag is mixed case, and XML names are case-sensitive, so both sides must use
        // "RequestLockOwner" exactly.
        enterStartElement(evt, XMLtag);
        int elementID = getIntegerAttribute(evt, "elementid");
        evt = xmlIn.nextEvent();
        enterEndElement(evt, XMLtag);

        return new RequestLockOwner(elementID);
    }

    /**
     * schreibt das XML-Objekt
     */
    public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
            throws XMLStreamException {
        xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
        // Only the element id is sent; the attribute name "elementid" must match parse.
        xmlOut.add(xmlFactory.createAttribute("elementid",
                String.valueOf(elementID)));

        xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));

    }

    /**
     * toString methode
     */
    public String toString() {
        return super.toString() + "RequestLockOwner: " + "elementID: "
                + elementID;
    }

    /**
     * getter methode
     */
    public int getElementID() {
        return elementID;
    }
}
