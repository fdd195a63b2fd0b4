package de.telralia.networking.connection;

import de.telralia.ObjectLibrary;
import de.telralia.networking.xmlcommunication.Chat;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;
import de.telralia.networking.xmlcommunication.XMLMessage;

/**
 * Ein Zustand für einen Client oder Server.
 * Die Klasse definiert Methoden, die auf bestimmte Nachrichten reagieren.
 * 
 * Der Zustand ist dafür verantwortlich, ob bestimmte Nachrichten versendet werden dürfen.
 */
public abstract class ConnectionState {

    Connection con;
    public final ObjectLibrary objlib = ObjectLibrary.getInstance();
    private TelraLiaEvent lastTelraLia = new Chat("Null", "Null");

    public ConnectionState(Connection client) {
        con = client;
    }

    /**
     * Sendet ein Event über die Verbindung, sofern es den Filter passiert.
     * passesFilter() bestimmt, was geschickt wird.
     * @param evt Das Event, das gesendet werden soll.
     */
    public final void processOutgoingEvent(TelraLiaEvent evt) {
        if (this.passesFilter(evt)) {
            con.sendUnfiltered(evt);
        }
    }

    /**
     * Abgeleitete Zustände können diese Methode überschreiben,
     * um zu bestimmen welche Nachrichten von {@link #processOutgoingEvent} wirklich versendet werden.
     * @param evt
     * @return true, wenn evt gesendet werden soll.
     */
    protected boolean passesFilter(TelraLiaEvent evt) {
        return true;
    }

    /**
     * Verarbeitet eine eingehende Nachricht und gibt den neuen Zustand zurück.
     * @param mes
     * @return neuer Zustand
     */
    public abstract ConnectionState processIncomingMessage(XMLMessage mes);

    public TelraLiaEvent getLastReceivedTelraLiaEvent() {
        //falls noch auf den letzten Payload zugegriffen werden soll
        
        synchronized (this) {
            return lastTelraLia;
        }
    }
    protected void setLastReceivedTelraLiaEvent(TelraLiaEvent event) {
        synchronized (this) {
            lastTelraLia = event;
        }
    }

    @Override
    public String toString() {
        return "Verbindungszustand:";
    }
}
