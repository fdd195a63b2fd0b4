package de.telralia.networking.xmlcommunication;

import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Event with which a user asks to connect, identified only by name.
 */
public class RequestConnection extends TelraLiaEvent {
    /**
     * Name des User, der die Verbindung anfragt
     */
    final String name;

    /**
     * Der XML-Tag dieses Event
     */
    public final static String XMLtag = "requestconnection";

    // Resourcebundle
    private ResourceBundle captions = ResourceBundle.getBundle("L10N/Messages",
            Locale.getDefault());

    /**
     * Konstruktor der RequestConnection-Objekte
     * 
     * @param name
     *            Username des anfragenden Users
     */
    public RequestConnection(String name) {
        this.name = name;
    }

    /**
     * Getter für den Namen
     * 
     * @return liefert name zurück
     */
    public String getName() {
        return name;
    }

    /**
     * Generiert ein RequestConnection-Objekt anhand des eingehenden XML-Stream
     * 
     * @param xmlIn
     *            Der XML-Input-Stream
     * @return geliefertes RequestConnection-Objekt
     * @throws Exception
     *             Wenn der Stream nicht vorhergesehenen Inhalt enthält
     */
    public static RequestConnection parse(XMLEventReader xmlIn) throws Exception {
        XMLEvent evt = xmlIn.nextEvent();
        enterStartElement(evt, XMLtag);
        // The name is taken verbatim from the attribute.
        String name = getStringAttribute(evt, "name");
        evt = xmlIn.nextEvent();
        enterEndElement(evt, XMLtag);

        return new RequestConnection(name);
    }

    /**
     * Generiert ein Chat-Objekt aus dem RequestConnection-Objekt
     * 
     * @return geliefertes Chat-Objekt
     */
    public Chat toChat() {
        // The text follows the locale captured when this instance was created.
        String message = captions.getString("message_request_connection");
        // Every literal "{name}" is replaced; this is plain text replacement, so other
        // placeholders stay as they are, and a null name makes replace throw.
        message = message.replace("{name}", name);
        // The timestamp is the moment of conversion, not of receipt.
        return new Chat("", message, new Date());
    }

    /**
     * Generiert den String fürs Netzwerkversenden eier
     * RequestConnection-Nachricht
     * 
     * @param xmlOut
     *            Der XML-Output-Stream
     * @param xmlFactory
     *            Die XML-Factory
     * @throws XMLStreamException
     *             Wenn es beim Schreiben irgendein Problem gibt
     */
    public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
            throws XMLStreamException {
        xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
        xmlOut.add(xmlFactory.createAttribute("name", name));
        xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
    }

    /**
     * Wird ein RequestConnection-Objekt auf System.out geschrieben o.ä, soll
     * eine aussagekräftige Anfrage rauskommen
     */
    public String toString() {
        return super.toString() + "Eingehende Verbindungsanfrage von: " + name;
    }
}
