/*
 * Describes one server reachable at a host and port, as carried in a discovery datagram. parse
 * reads it from a single server element with a name, an optional host and a port attribute, and
 * write emits the same shape, leaving host out when it is null. Equality, hashing and ordering use
 * host and port only, so announcements with different names but the same address count as the same
 * server.
 */
package de.telralia.networking.discovery;

import java.util.Objects;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public class AnnounceNewServer extends DiscoveryEvent implements Comparable<AnnounceNewServer>{
    public final String name;
    /**
     * Not final: the responder fills it in from the datagram's source address when the
     * announcement carried none or 0.0.0.0.
     */
    private String host;
    public final Integer port;
    public static final String XMLTAG = "server";

    public AnnounceNewServer(String name, Integer port) {
        this(name, null, port);
    }

    public AnnounceNewServer(String name, String host, Integer port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public static AnnounceNewServer parse(XMLEventReader xmlIn) throws Exception
    {
        XMLEvent evt = xmlIn.nextEvent();
        enterStartElement(evt, XMLTAG);

        String name = getStringAttribute(evt, "name");
        String host;
        // Any failure reading the host attribute leaves host null instead of rejecting the
        // element.
        try {
           host = getStringAttribute(evt, "host");
        } catch (Exception ex) {
           host = null;
        }
        Integer port = getIntegerAttribute(evt, "port");

        // The next event must be the closing server tag, so the element carries no content.
        evt = xmlIn.nextEvent();
        enterEndElement(evt, XMLTAG);

        return new AnnounceNewServer(name, host, port);
    }
    @Override
    public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory)
        throws XMLStreamException
    {
        xmlOut.add(xmlFactory.createStartElement("", null, XMLTAG));
        xmlOut.add(xmlFactory.createAttribute("name", this.name));
        if(host != null)
            xmlOut.add(xmlFactory.createAttribute("host", this.host));
        xmlOut.add(xmlFactory.createAttribute("port", this.port.toString()));
        xmlOut.add(xmlFactory.createEndElement("", null, XMLTAG));
    }
    @Override
    public String toString()
    {
        return this.name + "\n" + " auf " + this.host + " an Port " + this.port;
    }

    @Override
    public boolean equals(Object o)
    {
        // The name is ignored here, matching hashCode, which also uses only host and port.
        if(o instanceof AnnounceNewServer)
        {
            AnnounceNewServer obj = (AnnounceNewServer) o;
            return (Objects.equals(obj.host, this.host) && obj.port.equals(this.port));
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(host, port);
    }

    public int compareTo(AnnounceNewServer o) {
        if(host.equals(o.host))
            return port.compareTo(o.port);
        return host.compareTo(o.host);
    }

}
