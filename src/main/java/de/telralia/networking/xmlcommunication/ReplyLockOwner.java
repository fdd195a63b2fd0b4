/*
 * Carries an element ID together with the ID of its lock owner as a network event, written as a
 * childless element with "elementid" and "owner" attributes. write emits exactly the start
 * element, both attributes and the end element. parse reads back that same sequence of events, so
 * the two integers round-trip unchanged.
 */
package de.telralia.networking.xmlcommunication;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public class ReplyLockOwner extends TelraLiaEvent {

    /**
     * Der XML-Tag dieses Events
     */
    public static final String XMLtag = "ReplyLockOwner";
    
    /**
     * ElementID des gewünschten Objektes
     */
    final int elementID;
    
    /**
     * Besitzer des Elements
     */
    final int owner;
    
    /**
     * Konstruktor des ReplyLock
     * @param elementID
     * @param owner
     */
    public ReplyLockOwner(int elementID, int owner)
    {
        this.elementID = elementID;
        this.owner = owner;
    }
    
    /**
     * statische Methode um ein ReplyLock-Objekt zu erzeugen
     * @param xmlIn
     * @return
     * @throws Exception
     */
    public static ReplyLockOwner parse(XMLEventReader xmlIn) throws Exception
    {
        // The reader must sit directly before this event's start element, since parse consumes it
        // itself. Both attributes are read from that same start event.
        XMLEvent evt = xmlIn.nextEvent();
        enterStartElement(evt, XMLtag);
        int elementID = getIntegerAttribute(evt, "elementid");
        int owner = getIntegerAttribute(evt, "owner");
        // The very next event is treated as the closing tag, so no text or child elements may
        // appear inside the element.
        evt = xmlIn.nextEvent();
        enterEndElement(evt, XMLtag);

        return new ReplyLockOwner(elementID, owner);
    }
    
    /**
     * schreibt das XML-Objekt
     */
    public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory) 
                        throws XMLStreamException
    {
        // The attributes must follow the start element immediately, before anything else is added,
        // so they attach to it.
        xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
        xmlOut.add(xmlFactory.createAttribute("elementid", String
                .valueOf(elementID)));
        xmlOut.add(xmlFactory.createAttribute("owner", String
                .valueOf(owner)));

        xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
        
    }
    
    /**
     * toString methode
     */
    public String toString()
    {
        return super.toString() + "ReplyLockOwner: " + " elementID: " + elementID
                                + " owner: " + owner;
    }
    
    public int getElementID()
    {
        return elementID;
    }
    
    public int getOwner()
    {
        return owner;
    }
}
