/*
 * Serves as the initial server-side state of each connection; Connection's constructor installs it
 * before its threads start. Its filter blocks events sent through the filtered path, so only
 * messages sent with sendUnfiltered reach the client during the handshake. A RequestConnection is
 * either accepted or refused. On acceptance the server assigns an ID and nickname, sends
 * ConnectionGranted, replays the session, announces the client to the others and returns a
 * ServersideConnected state. On refusal it sends ConnectionRefused and closes the connection. Any
 * other payload is only recorded.
 */
package de.telralia.networking.connection;

import de.telralia.networking.Server;
import de.telralia.networking.xmlcommunication.AnnounceNewClient;
import de.telralia.networking.xmlcommunication.ConnectionGranted;
import de.telralia.networking.xmlcommunication.ConnectionRefused;
import de.telralia.networking.xmlcommunication.RequestConnection;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;
import de.telralia.networking.xmlcommunication.XMLMessage;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Die Verbindung ist nicht aufgebaut und solange sie es nicht ist,
 * bleibt sie in diesem Zustand.
 *
 * In dem Zustand wird auf eine {@link RequestConnection} gewartet. Wird die Verbindung
 * angenommen, wird eine Instanz von {@link ServersideConnected} erzeugt,
 * die für die Kommunikation mit diesem Client verantwortlich ist.
 *
 *
 */
public class ServersideDisconnected extends ConnectionState {

    Server server;
    /**
     * Handles the internationalisation of the dialog.
     */
    private ResourceBundle captions = ResourceBundle.getBundle(
            "L10N/Messages", Locale.getDefault());

    public ServersideDisconnected(Connection con) {
        super(con);
        if (!con.getConnector().isServer()) {
            throw new UnsupportedOperationException("Dies ist ein Serverseitiger" +
                    " Zustand. Der Connector sollte ein Serverobjekt sein");
        }
            server = (Server) con.getConnector();
    }

    /**
     * This returns false for every event, so any event passed to Connection.send(TelraLiaEvent) on
     * this connection is dropped until the state changes.
     */
    @Override
    protected boolean passesFilter(TelraLiaEvent evt) {
        return false;
    }

    @Override
    public ConnectionState processIncomingMessage(XMLMessage mes) {
        if (mes.getPayload() instanceof RequestConnection) {
            return handleRequestConnection((RequestConnection) mes.getPayload());
        }
        this.setLastReceivedTelraLiaEvent(mes.getPayload());
        return this;
    }

    @Override
    public String toString () {
        return super.toString() + " nicht verbunden";
    }

    private ConnectionState handleRequestConnection(RequestConnection requestConnection) {
        ConnectionState result = this;
        System.out.println(con.getVersionCounterpart());
        System.out.println(1);
        //TODO: ServerServerclientId managen!
        if (server.isAutoaccepting() && (con.getVersionCounterpart() == 1)) {  //TODO: isAutoaccepting Nachfrage an den Benutzer
            int clientID = server.getNewClientID();
            String name = requestConnection.getName();
            con.setNickname(name);
            con.setClientID(clientID);
            this.con.sendUnfiltered(new ConnectionGranted(clientID));
            // The exclusive lock is held while the session is replayed and the announcement is
            // broadcast. If anything throws, result stays this, so the connection remains in this
            // state even though ConnectionGranted was already queued.
            try {
                server.acquireExclusiveLock();
                this.synchronizeWithClient();
                server.broadcast(new AnnounceNewClient(con.getNickname(), clientID), this.con);
                if (con.getConnector().getSessionWindow().getChatPanel()!= null) {
                    con.getConnector().getSessionWindow().getChatPanel().displayIncomingMessage(
                            requestConnection.toChat());
                }
                result = new ServersideConnected(this.con);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                server.releaseExclusiveLock();
            }
            } else {
            // ConnectionRefused is queued before close adds its end marker to the same queue. The
            // send thread therefore writes the refusal before it finishes the stream.
            this.con.sendUnfiltered(new ConnectionRefused(captions.getString("wrong_product_version")));
            try {
                this.con.close(this.captions.getString("wrong_product_version"));
            } catch (Exception ex) {
                Logger.getLogger(ServersideDisconnected.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return result;
    }

    /**
     * Synchronizes the new Client with the current Server-state.
     */
    private void synchronizeWithClient() {
        // The diagram's current state is extended with the announcements of clients already known
        // to the server. Each event is sent unfiltered, bypassing this state's block-all filter.
        System.out.println("Syncing...");
        List<TelraLiaEvent> sessionState = this.server.getSessionWindow().getDiagram().getCurrentState();
        sessionState.addAll(this.server.getAnncounceNewClientList());
        for (TelraLiaEvent elem : sessionState) {
            this.con.sendUnfiltered(elem);
        }
    }
}
