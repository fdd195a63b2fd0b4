package de.telralia.networking.xmlcommunication;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Klasse zur Verwaltung von an Network-Events angehängten Acks
 */
public class XMLAck extends AbstractQueuable {

    /**
     * Sequence number of the acknowledged message; this is the only content of an ack.
     */
    public final int seqNo;

    public static final String XMLTag = "ack";

    /**
     * Konstruktor
     * 
     * @param seqNo
     *            Nummer der zu bestätigenden Nachricht
     */
    public XMLAck(int seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * Dient zur Generierung eines Ackings für eine eingehende Nachricht für die
     * Deserialisierung
     * 
     * @param toAck
     *            Zu bestätigende Nachricht
     * @param xmlOut
     *            Der XML-Output-Stream
     * @param xmlFactory
     *            Die XML-Factory
     * @throws XMLStreamException
     *             Wenn es Probleme beim versenden/schreiben gibt
     */
    public static void AckMessage(XMLMessage toAck, XMLEventWriter xmlOut,
            XMLEventFactory xmlFactory) throws XMLStreamException {
        // The ack copies only the sequence number of the message; nothing else of it is sent.
        XMLAck acking = new XMLAck(toAck.getSeqNo());
        acking.write(xmlOut, xmlFactory);
    }

    /**
     * Methode, die im Reader-Thread bei einem ack aufgerufen werden muss
     * 
     * @param xmlIn
     *            Der XML-Input-Stream
     * @return Ein geparstes XMLAck-Objekt
     * @throws Exception
     *             Wenn im Input etwas nicht passt
     */
    public static AbstractXMLSegment parse(XMLEventReader xmlIn)
            throws Exception {
        XMLEvent evt = xmlIn.nextEvent();

        enterStartElement(evt, XMLTag);
        // The wire attribute is lowercase "seqno" while the field is seqNo; parse and write must
        // agree on it.
        int seqno = getIntegerAttribute(evt, "seqno");
        // The closing tag must follow directly; an ack holds no children.
        evt = xmlIn.nextEvent();

        enterEndElement(evt, XMLTag);
        return new XMLAck(seqno);
    }

    /**
     * Generiert den XML-Output-String zum Ausgeben
     */
    @Override
    public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
            throws XMLStreamException {
        xmlOut.add(xmlFactory.createStartElement("", null, XMLTag));
        // The attribute is added right after the start element, as the event writer requires.
        xmlOut.add(xmlFactory.createAttribute("seqno", String.valueOf(seqNo)));
        xmlOut.add(xmlFactory.createEndElement("", null, XMLTag));
    }
}
