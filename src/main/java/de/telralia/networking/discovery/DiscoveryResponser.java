/*
 * Runs the UDP discovery protocol on a fixed port as a process-wide singleton. A listener thread
 * parses each datagram as a shunddiscovery root holding discovery events. It answers an initiate
 * with one announcement per registered local server and records announcements from others in a
 * sorted set. A sender thread drains a queue that send fills with encoded packets. Registered
 * objects keep the service running: the first registration restarts a stopped service, and
 * removing the last one stops it and clears all state.
 */
package de.telralia.networking.discovery;

import de.telralia.ObjectLibrary;
import de.telralia.networking.Server;
import de.telralia.networking.xmlcommunication.AbstractXMLSegment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class DiscoveryResponser {

    /**
     * Bound to STDPORT with broadcast enabled; null after a stop or when the port could not be
     * bound.
     */
    private DatagramSocket udpsocket;
    /**
     * Loop flags for the two threads; stopActivities clears them and startActivities sets them
     * again before starting new threads.
     */
    private boolean keeplistening = true;
    private boolean keepsending = true;
    public static final int STDPORT = 62403;
    /**
     * Receive buffer size per datagram; a longer datagram is cut to this many bytes.
     */
    private static final int PACKETSIZE = 4096;
    /**
     * Receive timeout in milliseconds, so an idle listener wakes every 10 seconds to recheck
     * keeplistening.
     */
    private static final int LISTEN_TIMEOUT = 10000;
    private static final String ROOT_ELEMENT = "shunddiscovery";
    private ObjectLibrary objlib = ObjectLibrary.getInstance();
    /**
     * Registered users of the service. Its emptiness decides when the service starts and stops,
     * and its Server entries are what gets announced.
     */
    private List<Object> suppliants = Collections.synchronizedList(new LinkedList<Object>());
   /**
    * Outgoing packets, each already addressed; only the sending thread takes from it.
    */
   LinkedBlockingQueue<DatagramPacket> warteschlange = new LinkedBlockingQueue<DatagramPacket>();
   /**
    * Servers heard from other responders, ordered by host then port; a fresh set is created on
    * every start.
    */
   SortedSet<AnnounceNewServer> serverliste;
    private static DiscoveryResponser instance = null;
    private XMLEventFactory xmlFactory = XMLEventFactory.newInstance();

    public static synchronized DiscoveryResponser getInstance() {
        if (instance == null) {
            instance = new DiscoveryResponser();
        }
        return instance;
    }
    private Runnable runListener = new Runnable() {

        public void run() {
            startListening();
        }
    };
    private Runnable runSender = new Runnable() {

        public void run() {
            startSending();
        }
    };
    private Thread listenThread;
    private Thread sendingThread;

    private void startListening() {
        try {
            handleListening();
        } catch (IOException ex) {
        } catch (XMLStreamException ex) {
        }
    }

    private void startSending() {
        handleSending();
    }

    private void createListenThread() {
        listenThread = new Thread(runListener, "Discovery Responser Thread");
    }

    private void createSendingThread() {
        sendingThread = new Thread(runSender, "Discovery Sender Thread");
    }

    /**
     * Starts socket and threads at once. If the port cannot be bound, isAlive stays false until a
     * later restart succeeds.
     */
    private DiscoveryResponser() {

        this.startActivities();
    }

    private void createSocket() throws SocketException {
        this.udpsocket = new DatagramSocket(STDPORT);
        this.udpsocket.setBroadcast(true);
    }

    public boolean isAlive() {
        return (listenThread != null && sendingThread != null && udpsocket != null && udpsocket.isBound());
    }

    private void handleListening() throws IOException, XMLStreamException {
        byte[] buf = new byte[PACKETSIZE];
        DatagramPacket pack = new DatagramPacket(buf, buf.length);
        udpsocket.setSoTimeout(LISTEN_TIMEOUT);
        ByteArrayInputStream byteIn = null;
        XMLEventReader xmlRead = null;
        XMLEvent evt = null;
        while (keeplistening) {
            // receive() shrinks the packet length to the last datagram, so restore the full buffer
            pack.setLength(buf.length);
            try {
            udpsocket.receive(pack);
            } catch(SocketTimeoutException ex) {
                continue;
            }
            // Only the received bytes are parsed, using the packet's offset and length rather than
            // the whole buffer.
            byteIn = new ByteArrayInputStream(pack.getData(), pack.getOffset(), pack.getLength());
            XMLInputFactory inFactory = XMLInputFactory.newInstance();
            // DTD processing and external entities are turned off, so a datagram cannot make the
            // parser load other resources.
            inFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xmlRead = null;
            try {
               xmlRead = inFactory.createXMLEventReader(byteIn, "utf-8");
               this.handleIncoming(xmlRead, pack);
            } catch (Exception ex) {
                Logger.getLogger(DiscoveryResponser.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (xmlRead != null) {
                xmlRead.close();
            }
            byteIn.close();
        }
    }

    private void handleIncoming(XMLEventReader xmlRead, DatagramPacket pack) throws XMLStreamException, Exception {
        XMLEvent evt = xmlRead.nextEvent();
        AbstractXMLSegment.expectStartofDocument(evt);
        evt = xmlRead.nextEvent();
        AbstractXMLSegment.enterStartElement(evt, ROOT_ELEMENT);
        int version = AbstractXMLSegment.getIntegerAttribute(evt, "version");
        // Documents with any version other than 1 are ignored without reading further.
        if (version != 1) {
            return;
        }
        while (xmlRead.hasNext()) {
            // Children are peeked, so the root's end tag stops the loop without being consumed.
            // Each child is parsed by the object library from its tag name, and any other event
            // type ends the loop.
            evt = xmlRead.peek();
            if (evt.isEndElement()) {
                break;
            }
            AbstractXMLSegment.expectStartElement(evt);
            String tag = ((StartElement) evt).getName().getLocalPart();
            DiscoveryEvent disc = this.objlib.getNewDiscoveryEvent(tag, xmlRead);
            if (disc instanceof Initiate) {
                handleIncomingInitiate(pack);
            } else if (disc instanceof AnnounceNewServer) {

               handleIncomingAnnounceNewServer((AnnounceNewServer) disc, pack);
            } else {
                break;
            }
        }
        evt = xmlRead.nextEvent();
        AbstractXMLSegment.enterEndElement(evt, ROOT_ELEMENT);
        evt = xmlRead.nextEvent();
        AbstractXMLSegment.expectEndofDocument(evt);
    }

    /**
     * Replies go to the sender's own address and port rather than a broadcast. A failure for one
     * server does not stop the others.
     */
    private void handleIncomingInitiate(DatagramPacket pack) {
        this.cleanUpList();
        List<Server> activeServers = getLocalServers();
        for (Server elem : activeServers) {
            try {
               send(elem.getAnnounceNewServer(), pack.getSocketAddress());
            } catch (Exception ex) {
                continue;
            }
        }
    }

    private void handleIncomingAnnounceNewServer(AnnounceNewServer announceNewServer, DatagramPacket pack) {
       if(announceNewServer.getHost() == null || announceNewServer.getHost().equals("0.0.0.0"))
          announceNewServer.setHost(pack.getAddress().getHostAddress());
       synchronized (serverliste) {
        // Equal entries are removed first because TreeSet.add keeps the existing element when
        // compareTo returns 0. Removing them lets a newer name for the same host and port replace
        // the old one.
        Iterator<AnnounceNewServer> it = serverliste.iterator();
        while(it.hasNext())
        {
           AnnounceNewServer elem = it.next();
           if(elem.equals(announceNewServer))
              it.remove();
        }
        serverliste.add(announceNewServer);
       }
    }

    /**
     * Blocks on the queue. An interrupt from stopActivities ends the thread, while a failed send
     * is logged and the next packet is taken.
     */
    private void handleSending() {
        DatagramPacket elem = null;
        while (keepsending) {
            try {
                elem = warteschlange.take();
            } catch (InterruptedException ex) {
                return;
            }
            try {
                udpsocket.send(elem);
            } catch (IOException ex) {
                Logger.getLogger(DiscoveryResponser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Wraps the event in a version 1 root and queues the datagram for the sending thread, so the
     * listener thread does not wait on the socket.
     */
    private void send(DiscoveryEvent d, SocketAddress addr) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream(PACKETSIZE);
            XMLEventWriter xmlWriter = XMLOutputFactory.newInstance().createXMLEventWriter(byteOut, "utf-8");
            xmlFactory.createStartDocument();
            xmlWriter.add(xmlFactory.createStartElement("", null, ROOT_ELEMENT));
            xmlWriter.add(xmlFactory.createAttribute("version", "1"));
            d.write(xmlWriter, xmlFactory);
            xmlWriter.add(xmlFactory.createEndElement("", null, ROOT_ELEMENT));
            xmlWriter.flush();
            byte[] buf = byteOut.toByteArray();
            DatagramPacket pack = new DatagramPacket(buf, buf.length);
            pack.setSocketAddress(addr);
            warteschlange.put(pack);
        } catch (XMLStreamException ex) {
            Logger.getLogger(DiscoveryResponser.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(DiscoveryResponser.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void cleanUpList() {
        List<Server> activeServers = getLocalServers();
        synchronized (activeServers) {
            Iterator<Server> it = activeServers.iterator();
            while (it.hasNext()) {
                Server elem = it.next();
                if (elem == null) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Does nothing while the service is alive; otherwise it clears leftovers before starting
     * afresh.
     */
    private synchronized void restartActivities() {
        if (!this.isAlive()) {
            stopActivities();
            startActivities();
        }
    }

    /**
     * Reuses an existing socket and otherwise binds a new one. On failure no threads start and
     * false is returned.
     */
    private synchronized boolean startActivities() {
        boolean success = true;
        if (this.udpsocket == null) {
            try {
                createSocket();
            } catch (SocketException e) {
                success = false;
            }
        }
        if (success) {
            this.serverliste = Collections.synchronizedSortedSet(new TreeSet<AnnounceNewServer>());
            this.keeplistening = true;
            this.keepsending = true;
            createListenThread();
            createSendingThread();
            this.listenThread.start();
            this.sendingThread.start();
        }
        return success;
    }

    /**
     * Closing the socket also makes a blocked receive in the listener fail, which ends that
     * thread. The socket is set to null so the next start binds a new one.
     */
    private synchronized void stopActivities() {
        this.keeplistening = false;
        this.keepsending = false;
        this.warteschlange.clear();
        if(serverliste != null)
            serverliste.clear();
        synchronized(suppliants)
        {
            suppliants.clear();
        }
        if (this.listenThread != null && this.listenThread.isAlive()) {
            this.listenThread.interrupt();
        }
        if (this.sendingThread != null && this.sendingThread.isAlive()) {
            this.sendingThread.interrupt();
        }
        if (this.udpsocket != null) {
            this.udpsocket.close();
        }
        this.udpsocket = null;
    }

    public void clearFarServerlist() {
        if(this.isAlive())
        {
            synchronized(this.serverliste)
            {
                serverliste.clear();
            }
        }
    }

    /**
     * The first registration triggers a restart. If the service is still down afterwards, for
     * example because the port is taken, the object is not registered. Registering the same object
     * twice keeps one entry.
     */
    public void addNewSuppliant(Object o) {
       synchronized(suppliants)
       {
          if(this.suppliants.isEmpty())
             restartActivities();
          if(!this.isAlive())
          {
             return;
          }
          if(!this.suppliants.contains(o))
             this.suppliants.add(o);
       }
    }

    public void removeSupplicant(Object o) {
       synchronized(suppliants)
       {
          this.suppliants.remove(o);
          if(this.suppliants.isEmpty())
             this.stopActivities();
       }
    }

    public void askForServer() {
        if (this.isAlive()) {
            // Broadcasts to the whole local network on the discovery port, unless the property
            // telralia.discovery.address names another address. Each responder answers with
            // announcements of its own servers.
            this.send(new Initiate(), new InetSocketAddress(
                    System.getProperty("telralia.discovery.address", "255.255.255.255"), STDPORT));
       }
    }

    /**
     * Copies the Server entries under the list lock, so callers can iterate without holding it.
     */
    private List<Server> getLocalServers() {
        List<Server> result = new LinkedList<Server>();
        synchronized (this.suppliants) {
            for (Object o : this.suppliants) {
                if (o instanceof Server) {
                    result.add((Server) o);
                }
            }
        }
        return result;
    }

    /**
     * Returns a separate copy that callers may change; while the service is down the result is
     * empty.
     */
    public SortedSet<AnnounceNewServer> getAllKnownServersList()
    {
        if(!this.isAlive())
           return new TreeSet<AnnounceNewServer>();
        SortedSet<AnnounceNewServer> result = new TreeSet<AnnounceNewServer>();
        synchronized(this.serverliste)
        {
           result.addAll(this.serverliste);
        }
        return result;
    }
}
