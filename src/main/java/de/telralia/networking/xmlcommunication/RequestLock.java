package de.telralia.networking.xmlcommunication;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Event, mit dem Client die gewünschte DPI übermittelt. Element kann
 * gesperrt oder entsperrt werden.
 */
public class RequestLock extends TelraLiaEvent {

    final int elementID;
    final int userID;

    /**
     * Konstruktor des RequestLock-Events.
     * 
     * @param elementID
     *            ID des zu sperrenden Elements
     * @param userID
     *            Die userID des RequestClients
     */
    public RequestLock(int elementID, int userID) {
        // Both ids are stored unchecked; zero or negative values are accepted.
        this.elementID = elementID;
        this.userID = userID;

    }

    /**
     * Der XML-Tag dieses Event
     */
    public static final String XMLtag = "requestlock";

    /**
     * Erzeugung des Objektes aus dem im XML-Format gelieferten Daten
     * 
     * @param xmlIn
     *            Der XML-Input-Stream
     * @return Ein entsprechend des Inhalts erzeugtes RequestLock-Objekt
     * @throws Exception
     *             wenn der Input-Stream einen ungültigen Inhalt aufweist
     */
    public static RequestLock parse(XMLEventReader xmlIn) throws Exception {

        // The start tag must be the next event; leading whitespace is not skipped.
        XMLEvent evt = xmlIn.nextEvent();
        enterStartElement(evt, XMLtag);
        // Lowercase "elementid" and "userid" must match the names written in write.
        int elementID = getIntegerAttribute(evt, "elementid");
        int userID = getIntegerAttribute(evt, "userid");
        // The end tag must follow immediately; the element holds no content.
        evt = xmlIn.nextEvent();
        enterEndElement(evt, XMLtag);

        return new RequestLock(elementID, userID);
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
        // Attributes are added right after the start element, as the event writer requires.
        xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
        xmlOut.add(xmlFactory.createAttribute("elementid",
                String.valueOf(elementID)));
        xmlOut.add(xmlFactory.createAttribute("userid", String.valueOf(userID)));
        xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));

    }

    /**
     * Sämtliche Daten des RequestLock-Events werden in einen String
     * umgewandelt (überschreibt toString eder Elternklasse)
     */
    public String toString() {

        return super.toString() + "RequestLock-Message: " + "elementID: "
                + elementID + "userID: " + userID;
    }

    /**
     * Auslesen der ElementID
     */
    public int getElementID() {
        return elementID;
    }

    /**
     * Auslesen des Besitzers
     */
    public int getUserID() {
        return userID;
    }

    public boolean equals(Object o) {

        // Equal only when both element id and user id match.
        if (o instanceof RequestLock) {
            RequestLock obj = (RequestLock) o;
            return (elementID == obj.elementID)
                    && (userID == obj.userID);
        } else {
            return false;
        }
    }
}
