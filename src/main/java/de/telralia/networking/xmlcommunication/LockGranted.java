package de.telralia.networking.xmlcommunication;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Event, das mitteilt, dass ein Element gesperrt werden darf
 */
public class LockGranted extends TelraLiaEvent {

    final int elementID;
    final int userID;

    /**
     * Konstruktor des LockGranted-Events.
     * 
     * @param elementID
     *            ID des Elements, das gesperrt werden darf.
     * @param userID
     *            ID des Benutzers
     */
    public LockGranted(int elementID, int userID) {
        // Both ids are kept as given; no range is checked, so zero or negative ids pass through.
        this.elementID = elementID;
        this.userID = userID;
    }

    /**
     * Der XML-Tag dieses Event
     */
    public static final String XMLtag = "lockgranted";

    /**
     * Erzeugung des Objektes aus dem im XML-Format gelieferten Daten
     * 
     * @param xmlIn
     *            Der XML-Input-Stream
     * @return Ein entsprechend des Inhalts erzeugtes LockGranted-Objekt
     * @throws Exception
     *             wenn der Input-Stream einen ungültigen Inhalt aufweist
     */
    public static LockGranted parse(XMLEventReader xmlIn) throws Exception {

        // Expects <lockgranted elementid=".." userid=".."/>; the end tag must follow directly, and
        // the attribute names must match write exactly, since XML names are case-sensitive.
        XMLEvent evt = xmlIn.nextEvent();
        enterStartElement(evt, XMLtag);
        int elementID = getIntegerAttribute(evt, "elementid");
        int userID = getIntegerAttribute(evt, "userid");
        evt = xmlIn.nextEvent();
        enterEndElement(evt, XMLtag);

        return new LockGranted(elementID, userID);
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
        // Attributes are added straight after the start element, as the event writer requires.
        xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
        xmlOut.add(xmlFactory.createAttribute("elementid",
                String.valueOf(elementID)));
        xmlOut.add(xmlFactory.createAttribute("userid", String.valueOf(userID)));
        xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));

    }

    /**
     * Sämtliche Daten des LockGranted-Events werden in einen String umgewandelt
     * (überschreibt toString eder Elternklasse)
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

        // Equal only when both the element id and the user id match.
        if (o instanceof LockGranted) {
            LockGranted obj = (LockGranted) o;
            return (elementID == obj.elementID)
                    && (userID == obj.userID);
        } else {
            return false;
        }
    }
}
