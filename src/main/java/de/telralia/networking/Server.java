package de.telralia.networking;

import de.telralia.gui.SessionWindow;
import de.telralia.networking.connection.Connection;
import de.telralia.networking.discovery.AnnounceNewServer;
import de.telralia.networking.discovery.DiscoveryResponser;
import de.telralia.networking.xmlcommunication.AnnounceParticipantQuits;
import de.telralia.networking.xmlcommunication.Chat;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.ResourceBundle;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Server side of a session. It holds one Connection per accepted client and hands out client IDs
 * and element IDs. The server itself is always user ID 1, so client IDs start at 2.
 */
public class Server extends de.telralia.networking.Connector {

    /**
     * Server-Socket, mit dem sich Clients verbinden können
     */
    ServerSocket server;
    /**
     * Die Liste aller verbundenen Clients
     */
    private List<Connection> clientList = java.util.Collections.synchronizedList(new java.util.LinkedList<Connection>());
    /**
     * Flag, das anzeigt, ob der Server neue Clients annehmen soll
     */
    private boolean keepAccepting = false;
    /**
     * Flag, das anzeigt, ob der Server neue Clients automatisch annehmen soll.
     * (Derzeit nicht benutzt, da immer true)
     */
    private boolean autoaccept = true;
    /**
     * Atomarer Int-Zähler, der die nächste zu vergebende Client-ID enthält. Der
     * erste Client bekommt die ID 2, da der Server selbst 1 hat.
     */
    private java.util.concurrent.atomic.AtomicInteger clientIDs= new java.util.concurrent.atomic.AtomicInteger(2);
    /**
     * Atomarer Int-Zähler, der die nächste zu vergebende Element-ID enthält
     */
    private java.util.concurrent.atomic.AtomicInteger elementIDs = new java.util.concurrent.atomic.AtomicInteger(1);
    /**
     * Konstante ID des Servers
     */
    private final int SERVER_ID = 1;
    /**
     * Anzahl der Element-IDs, die ein Client bei Bedarf anfordert. Der Server muss
     * fortlaufend Elemente anbieten, die Clients erzeugen können.
     */
    public final int NUM_IDS = 10;
    /**
     * Der Name des Diagramms, mit dem sich die Clients verbinden wollen.
     */
    private String title = "Unbenanntes Diagramm";
    /**
     * Lock, mit dem die gegenseitige Sperre der Verbindungsliste und der
     * Diagrammdatei geregelt wird
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Resourcebundle, um Texte in der eingestellten Sprache anzuzeigen
     */
    private ResourceBundle captions = ResourceBundle.getBundle("L10N/Messages",
        Locale.getDefault());
    /**
     * Runnable, welches den Thread-Inhalt des Serveraccepters darstellt
     */
    private Runnable runAccepter = new Runnable() {

        public void run() {
            startAccepting();
        }
    };
    /**
     * Thread, der im Hintergrund neue Verbindungen annimmt
     */
    private Thread threadAccepter;

    /**
     * Startet den Serveraccepter und behandelt Thread-Exceptions
     */
    private void startAccepting() {
        // Any exception from the accept loop is logged here, and the thread then ends, so
        // isAccepting turns false.
        try {
            handleAccepts();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(Server.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } finally {
            System.out.println("Accepterthread beendet");
        }

    }

    /**
     * Konstruktor des Servers, der das Hauptfenster übergibt und den Thread erzeugt
     */
    public Server(SessionWindow window) {
        super(window);
        createAccepterThread();
    }
    
    /**
     * A Thread can be started only once, so startServer calls this again before each start. The
     * constructor calls it too, so isAccepting has a thread to ask before the first start.
     */
    private void createAccepterThread(){
        threadAccepter = new Thread(runAccepter, "Server listen thread");        
    }

    /**
     * Prüft, ob diese Instanz ein Server oder ein Client ist
     * @return true, wenn es ein Server ist, false, wenn es ein Client ist
     */
    @Override
    public boolean isServer() {
        return true;
    }

    /**
     * Zeigt an, ob der Server eingehende Verbindungen automatisch annehmen
     * soll.
     * @return true, wenn automatisch angenommen wird, sonst false
     */
    public boolean isAutoaccepting() {
        return autoaccept;
    }

    /**
     * Liefert den zur Zeit eingestellten Diagrammtitel des Servers zurück
     * @return Der Titel des Diagramms
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setzt Den Diagrammtitel des Servers
     * @param title Der neue Titel
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Liefert eine neue Client-ID zurück. Diese ID wird sofort belegt
     * @return Eine neue Client-ID
     */
    public int getNewClientID() {
        // Returns the current value, then increments it: the first call gives 2, the next 3. The
        // value is atomic, so two calls never get the same ID.
        return clientIDs.getAndIncrement();
    }

    /**
     * Überschreibt den internen Element-ID-Zähler mit dem angegebenen Wert.
     * Wird benötigt, um die höchste im Diagramm vorhandene ID einzustellen,
     * damit beim Erzeugen eines neuen Elements keine Konflikte auftreten
     * @param elementID Der neue Zählerstand
     */
    public void setElementID(int elementID) {
        // The next getElementID or getNewElementIDs call returns exactly this value, so it must
        // not be an ID an element already uses.
        elementIDs.set(elementID);
    }

    /**
     * Liefert einen Block von Element-IDs zurück, die ein Client benutzen
     * darf.
     * @param delta Anzahl der gewünschten IDs
     * @return Die erste von n IDs, die ein Client benutzen darf
     */
    public int getNewElementIDs(int delta) {
        // Reserves the range from the returned value up to that value plus delta minus 1. Example:
        // counter 11, delta 10 returns 11, IDs 11..20 belong to the caller, and the counter
        // becomes 21.
        return elementIDs.getAndAdd(delta);
    }

    /**
     * Startet den Serversocket und den Accepter-Thread, der im Hintergrund
     * neue Verbindungen annimmt
     *
     * @throws java.io.IOException Wenn kein freier Port bis 65000 gefunden wurde
     */
    public void startServer() throws IOException {
        // If the accepter is already running, no socket or thread is created; only the discovery
        // registration below runs again.
        if (!threadAccepter.isAlive()) {

            // A socket that is still open is reused; after stopServer it is closed, and a new one
            // is bound.
            if (server == null || server.isClosed()) {

                boolean success = false;

                // Probes upward from the configured port. Example: if 4000 is taken, 4001 is tried
                // next. The port that finally binds is kept through setPort, so getStatus and the
                // discovery reply show it. If the port is still taken at 65000, this gives up with
                // an IOException.
                while (!success) {

                    try {
                        server = new ServerSocket(this.getPort());

                        success = true;

                    } catch (BindException ex) {

                        if (this.getPort() < 65000) {
                            this.setPort(this.getPort() + 1);
                        } else {
                            throw new IOException("Zu viele Server aktiv");
                        }

                    }
                }
            }
            // The timeout makes accept return from time to time, so the loop can check
            // keepAccepting again. With ServerSocket, a value of 0 would block with no timeout.
            server.setSoTimeout(getTimeout());
            keepAccepting = true;
            // A fresh thread is needed because one that has ended cannot be started again.
            createAccepterThread();
            threadAccepter.start();
        }
        DiscoveryResponser.getInstance().addNewSuppliant(this);

    }

    /**
     * Diese Funktion nimmt neue Verbindungen vom Serversocket an, ordnet diese
     * einem neu erstellten Connection-Objekt zu und speichert es in der Liste
     * der verbundenen Clients.<br>
     * derzeitige Implementierung: Automatisches Annehmen aller Verbindungen
     * @throws java.io.IOException
     * @throws java.lang.Exception
     */
    private void handleAccepts() throws IOException, Exception {

        Socket neuerClient=null;
        try {
            // The loop ends when keepAccepting is false, checked after each timeout, or at once
            // when closing the socket makes accept throw SocketException.
            while (keepAccepting) {
                try {
                                        
                        neuerClient = server.accept();
                    
                } catch (java.net.SocketTimeoutException e) {
                    // The timeout only exists so that the flag is checked again; no connection
                    // arrived.
                    continue;
                }

                System.out.println("(Server): Neue Verbindung");
                    // Every accepted socket is added with no limit. Observers are notified only
                    // after the list has changed.
                    clientList.add(new Connection(neuerClient, this));
                    obs.notifyObservers();
                }
            } catch (InterruptedException e) {
            } catch (java.net.SocketException e) {
            //nichts mehr tun
            //derzeit wird die exception geworfen, wenn der server geschlossen wird
        }
    }

    /**
     * Diese Funktion erzeugt ankommenden Nachrichten von der GUI und pflanzt
     * sie direkt an alle verbundenen Clients fort
     *
     * @param mes Die zu überedende Nachricht
     */
    public synchronized void broadcast(TelraLiaEvent mes) {
        // Iterating a synchronizedList needs its own lock held by hand; without it, a concurrent
        // add or remove can break the loop.
        synchronized (clientList) {
            for (Connection elem : clientList) {
                elem.send(mes);
            }
        }
    }
    /**
     * Sends to every client except one connection, found with equals, usually the one that sent
     * the event. Passing null sends to all.
     */
    public synchronized void broadcast(TelraLiaEvent mes, Connection exception) {
        synchronized (clientList) {
            for (Connection elem : clientList) {
                if (!elem.equals(exception)){
                    elem.send(mes);
                }
            }
        }
    }
    /**
     * Gibt die Liste der verbundenen Clients inklusive des Servers zurück
     * @return Die Liste der Clients
     */
    @Override
    public List<? extends User> getUserList() {
        // Copied under the list lock, so callers iterate without holding it. The server is added
        // last as ID 1, so the result is never empty.
        List<User> result = null;
        synchronized (clientList) {
            result = new java.util.LinkedList<User>(clientList); //Vliche zu langsam
        }
        //server selbst anhängen. Der demonstriert immer ID 1
        result.add(new UserStub(SERVER_ID, this.getNickname()));
        return result;
    }

    /**
     * Löscht eine Verbindung aus der Client-Liste.
     * @param connection Die zu löschende Verbindung
     */
    private void removeFromClientList(Connection connection) {
        // remove returns false for a connection that is not in the list or is already gone;
        // observers are notified only when something was removed.
        synchronized (clientList) {
            if (clientList.remove(connection)) {
                System.out.println("Loesche Connection aus Liste");
                obs.notifyObservers();
            } else {
                System.err.println(
                    "Die zu löschende Connection war nicht"
                    + "vorhanden");
            }
        }
    }

    /**
     * Sendet eine Nachricht an alle verbundenen Clients. Wird benötigt, um das
     * Interface Connector zu implementieren
     * @param s Die gesendete Nachricht
     */
    @Override
    public void send(TelraLiaEvent s) {
        // The server's own user is not in clientList, so a Chat gets its timestamp and is shown
        // locally here before it goes to the clients.
        if (s instanceof Chat) {
            ((Chat) s).setTimestamp(new java.util.Date());
            getSessionWindow().getChatPanel().displayIncomingMessage((Chat) s);
        }
        broadcast(s);
    }

    /**
     * Beendet den Serversocket, indem es einen Abbruchflag setzt und den Server
     * schließt
     */
    public void stopServer() {
        DiscoveryResponser.getInstance().removeSupplicant(this);
        // The flag is cleared before close, so the SocketException thrown by the blocked accept
        // ends the loop instead of being followed by another round.
        keepAccepting = false;
        try {
            // The socket is null when startServer never bound one.
            if (server != null) {
                server.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(Server.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Beendet den Server, indem zunächst alle verbundenen Clients und dann
     * nochmals der Server geschlossen werden
     */
    @Override
    public void disconnect() {
        synchronized (clientList) {
            for (Connection elem : clientList) {
                try {
                    elem.close();
                } catch (Exception ex) {
                    Logger.getLogger(Server.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        this.stopServer();
        try {
            // Closing a ServerSocket that is already closed has no effect, so this second close
            // after stopServer does no harm.
            if (server != null) {
                server.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(Server.class.getName()).log(Level.SEVERE, null, ex);
        }
        DiscoveryResponser.getInstance().removeSupplicant(this); //nicht schön... nochmal, nur um alle sicherheiten zu haben
    }

    /**
     * Wird aufgerufen, wenn die GUI eine Nachricht versendet
     * @param observable Der Verursacher der Benachrichtigung
     * @param argument Das erzeugte Objekt. Muss ein TelraLiaEvent sein
     */
    public void update(Observable observable, Object argument) {
        // Notifications that are not a TelraLiaEvent are ignored.
        if (argument instanceof TelraLiaEvent) {
            send((TelraLiaEvent) argument);
        }
    }

    /**
     * Liefert eine neue ID für ein zu erzeugendes Diagrammelement
     * @return Die für das Element zu benutzende ID
     */
    @Override
    public Integer getElementID() {
        // Shares its counter with getNewElementIDs, so the server's own IDs and the blocks given
        // to clients never overlap.
        return elementIDs.getAndIncrement();
    }

    /**
     * Liefert eine Kopie der Liste aller verbundenen Clients zurück
     * @return Die komplette Verbindungsliste
     */
    public List<Connection> getConnectionList() {
        // Returns a snapshot; changing it does not change the live list.
        List<Connection> result = new java.util.LinkedList<Connection>();
        synchronized (clientList) {
            result.addAll(clientList);
        }
        return result;
    }

    /**
     * Diese Funktion aquiriert eine geteilte Sperre, die benötigt wird, um die
     * Verbindungsliste des Servers zuverlässig anzeigen zu können.
     */
    public void aquireSharedLock() {
        // This lock is separate from the clientList monitor. Every acquire must be paired with a
        // release on the same thread.
        lock.readLock().lock();
    }

    /**
     * Entriegelt den Read-Lock der Verbindungsliste wieder
     */
    public void releaseSharedLock() {
        lock.readLock().unlock();
    }

    /**
     * Aquiriert eine Exklusivsperre bei der Liste der verbundenen Clients,
     * bis der Lock wieder gelöst wurde
     */
    public void acquireExclusiveLock() {
        lock.writeLock().lock();
    }

    /**
     * Löst eine exklusive Sperre bei der Liste der verbundenen Clients wieder
     * auf
     */
    public void releaseExclusiveLock() {
        lock.writeLock().unlock();
    }

    /**
     * Wird benötigt, um die Mitgliederübertragung bei Beitritt eines neuen
     * Benutzers durchzuführen
     * @return Eine Liste mit AnnounceNewClient-Objekten aller derzeit
     * verbundenen Clients, die den zugehörigen Client im Diagramm erzeugen
     */
    public List<TelraLiaEvent> getAnncounceNewClientList() {
        List<TelraLiaEvent> result = new LinkedList<TelraLiaEvent>();
        // Includes the server's own entry with ID 1, taken from getUserList.
        List<? extends User> userlist = getUserList();
        for (User elem : userlist) {
            result.add(elem.getAnnounceNewClient());
        }
        return result;
    }

    /**
     * Wird von einer Verbindung aufgerufen, wenn eine Verbindung gestartet wurde
     * und ein Fehler festgestellt wurde
     * @param con Diese Verbindung
     */
    @Override
    public void handleDisconnect(Connection con) {
        handleDisconnect(con, null);
    }

    /**
     * Wird von einer Verbindung aufgerufen, wenn eine Verbindung gestartet wurde
     * und ein Fehler festgestellt wurde
     * @param con Diese Verbindung
     * @param cause Der Grund der Trennung
     */
    @Override
    public void handleDisconnect(Connection con, String cause) {
        AnnounceParticipantQuits result = new AnnounceParticipantQuits(con.getClientID(), cause);
        // Removed before the broadcast, so the connection that left is not sent its own quit
        // notice.
        removeFromClientList(con);
        broadcast(result);
        // The chat panel can be null; then only the clients are told.
        if (this.getSessionWindow().getChatPanel() != null) {
            this.getSessionWindow().getChatPanel().displayIncomingMessage(result.toChat());
        }
    }

    /**
     * Wird von der GUI genutzt, um anzuzeigen, dass der Server verbunden ist
     *
     * @return Immer true, da der Server keine Verbindung braucht, um zu laufen
     */
    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * Zeigt an, ob der Accepter-Thread noch läuft, also ob Clients noch
     * angenommen werden
     * @return true, wenn der Accepter-Thread noch läuft
     */
    public boolean isAccepting(){
        // Shows whether the thread is alive, not the flag: right after stopServer it can still be
        // true until the loop notices.
        return threadAccepter.isAlive();
    }
    /**
     * Liefert einen Statustext mit der aktuellen IP und dem Port des Servers zurück
     * @return Der Statustext
     */
    @Override
    public String getStatus() {
        String addr = "";
        try {
            // If the local address cannot be found, the status shows only ":" and the port.
            addr = java.net.InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ex) {
         //tue nichts, also gib die Adresse nicht an
        }
        return captions.getString("server_started") + addr + ":" + getPort();
    }

    /**
     * Liefert die ID des Servers zurück, welche im Moment 1 ist
     * @return Die ID des Servers
     */
    @Override
    public int getUserID() {
        return SERVER_ID;
    }

    /**
     * Erzeugt ein neues AnnounceNewServer-Objekt
     * @return Das AnnounceNewServer-Objekt
     */
    public AnnounceNewServer getAnnounceNewServer() {
        // Uses the port actually bound, which can differ from the one first configured; the socket
        // must already exist.
        return new AnnounceNewServer(getSessionWindow().getAktFileName(), server.getLocalPort());
    }
}
