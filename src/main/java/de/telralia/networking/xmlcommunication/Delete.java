package de.telralia.networking.xmlcommunication;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Event asking to delete the element with the given id; it carries no other data.
 */
public class Delete extends TelraLiaEvent {
    public final int id;

    /**
     * Konstruktor der Delete-Klasse
     * 
     * @param id
     *            ID des zu löschenden Elements
     */
    public Delete(int id) {
        this.id = id;
    }

    /**
     * Der XML-Tag dieses Events
     */
    public final static String XMLtag = "delete";

    /**
     * Erzeugt aus dem XML-Stream ein Delete-Objekt
     * 
     * @param xmlIn
     *            Der XML-Input-Stream
     * @return Ein geparstes Delete-Objekt
     * @throws Exception
     *             Falls der XML-Input-Stream unerwartete Daten enthält
     */
    public static Delete parse(XMLEventReader xmlIn) throws Exception {
        // The first event read must already be the <delete> start tag; nothing before it is
        // skipped.
        XMLEvent evt = xmlIn.nextEvent();

        enterStartElement(evt, XMLtag);
        int id = getIntegerAttribute(evt, "id");

        // The next event must be the closing tag, so the element holds no text or children, e.g.
        // <delete id="7"/>.
        evt = xmlIn.nextEvent();
        enterEndElement(evt, XMLtag);

        return new Delete(id);
    }

    /**
     * Generiert den Ausgabe-String, welcher zur Übermittlung über das Netzwerk
     * dient
     * 
     * @param xmlOut
     *            Der XML-Output-Stream
     * @param xmlFactory
     *            Die XML-Factory
     * @throws XMLStreamException
     *             Falls etwas mit der Verbindung schief geht..
     */
    public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
            throws XMLStreamException {
        // The attribute is added directly after its start element, before anything else is
        // written.
        xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
        xmlOut.add(xmlFactory.createAttribute("id", String.valueOf(id)));
        xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
    }

    /**
     * Sämtliche Daten des Delete-Events werden in einen String umgewandelt
     * (überschreibt toString eder Elternklasse)
     */
    public String toString() {
        return super.toString() + "Delete-Message: " + "ID: " + id;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared.
        if (o instanceof Delete) {
            Delete obj = (Delete) o;
            return (id == obj.id);

        }
        return false;
    }
}
