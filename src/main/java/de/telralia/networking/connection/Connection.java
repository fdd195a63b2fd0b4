package de.telralia.networking.connection;

import com.ctc.wstx.exc.WstxIOException;

import de.telralia.networking.Connector;
import de.telralia.networking.Server;
import de.telralia.networking.User;
import de.telralia.networking.xmlcommunication.AbstractXMLSegment;
import de.telralia.networking.xmlcommunication.AnnounceNewClient;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;
import de.telralia.networking.xmlcommunication.XMLAck;
import de.telralia.networking.xmlcommunication.XMLMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class Connection implements User {

    /**
     * Diese Klasse kapselt eine TCP-Verbindung zwischen zwei Instanzen der
     * TelraLia-Anwendung. Nachrichten werden in XML verpackt und über die
     * Verbindung ausgetauscht. Von dieser Klasse werden zwei Threads
     * erzeugt, deren Aufgabe das Senden und Empfangen von XML-Nachrichten auf
     * der Verbindung ist.
     *
     * Die Verbindung trennt sich automatisch, sobald beide Senderichtungen
     * "geschlossen" wurden.
     *
     */
    private Socket clientSocket;
    private Connector connector;
    private Integer sequenceNumbers = 0;
    private int clientID = 0;
    private AtomicBoolean closed = new AtomicBoolean(false);
    /** Set by the thread that hands the disconnect on, so only one of the two does it. */
    private AtomicBoolean disconnected = new AtomicBoolean(false);
    private ResourceBundle captions;
    private String nickname = "unbekannt";
    private int version_counterpart = 0;
    //Die folgenden Objekte werden dynamisch erzeugt
    private ConnectionState status;
    private XMLEventReader xmlIn;
    private XMLEventWriter xmlOut;
    private OutputStream out;
    private InputStream in;
    private XMLEventFactory xmlFactory = XMLEventFactory.newInstance();
    LinkedBlockingQueue<AbstractXMLSegment> warteschlange;
    private int dropped = 0;
    private final int LAG_THRESHOLD = 20;
    private int droppedEarly = 0;
    private int queued = 0;
    private final int BACKLOG_THRESHOLD = 2;
    private final int SENDQUEUE_SIZE = 4000;
    int awaitingAck;
    int receivedAck;
    /**
     * Diese Konstante enthält den root-Tag, der alle TelraLia-Nachrichten umfasst.
     * Wird ein End- oder Starttag empfangen, das diesem Tag entspricht,
     * interpretiert man dies als Ende oder Beginn des Dokuments.
     */
    private static final String ROOT_ELEMENT = "shundstream";
    private String closecause = null;
    private Runnable runSender = new Runnable() {

        public void run() {
            startSending();
        }
    };
    private Runnable runReceiver = new Runnable() {

        public void run() {
            startReceiving();
        }
    };
    private Thread threadSender;
    private Thread threadReceiver;

    /*
     * Diese Methode wird in einem eigenen Thread ausgeführt.
     * Wird der Sendethread schließt, muss eine der beiden folgenden
     * Anforderungen erfüllt sein:
     * 1) Die Senderichtung wird geschlossen, da die Connection geschlossen
     * werden soll. Diese method muss die Methode hardclose() === clientSocket.close()
     * aufrufen.
     * 2) Die Empfangsrichtung ist bereits geschlossen oder schließt.
     *
     * Nach dem Schließen des Streams wartet die Connection, bis sie
     * auch empfangsseitig geschlossen wurde und schließt dann die Connection.
     */
    private void startSending() {
        try {
            handleSending();
        } catch (WstxIOException ex) {
            if (getConnector().isServer()) {//Verbindungsabbr. nicht gezielt herbeigef.
                closecause = ex.getLocalizedMessage();
            } else {
                JOptionPane.showMessageDialog(
                        null, captions.getString("unexpected_disconnect") + ex.getLocalizedMessage()
                        + "\n" + captions.getString("unexpected_disconnect2") + "\n"
                        + captions.getString("unexpected_disconnect3"),
                        captions.getString("unexpected_disconnect_title"),
                        JOptionPane.ERROR_MESSAGE);
            }
            ex.printStackTrace();
        } catch (Exception ex) {
            if (getConnector().isServer()) { //Nicht gezielt herbeigef.?
                closecause = ex.getLocalizedMessage();
            } else {
                JOptionPane.showMessageDialog(
                        null, captions.getString("sendThread_exception") + ex.getLocalizedMessage()
                        + "\n" + captions.getString("sendThread_exception2") + "\n"
                        + captions.getString("sendThread_exception3"),
                        captions.getString("sendThread_exception_title"),
                        JOptionPane.ERROR_MESSAGE);
            }
            ex.printStackTrace();
        } finally {
            System.out.println("Schließe die Senderichtung");
            this.closed.set(true);
            try {
                clientSocket.shutdownOutput();
            } catch (Exception ex) {
                Logger.getLogger(Connection.class.getName()).log(
                        Level.SEVERE, null, ex);
            }
            if (clientSocket.isInputShutdown() && !disconnected.getAndSet(true)) {//falls der Empfangsthread nicht weiterlaeuft
                System.out.println("Schließe Connectionsocket");
                warteschlange.clear();
                connector.handleDisconnect(this, closecause);

                hardclose();
            }
            //Wenn der Empfangsthread noch läuft, übernimmt dieser das
            //Verbindungsabbauen (s. o).
        }
        System.out.println("Sendethread (Connection) beendet");
    }

    /**
     * Diese Methode wird in einem eigenen Thread ausgeführt.
     * Wird der Receivethread schließt, muss eine der beiden folgenden
     * Anforderungen erfüllt sein:
     * 1) Die Empfangsrichtung wird geschlossen, da die Connection geschlossen
     * werden soll. Diese method muss die Methode hardclose() === clientSocket.close()
     * aufrufen.
     * 2) Die eigene Senderichtung ist bereits geschlossen oder schließt gerade.
     *
     * Nach dem Schließen des
     * Streams wartet die Connection, bis sie auch senderseitig geschlossen
     * wurde, und schließt dann die Connection.
     */
    private void startReceiving() {
        try {
            handleReceiving();

        } catch (WstxIOException ex) {
            if (getConnector().isServer()) { //Nicht gezielt herbeigef.?
                closecause = ex.getLocalizedMessage();
                ex.printStackTrace();
                } else {
                JOptionPane.showMessageDialog(
                        null, captions.getString("unexpected_disconnect_empf") + ex.getLocalizedMessage()
                        + "\n" + captions.getString("unexpected_disconnect_empf2") + "\n"
                        + captions.getString("unexpected_disconnect_empf3"),
                        captions.getString("unexpected_disconnect_empf_title"),
                        JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            if (getConnector().isServer()) { //Nicht gezielt herbeigef.?
                closecause = ex.getLocalizedMessage();
                ex.printStackTrace();
            } else {
                JOptionPane.showMessageDialog(
                        null, captions.getString("receiveThread_exception") + ex.getLocalizedMessage()
                        + "\n" + captions.getString("receiveThread_exception2") + "\n"
                        + captions.getString("receiveThread_exception3"),
                        captions.getString("receiveThread_exception_title"),
                        JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        } finally {
            this.closed.set(true);
            try {
                clientSocket.shutdownInput();
            } catch (Exception ex) {
                Logger.getLogger(Connection.class.getName()).log(
                        Level.SEVERE, null, ex);
            }
            try {
                // The cause recorded above stays for handleDisconnect.
                close(closecause);
            } catch (Exception ex) {
                Logger.getLogger(Connection.class.getName()).log(
                        Level.SEVERE, null, ex);
            }
        }
        if (clientSocket.isOutputShutdown() && !disconnected.getAndSet(true)) {//falls der Sendethread nicht weiterlaeuft
            connector.handleDisconnect(this, closecause);
            System.out.println("Schließe Connectionsocket");
            warteschlange.clear();
            hardclose();
        }
        System.out.println("Empfangsthread (Connection) beendet");
    }

    /**
     * Diese Instanz einer Connection verwaltet den Zugriff auf einen
     * Verbindungssocket zu einem anderen Client oder einem Server.
     *
     * @param clientSocket Fertig verbundener Socket
     * @param connector Verbindungsverwaltung des Servers/Clients
     * @throws Exception Socket nicht verbunden
     */
    public Connection(Socket clientSocket, Connector connector)
            throws Exception {
        if (clientSocket == null || !clientSocket.isConnected()) {
            throw new Exception("Socket nicht verbunden!");
        } else {
            captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
            this.clientSocket = clientSocket;
            this.connector = connector;
            warteschlange = new LinkedBlockingQueue<AbstractXMLSegment>(SENDQUEUE_SIZE);

            // The state is set before the threads start, as they use it at once.
            if (this.connector instanceof Server) {
                this.status = new ServersideDisconnected(this);
            } else {
                this.status = new ClientsideDisconnected(this);
            }
            createSenderThread();
            createReceiverThread();
            threadSender.start();
            threadReceiver.start();
            clientSocket.setTcpNoDelay(true);
        }
    }

    private void createSenderThread() {
        threadSender = new Thread(runSender, "Connection send thread ("
                + clientSocket.toString() + ")");
    }

    private void createReceiverThread() {
        threadReceiver = new Thread(runReceiver, "Connection recv thread ("
                + clientSocket.toString() + ")");
    }

    /**
     * Erzeugt eine neue (eindeutige) Sequenznummer.
     * 
     * @return neue Sequenznummer
     */
    private synchronized int getNewSequenceNumber() {
        synchronized (sequenceNumbers) {
            sequenceNumbers++;
        }
        return sequenceNumbers;
    }

    /**
     * Versionsnummer der Gegenseite
     * 
     * @return Versionsnummer
     */
    public int getVersionCounterpart() {
        return version_counterpart;
    }

    /**
     * Setzt die Versionsnummer der Gegenseite
     * @param version 
     */
    void setVersionCounterpart(int version) {
        this.version_counterpart = version;
    }

    /*
     * Getter und Setter
     */
    public int getClientID() {
        return clientID;
    }

    public void setClientID(int id) {
        this.clientID = id;
        this.connector.notifyObservers();
    }

    public Connector getConnector() {
        return connector;
    }

    public synchronized ConnectionState getConnectionState() {
        return status;
    }

    /**
     * Wird als run()-Inhalt des Sendethreads ausgeführt und kümmert sich um den
     * Versand der Nachrichten. Erzeugt einen XMLWriter, der einen Verbindungsaufbau
     * auf der jeweiligen Leitung vornimmt und stellt Nachrichten in XML verpackt
     * über den OutputStream hinaus.
     *
     * Dieser Thread stirbt, wenn er ein Element empfängt, von dem der Typ {@link
     * #EndOfStream} abgeleitet ist.
     *
     * Der Startvorgang blockiert, solange nicht etwas in der
     * Warteschlange erscheint.
     *
     * @throws IOException
     * @throws XMLStreamException
     * @throws InterruptedException
     */
    private void handleSending() throws IOException, XMLStreamException, InterruptedException {
        out = clientSocket.getOutputStream();
        xmlOut = XMLOutputFactory.newInstance().createXMLEventWriter(out, "utf-8");
        xmlOut.add(xmlFactory.createStartDocument());
        xmlOut.add(xmlFactory.createStartElement("", null, ROOT_ELEMENT));
        xmlOut.add(xmlFactory.createAttribute("version", "1"));

//TODO: Melde, wenn nix mehr gesendet werden kann.
        while (clientSocket.isConnected()) {
            AbstractXMLSegment s = warteschlange.take();
            if (s instanceof EndOfStream) {
                break;
            }
            if (s instanceof XMLMessage) {
                XMLMessage mes = (XMLMessage) s;
                if (!mes.isMandatory() && getLag() >= LAG_THRESHOLD) {
                    s = null;
                    dropped++;
                    } else {
                    mes.setSeqNo(getNewSequenceNumber());
                    awaitingAck = mes.getSeqNo();
                }
            }
            if (s != null) {
                s.write(xmlOut, xmlFactory);
                xmlOut.flush();
            }
        }
        System.out.println("Sendethread beendet Aktivität");

        if (clientSocket.isConnected()) {
            System.out.println("Sende /shundstream");
            xmlOut.add(xmlFactory.createEndElement("", null, ROOT_ELEMENT));
            xmlOut.flush();
            System.out.println("Sende /shundstream...fertig");
            System.out.println("Sende /dokument");
            xmlOut.add(xmlFactory.createEndDocument());
            xmlOut.flush();
            System.out.println("Sende /dokument...fertig");
        }
    }

    /**
     * Methode zum Verarbeiten eingehender Nachrichten. Verpackt ankommende XML-
     * Dokumente in ein Objekt {@link XMLMessage} und gibt sie an den
     * aktuellen Verbindungszustand weiter.
     *
     * @throws IOException
     * @throws XMLStreamException
     * @throws Exception
     */
    private void handleReceiving() throws IOException, XMLStreamException, Exception {
        in = clientSocket.getInputStream();
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // keine DTDs und externen Entitäten aus dem Netz verarbeiten
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xmlIn = inputFactory.createXMLEventReader(in, "utf-8");
        XMLEvent evt = xmlIn.nextEvent();
        AbstractXMLSegment.expectStartofDocument(evt);
        evt = xmlIn.nextEvent();
        AbstractXMLSegment.enterStartElement(evt, ROOT_ELEMENT);
        setVersionCounterpart(AbstractXMLSegment.getIntegerAttribute(evt, "version"));
        //eigentliche Nachrichten lesen
        while (clientSocket.isConnected() && xmlIn.hasNext()) {
            evt = xmlIn.peek();
            if (evt instanceof EndElement) {
                break; //Aktuell wird nur dieser Weg zur Schließung benutzt
            }
            if (!(evt instanceof StartElement)) {
                throw new Exception("unerwartetes XMLEvent " + evt);
            }
            String tag = ((StartElement) evt).getName().getLocalPart();
            if (tag.equals("ack")) {
                AbstractXMLSegment seg = XMLAck.parse(xmlIn);
                this.receivedAck = ((XMLAck) seg).seqNo;
            } else if (tag.equals("message")) {
                XMLMessage mes = XMLMessage.parse(xmlIn);
                this.send(new XMLAck(mes.getSeqNo()));
                this.status = status.processIncomingMessage(mes);
            } else {
                throw new Exception("unerwartetes Starttag " + tag);
            }
        }
        System.out.println("Empfangsthread beendet Aktivität");
        evt = xmlIn.nextEvent();
        AbstractXMLSegment.enterEndElement(evt, ROOT_ELEMENT);
        System.out.println("Erwarte Ende des Dokuments");
        evt = xmlIn.nextEvent();
        AbstractXMLSegment.expectEndofDocument(evt);
        System.out.println("Empfangsthread beendet");
    }

    /**
     * Eigentlicher Sendevorgang. Fügt die XMLMessage in die Warteschlange, aus
     * de der Sendethread schöpft.
     *
     * @param s Nachricht, die versandt werden soll.
     */
    void send(XMLMessage s) {
        if ((s.isMandatory() || getBacklog() < BACKLOG_THRESHOLD) && !closed.get()) {
            queued++;
            if (!warteschlange.offer(s)) {
                this.hardclose();
            }
            } else {
            droppedEarly++;
        }
    }

    /**
     * Sendet ein Ack für einen anderen Nachrichtentyp...
     * Hier muss ein Nummernkonzept her wie bei den Nachrichten!!!
     * TODO!
     * 
     * @param s
     */
    private void send(XMLAck s) {
        if (!warteschlange.offer(s)) {
            this.hardclose();
        }
    }

    /**
     * Teilt der Verbindung mit, dass ein neuer eingebetteter Tag vorliegt, der
     * gesendet werden soll.
     *
     * @param s
     */
    public void send(TelraLiaEvent s) {
        status.processOutgoingEvent(s);
    }

    void sendUnfiltered(TelraLiaEvent s) {
        this.send(new XMLMessage(s));
    }

    /**
     * Außenstehende Klassen rufen diese Methode auf, wenn sie den
     * Verbindungsabbau gezielt anstoßen wollen. Dies kann sowohl in direktem
     * Auftrag des Endanwenders geschehen, als auch von Connector abgeleitete
     * Klassen automatisch bei Terminierung des Hauptprogramms durchgeführt werden.
     */
    public void close() throws Exception {
        close(null);
    }

    /**
     * Schließt die Verbindung und merkt sich die Begründung für den Verbindungsabbau.
     *
     * @param cause
     * @throws Exception
     */
    public void close(String cause) throws Exception {
        if (!warteschlange.offer(new EndOfStream())) {
            this.hardclose(); //der Sendethread hängt evtl. in der Warteschlange fest.
        }
        this.closed.set(true);
        closecause = cause;//Begründung für den Verbindungsabbau
    }

    /**
     * Erzwingt vollständiges Schließen des Sendesockets und bewirkt somit
     * (weil ein Shutdown vorliegt) das Schließen des Empfangssockets.
     *
     * Macht gar nichts, wenn die Verbindung schon geschlossen ist.
     *
     */
    private void hardclose() {
        try {
            clientSocket.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Spezielles Element, das den Sendethread zum Terminieren aufruft und damit
     * eine TelraLia-Verbindung nach einiger Zeit schließt.
     */
    private class EndOfStream extends AbstractXMLSegment {

        @Override
        public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory) throws XMLStreamException {
            throw new UnsupportedOperationException();
        }
    }

    public int getLag() {
        return this.awaitingAck - receivedAck;
    }

    public int getBacklog() {
        return this.warteschlange.size();
    }

    public int getDroppedPercentage() {
        if (this.awaitingAck + this.dropped == 0) {
            return -1;
        }
        return (dropped * 100) / (this.awaitingAck + this.dropped);
    }
    public int getEarlyDroppedPercentage() {
        if (this.queued + this.droppedEarly == 0) {
            return -1;
        }
        return (droppedEarly * 100) / (this.queued + this.droppedEarly);
    }
    
    public String getName() {
        return getNickname();
    }
    public String getNickname() {
        return nickname;
    }

    /**
     * Changes the nickname.
     * 
     * @param nick Nickname
     */
    public void setNickname(String nick) {
        this.nickname = nick;
        this.connector.notifyObservers();
    }

    public InetAddress getIpAddress() {
        return clientSocket.getInetAddress();
    }

    public AnnounceNewClient getAnnounceNewClient() {
        return new AnnounceNewClient(getName(), getClientID());
    }

    public boolean isClosed() {
        return closed.get();
    }
}
