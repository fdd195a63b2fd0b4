/*
 * Carries the discovery request, an empty initiate element with no attributes, which write emits
 * and parse reads back; a responder answers it with its server announcements.
 */
package de.telralia.networking.discovery;

import de.telralia.networking.xmlcommunication.AbstractXMLSegment;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public class Initiate extends DiscoveryEvent {

    public static final String XMLTAG = "initiate";

    @Override
    public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
        throws XMLStreamException {
            xmlOut.add(xmlFactory.createStartElement("", null, XMLTAG));
            xmlOut.add(xmlFactory.createEndElement("", null, XMLTAG));
        }
    
    /**
     * Expects the closing tag directly after the opening one.
     */
    public static Initiate parse(XMLEventReader xmlIn) throws Exception
    {
        XMLEvent evt = xmlIn.nextEvent();
        AbstractXMLSegment.enterStartElement(evt, XMLTAG);

        evt = xmlIn.nextEvent();
        AbstractXMLSegment.enterEndElement(evt, XMLTAG);

        return new Initiate();
    }

}
