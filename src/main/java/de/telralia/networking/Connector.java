package de.telralia.networking;

import de.telralia.Observable;
import de.telralia.gui.SessionWindow;
import de.telralia.networking.connection.Connection;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;

import java.util.List;
import java.util.Observer;

/**
 * Abstract class for implementing both {@link Server} and {@link Client}.
 */
public abstract class Connector implements Observer {

    /**
     * Default port, used unless setPort is called before connecting.
     */
    public static final int STD_PORT = 62403;

    private int port = STD_PORT;
    /**
     * Connect timeout in milliseconds, passed to Socket.connect by the client.
     */
    private int timeout = 10000;
    private String clientName = "unbekannt";

    /** The {@link SessionWindow} to whose diagramm we are connected. */
    private SessionWindow sessionWindow;

    /**
     * This is the project's own Observable. The java.util Observer interface is used only for this
     * class's update callback.
     */
    protected Observable obs = new Observable();

    /**
     * This Method returns the list of Users relevant to this implementation
     *
     * @return The relevant List of {@link User}s
     */
    public abstract List<? extends User> getUserList();

    /**
     * This Method returns the number of Users relevant to this implementation
     *
     * @return The number of relevant {@link User}s
     */
    public int getUserCount() {
        // The count comes from getUserList, which may build a fresh copy on every call.
        return getUserList().size();
    }

    /**
     * This Method sets the {@link SessionWindow} the informations from the
     * canvas should go to.
     *
     * @param parent : The {@link SessionWindow} holding the informations
     */
    public Connector(SessionWindow parent) {
        sessionWindow = parent;
    }

    /**
     * Returns the {@link SessionWindow} holding the informations
     *
     * @return The {@link SessionWindow} holding the informations
     */
    public SessionWindow getSessionWindow() {
        return sessionWindow;
    }

    /**
     * Returns the port used for the connection
     *
     * @return The port used for the connection
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the timeout used when establishing a connection
     *
     * @return The timeout used when establishing a connection
     */
    public int getTimeout() {
        return timeout;
    }

    public String getNickname() {
        return clientName;
    }

    public void setNickname(String nick) {
        clientName = nick;
    }

    
    /**
     * Takes effect only for connections made after this call.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Sets the timeout used when establishing a connection
     *
     * @param timeout : The timeout used when establishing a connection
     */
    
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * This Method returns the clientID of this User
     *
     * @return The clientID of this User
     */
    public abstract int getUserID();

    /**
     * This Method returns wether or not this is a Server
     *
     * @return true: This connector is the Server, false: This connector is a Client
     */
    public abstract boolean isServer();

    /**
     * This Method sends an event such as an Update, Create or Delete
     *
     * @param s : The {@link TelraLiaEvent} representing the User-Interaction
     */
    public abstract void send(TelraLiaEvent s);

    /** This methods closes and deletes relevant Objects from internal memory */
    public abstract void disconnect();

    /** This method returns true if the connection is still up, false otherwie */
    public abstract boolean isConnected();

    /**
     * This method adds an observer
     *
     * @param o : Observer from observable
     */
    public void addObserver(Observer o) {
        obs.addObserver(o);
    }

    /**
     * This method removes an observer
     *
     * @param o : Observer from observable
     */
    public void deleteObserver(Observer o) {
        obs.deleteObserver(o);
    }

    /* Notifies all observers. */
    public void notifyObservers() {
        obs.notifyObservers();
    }

    /**
     * Handles the loss of the given connection
     *
     * @param con : The {@link Connection} that was lost
     */
    public abstract void handleDisconnect(Connection con);

    /**
     * Handles the loss of the given connection
     *
     * @param con : The {@link Connection} that was lost
     * @param cause : The cause of the disconnect
     */
    public abstract void handleDisconnect(Connection con, String cause);

    /** This Method is for getting a new ID for an Element being created which is shared with all {@link User}s */
    public abstract Integer getElementID();

    /** This Method is for receiving a status information string */
    public abstract String getStatus();

    /** This method prints the userlist into the Terminal */
    public void printUserList() {
        // Writes to standard output only.
        System.out.println("Userliste:");
        List<? extends User> userlist = getUserList();
        for (User elem : userlist) {
            System.out.println(elem.getName());
        }
    }
}
