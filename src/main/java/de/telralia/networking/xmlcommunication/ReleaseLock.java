package de.telralia.networking.xmlcommunication;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Event, das mitteilt, dass ein Element nicht mehr gesperrt ist
 */
public class ReleaseLock extends TelraLiaEvent {

    final int elementID;
    final int userID;

    /**
     * Konstruktor des ReleaseLock-Events.
     * 
     * @param elementID
     *            ID des Elements, dessen Sperrung nicht mehr besteht.
     * @param userID
     *            ID des Benutzers
     */
    public ReleaseLock(int elementID, int userID) {
        // Both ids are stored unchecked; zero or negative values are accepted.
        this.elementID = elementID;
        this.userID = userID;
    }

    /**
     * Der XML-Tag dieses Event
     */
    public static final String XMLtag = "releaselock";

    /**
     * Erzeugung des Objektes aus dem im XML-Format gelieferten Daten
     * 
     * @param xmlIn
     *            Der XML-Input-Stream
     * @return Ein entsprechend des Inhalts erzeugtes ReleaseLock-Objekt
     * @throws Exception
     *             wenn der Input-Stream einen ungültigen Inhalt aufweist
     */
    public static ReleaseLock parse(XMLEventReader xmlIn) throws Exception {

        // Reads exactly two events, the start and the end tag; any content in between is not
        // skipped.
        XMLEvent evt = xmlIn.nextEvent();
        enterStartElement(evt, XMLtag);
        // Lowercase "elementid" and "userid" must match the names written in write.
        int elementID = getIntegerAttribute(evt, "elementid");
        int userID = getIntegerAttribute(evt, "userid");
        evt = xmlIn.nextEvent();
        enterEndElement(evt, XMLtag);

        return new ReleaseLock(elementID, userID);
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
        // The attributes must be added right after the start element and before the end element.
        xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
        xmlOut.add(xmlFactory.createAttribute("elementid",
                String.valueOf(elementID)));
        xmlOut.add(xmlFactory.createAttribute("userid", String.valueOf(userID)));
        xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));

    }

    /**
     * Sämtliche Daten des ReleaseLock-Events werden in einen String umgewandelt
     * (überschreibt toString eder Elternklasse)
     */
    public String toString() {

        return super.toString() + "RequestLock-Message: " + "elementID: "
                + elementID + "userID: " + userID;
    }

    /**
     * Auslesen des Besitzers
     */
    public int getUserID() {
        return userID;
    }

    /**
     * Auslesen der ElementID
     */
    public int getElementID() {
        return elementID;
    }

    public boolean equals(Object o) {

        // Equal only when both element id and user id match.
        if (o instanceof ReleaseLock) {
            ReleaseLock obj = (ReleaseLock) o;
            return (elementID == obj.elementID)
                    && (userID == obj.userID);
        } else {
            return false;
        }
    }
}
