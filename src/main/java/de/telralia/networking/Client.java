package de.telralia.networking;

import de.telralia.gui.SessionWindow;
import de.telralia.networking.connection.Connection;
import de.telralia.networking.xmlcommunication.Delete;
import de.telralia.networking.xmlcommunication.RequestElementID;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.ResourceBundle;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

/**
 * Networking client that has to connect to {@link Server} in order to have a
 * shared workspace.
 *
 * It handles Connection establishment and the sending of data.
 *
 */
public class Client extends Connector {

    /** The {@link Socket} used for sending data to other clients. */
    private Socket clientSocket;

    /** A list of the connected users. */
    private List<User> userListe;

    /** The {@link Connection} used by this Client. */
    private Connection con;

    /**
     * IDs supplied for new elements. getElementID takes from this queue and blocks while it is
     * empty.
     */
    public final LinkedBlockingQueue<Integer> freeElementIDs = new LinkedBlockingQueue<Integer>();

    private ResourceBundle captions;

    protected final int MIN_AVAILABLE_IDS = 5;

    /**
     * Constructor; uses Connector-Constructor and creates a Socket and a new
     * User list.
     *
     * @param window : The {@link SessionWindow} to connect to.
     */
    public Client(SessionWindow window) {
        super(window);
        captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
        clientSocket = new Socket();
        userListe = Collections.synchronizedList(new LinkedList<User>());
    }

    /**
     * This Method connects this Client with the provided {@link Server}.
     *
     * @param hostname : The IP-Address or Hostname of the {@link Server}
     * @return The Connection used for this {@link Client}.
     * @throws IOException If the connection can not be established.
     * @throws XMLStreamException If there was an error in the XML communication
     * used for this networking session.
     */
    public Connection connect(String hostname) throws IOException, XMLStreamException, Exception {
        // The socket is created once in the constructor, so a Client can connect only once.
        // connect throws on failure or after the timeout.
        clientSocket.connect(new InetSocketAddress(hostname, getPort()), getTimeout());
        if (clientSocket.isConnected()) {
            con = new Connection(clientSocket, this);
            return con;
        } else {
            throw new Exception("Verbindung fehlgeschlagen: Socket not connected");
        }
    }

    /**
     * This Method connects this Client with the provided {@link Server}.
     *
     * @param addr : The InetSocketAddress of the {@link Server}
     * @return The Connection used for this {@link Client}.
     * @throws IOException If the connection can not be established.
     * @throws XMLStreamException If there was an error in the XML communication
     * used for this networking session.
     */
    public Connection connect(InetSocketAddress addr) throws IOException, XMLStreamException, Exception {
        clientSocket.connect(addr, getTimeout());
        if (clientSocket.isConnected()) {
            con = new Connection(clientSocket, this);
            return con;
        } else {
            throw new Exception("Verbindung fehlgeschlagen: Socket not connected");
        }
    }

    /**
     * Returns this CLient's {@link Connection}.
     *
     * @return This CLient's {@link Connection}.
     */
    public Connection getConnection() {
        return con;
    }

    @Override
    public List<? extends User> getUserList() {
        List<User> result = null;
        // Copying must hold the list's own lock, as synchronizedList requires for iteration.
        // Callers get a snapshot they can iterate without locking.
        synchronized (userListe) {
            result = new LinkedList<User>(userListe);
        }
        return result;
    }

    /**
     * This method adds the user to the list of Users and notifies the
     * observers.
     *
     * @param user : The new {@link User} that shall be added
     */
    public void putInUserList(User user) {
        userListe.add(user);
        obs.notifyObservers();
    }

    /**
     * Removes the User with the specified clientID from the list of Users
     * and notifies the observers.
     *
     * @param clientID : The clientID of the User that shall be removed
     */
    public void removeFromUserList(int clientID) {
        // The iterator is used under the list lock. Only the first user with this ID is removed.
        synchronized (userListe) {
            Iterator<User> i = userListe.listIterator();
            while (i.hasNext()) {
                if (i.next().getClientID() == clientID) {
                    i.remove();
                    break;
                }
            }
        }
        printUserList();
        obs.notifyObservers();
    }

    /**
     * This Method sends the provided s over this Client's {@link Connection}.
     *
     * @param s : {@link TelraLiaEvent} that represents the User-Interaction to
     * send.
     */
    @Override
    public void send(TelraLiaEvent s) {
        // Requires a successful connect, because the connection is null before that.
        getConnection().send(s);
    }

    /**
     * Closes this Client's {@link Connection}.
     */
    @Override
    public void disconnect() {
        try {
            getConnection().close();
        } catch (Exception ex) {
            Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Method from the Observer interface. Sends the information from the
     * observed canvas to the Server.
     *
     * @param o : The Object which is being observed by this class
     * @param data : The information which is sent to the server
     */
    public void update(Observable o, Object data) {
        if (data instanceof Delete) {
            System.out.println("Delete kommt");
        }

        if (data instanceof TelraLiaEvent) {
            send((TelraLiaEvent) data);
        }
    }

    @Override
    public Integer getElementID() {
        Integer result = null;

        // A refill is requested while fewer than 5 IDs remain, before taking one. If the queue is
        // empty, take blocks until an ID arrives; on interrupt, null is returned.
        if (freeElementIDs.size() < MIN_AVAILABLE_IDS) {
            send(new RequestElementID());
        }

        try {
            result = freeElementIDs.take();
        } catch (InterruptedException ex) {
            Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }

    @Override
    public boolean isServer() {
        return false;
    }

    @Override
    public void handleDisconnect(Connection con) {
        handleDisconnect(con, null);
    }

    @Override
    public void handleDisconnect(Connection con, String cause) {
        getSessionWindow().getStatusBar().setMessage(captions.getString("connection_aborted"));
        userListe.clear();
        obs.notifyObservers();
        // When offline, numbering continues after the highest existing ID: highest 41 gives 42.
        // Observers see the empty user list before they are removed.
        getSessionWindow().getDiagram().setOfflineElementIDs(getSessionWindow().getDiagram().getHighestElementID() + 1);
        obs.deleteObservers();
    }

    @Override
    public boolean isConnected() {
        // Also false before any connect attempt.
        return con != null && !(con.isClosed());
    }

    @Override
    public int getUserID() {
        return getConnection().getClientID();
    }

    @Override
    public String getStatus() {
        if (con == null || con.isClosed()) {
            return captions.getString("connection_aborted");
        }
        // Format: prefix, host address, then lag, backlog, dropped percentage and early dropped
        // percentage in brackets.
        return captions.getString("connected_to") + con.getIpAddress().getHostAddress() + "; [" + con.getLag() + ", " + con.getBacklog() +"; " + con.getDroppedPercentage() + ", " + con.getEarlyDroppedPercentage() + "]";
    }
}
