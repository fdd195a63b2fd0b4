package de.telralia.networking.connection;

import de.telralia.networking.Client;
import de.telralia.networking.xmlcommunication.ConnectionGranted;
import de.telralia.networking.xmlcommunication.ConnectionRefused;
import de.telralia.networking.xmlcommunication.XMLMessage;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dieser Zustand wird verwendet, solange ein Clientobjekt noch nicht vom
 * Server angenommen wurde. Erfolgreich ist die Verbindung, wenn der
 * Server sie akzeptiert und die Client-ID überträgt.
 * Das bedeutet, dass der Zustand nur interessant ist, wenn ein Client sich mit
 * dem Server verbinden will. Von da ab wird der ClientsideConnected-Zustand
 * gesetzt.
 */
public class ClientsideDisconnected extends ConnectionState {

    /**
     * Das mit diesem Zustand verbundene Clientobjekt
     */
    Client client;
    /**
     * Resourcebundle mit den Texten für die GUI in der eingestellten Lokalisation
     */
    private ResourceBundle captions = ResourceBundle.getBundle("L10N/Messages",
            Locale.getDefault());

    /**
     * Konstruktor des Objekts, der die Connection weitergibt und das Clientobjekt
     * der Verbindung speichert
     * @param con Die Verbindung, der dieser Zustand angehört
     */
    public ClientsideDisconnected(Connection con) {
        super(con);
        // Only a client connector is allowed; the cast below relies on this check.
        if (con.getConnector().isServer()) {
            throw new UnsupportedOperationException("Dies ist ein Clientseitiger Zustand. Der Connector sollte ein Clientobjekt sein");
        }
        client = (Client) con.getConnector();
    }

    /**
     * Diese Methode wertet die Nachricht der Connection aus und führt entsprechende
     * Aktionen aus. Momentan erwartet man nur ConnectionGranted (und natürlich
     * ConnectionRefused), so dass es bei anderen Payloads zunächst bei der
     * Zustandsbehaltung bleibt.
     * @param mes Die Nachricht
     * @return Der neue Zustand
     */
    @Override
    public ConnectionState processIncomingMessage(XMLMessage mes) {

        // Only ConnectionGranted leads to the next state. Any other payload, Chat included, is
        // dropped while the client is not connected.
        if (mes.getPayload() instanceof ConnectionGranted) {
            handleConnectionGranted((ConnectionGranted) mes.getPayload());
            // Built after the client ID has been set, so the new state works with the assigned ID.
            return new ClientsideConnected(con);

        } else if (mes.getPayload() instanceof ConnectionRefused) {
            // The state stays the same, but the connection is closed inside the handler.
            handleConnectionRefused((ConnectionRefused) mes.getPayload());
        }
        return this;
    }

    /**
     * Meldet diesen Zustand zur Anzeige in der Synchronisationsleiste weiter
     * @return Zeichenkette, welche in der Synchronisationsleiste stehen soll
     */
    @Override
    public String toString() {
        return super.toString() + " nicht verbunden";
    }

    /**
     * Wird von einer eingehenden Nachricht aufgerufen, die besagt, dass ein
     * Client akzeptiert wird. Dann wird ein Meldungstext an
     * die GUI geschickt und die ID des Clients gesetzt.
     * @param connectionGranted Das akzeptierende Nachrichtenobjekt.
     */
    private void handleConnectionGranted(ConnectionGranted connectionGranted) {
        // The chat panel can be null; then the grant is applied without a message.
        if (con.getConnector().getSessionWindow().getChatPanel() != null) {
            con.getConnector().getSessionWindow().getChatPanel().displayIncomingMessage(connectionGranted.toChat());
        }
        // Stored before the switch to ClientsideConnected.
        con.setClientID(connectionGranted.clientID);
    }

    /**
     * Wird von einer eingehenden Nachricht aufgerufen, die angibt, dass der
     * Server diese Verbindung nicht bestätigen möchte. Das Chat-Objekt wird
     * an die GUI weitergeleitet, und dann die Verbindung geschlossen.<br>
     * derzeit wird nur Nachricht an GUI gesendet und connection geschlossen
     * @param connectionRefused Das ablehnende Nachrichtenobjekt
     */
    private void handleConnectionRefused(ConnectionRefused connectionRefused) {
        if (con.getConnector().getSessionWindow().getChatPanel() != null) {
            con.getConnector().getSessionWindow().getChatPanel().displayIncomingMessage(
                connectionRefused.toChat());
        }

        try {
            // A refusal is always reported with the localized "wrong_product_version" text,
            // whatever the server's reason.
            con.close(captions.getString("wrong_product_version"));
        } catch (Exception ex) {
            // Errors while closing are only logged; the state is still returned unchanged.
            Logger.getLogger(ClientsideDisconnected.class.getName()).log(Level.SEVERE, null,
                ex);
        }
    }
}
