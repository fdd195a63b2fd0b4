package de.telralia.networking.xmlcommunication;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Event, das mitteilt, dass das Sperren eines Elements nicht möglich ist
 */
public class LockRefused extends TelraLiaEvent {

    final int elementID;
    final int userID;

    /**
     * Konstruktor des LockRefused-Events.
     * 
     * @param elementID
     *            ID des Elements, dessen Sperrung fehlschlug.
     * @param userID
     *            ID des Benutzers
     */
    public LockRefused(int elementID, int userID) {
        // Both ids are stored unchecked; zero or negative values are accepted.
        this.elementID = elementID;
        this.userID = userID;
    }

    /**
     * Der XML-Tag dieses Event
     */
    public static final String XMLtag = "lockrefused";

    /**
     * Erzeugung des Objektes aus dem im XML-Format gelieferten Daten
     * 
     * @param xmlIn
     *            Der XML-Input-Stream
     * @return Ein entsprechend des Inhalts erzeugtes LockRefused-Objekt
     * @throws Exception
     *             wenn der Input-Stream einen ungültigen Inhalt aufweist
     */
    public static LockRefused parse(XMLEventReader xmlIn) throws Exception {

        // The start tag must be the first event read; no whitespace or other content before it is
        // skipped.
        XMLEvent evt = xmlIn.nextEvent();
        enterStartElement(evt, XMLtag);
        // The attribute names "elementid" and "userid" are lowercase and must match those used in
        // write.
        int elementID = getIntegerAttribute(evt, "elementid");
        int userID = getIntegerAttribute(evt, "userid");
        // The closing tag must follow the start tag directly; the element has no content.
        evt = xmlIn.nextEvent();
        enterEndElement(evt, XMLtag);

        return new LockRefused(elementID, userID);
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
        // The start element comes first and both attributes follow it immediately, before the end
        // element.
        xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
        xmlOut.add(xmlFactory.createAttribute("elementid",
                String.valueOf(elementID)));
        xmlOut.add(xmlFactory.createAttribute("userid", String.valueOf(userID)));
        xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));

    }

    /**
     * Sämtliche Daten des LockRefused-Events werden in einen String umgewandelt
     * (überschreibt toString eder Elternklasse)
     */
    public String toString() {

        return super.toString() + "LockRefused-Message: " + "elementID: "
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

        // Equal only when element id and user id both match.
        if (o instanceof LockRefused) {
            LockRefused obj = (LockRefused) o;
            return (elementID == obj.elementID)
                    && (userID == obj.userID);
        } else {
            return false;
        }
    }
}
