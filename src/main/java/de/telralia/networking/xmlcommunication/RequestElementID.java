package de.telralia.networking.xmlcommunication;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Event, mit dem ein Client eine Element-ID anfragt.
 */
public class RequestElementID extends TelraLiaEvent {

    /**
     * Der XML-Tag dieses Event
     */
    public static final String XMLtag = "requestelementid";

    /**
     * Erzeugung des Objektes aus dem im XML-Format gelieferten Daten
     * 
     * @param xmlIn
     *            Der XML-Input-Stream
     * @return Ein entsprechend des Inhalts erzeugtes RequestElementID-Objekt
     * @throws Exception
     *             wenn der Input-Stream einen ungültigen Inhalt aufweist
     */
    public static RequestElementID parse(XMLEventReader xmlIn) throws Exception {

        // The event has no attributes; the closing tag must follow the start tag directly, as in
        // <requestelementid/>.
        XMLEvent evt = xmlIn.nextEvent();
        enterStartElement(evt, XMLtag);
        evt = xmlIn.nextEvent();
        enterEndElement(evt, XMLtag);

        // Nothing is read into the instance, so every parsed request is identical.
        return new RequestElementID();
    }

    /**
     * Erzeugung des XML-Inhalts, welcher im XML-Format über das Netzwerk
     * versendet wird
     * 
     * @param xmlOut
     *            Der XML-Output-Stream
     * @param xmlFactory
     *            Die XML-Factory
     * @throws XMLStreamException
     *             Falls ein (Verbindungs-)Fehler auftritt
     */
    public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
            throws XMLStreamException {
        // Written as an empty element with no attributes.
        xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
        xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));

    }

    public boolean equals(Object o) {
        // The event carries no data, so any two instances are equal.
        if (o instanceof RequestElementID) {
            return true;
        } else {
            return false;
        }
    }
}
