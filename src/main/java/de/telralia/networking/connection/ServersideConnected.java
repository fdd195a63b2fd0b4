/*
 * Handles messages from a client whose connection has been granted. Connection's receive thread
 * hands each incoming XMLMessage to processIncomingMessage, which records the payload as the last
 * received event, dispatches it by type and returns this same state, so the connection stays here.
 * Create, edit and delete change the server's diagram while the server's shared lock is held, and
 * are then passed to the server's broadcast together with this connection. Chat messages are
 * timestamped, shown locally and broadcast. Element-ID and lock requests are answered only to this
 * client through Connection.send. Outgoing events use the inherited filter, which lets every event
 * through.
 */
package de.telralia.networking.connection;

import de.telralia.diagram.elements.AbstractElement;
import de.telralia.networking.Server;
import de.telralia.networking.xmlcommunication.AssignElementID;
import de.telralia.networking.xmlcommunication.Chat;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.Delete;
import de.telralia.networking.xmlcommunication.Edit;
import de.telralia.networking.xmlcommunication.LockGranted;
import de.telralia.networking.xmlcommunication.LockRefused;
import de.telralia.networking.xmlcommunication.ReleaseLock;
import de.telralia.networking.xmlcommunication.ReplyLockOwner;
import de.telralia.networking.xmlcommunication.RequestElementID;
import de.telralia.networking.xmlcommunication.RequestLock;
import de.telralia.networking.xmlcommunication.RequestLockOwner;
import de.telralia.networking.xmlcommunication.XMLMessage;

import java.util.Date;

/**
 * Die Verbindung ist angenommen, die Versionen der Paare stimmen überein
 * und alle Abgleiche zwischen Client und Server sind abgeschlossen.
 * 
 * Jetzt werden die eigentlichen Änderungen am Modell
 * einsortiert.
 * 
 */
public class ServersideConnected extends ConnectionState {

    final Server server;

    /**
     * This rejects any connector that does not report itself as a server. The cast to Server below
     * is therefore only reached for a server-side connector. The server reference it stores is
     * used by every handler.
     */
    public ServersideConnected(Connection con) {
        super(con);
        if (!this.con.getConnector().isServer()) {
            throw new UnsupportedOperationException("Dies ist ein Serverseitiger" +
                    " Zustand. Der Connector sollte ein Serverobjekt sein");
        }
        this.server = (Server) this.con.getConnector();
    }
    /**
     * The instanceof chain is checked in order, and the first matching type wins. A payload of any
     * other type is recorded but otherwise ignored.
     */
    @Override
    public ConnectionState processIncomingMessage(XMLMessage mes) {
        // TODO: Weiterreichen der eigentlichen Anwendungs-Daten!
        this.setLastReceivedTelraLiaEvent(mes.getPayload());
        if (mes.getPayload() instanceof Chat) {
            this.handleChat((Chat) mes.getPayload());
            } else if (mes.getPayload() instanceof Create) {
            this.handleCreate((Create) mes.getPayload());
            } else if (mes.getPayload() instanceof Edit) {
            this.handleEdit((Edit) mes.getPayload());
            } else if (mes.getPayload() instanceof Delete) {
            this.handleDelete((Delete) mes.getPayload());
            } else if (mes.getPayload() instanceof RequestElementID) {
            this.handleRequestElementID((RequestElementID) mes.getPayload());
            } else if (mes.getPayload() instanceof RequestLock) {
            this.handleRequestLock((RequestLock) mes.getPayload());
            } else if (mes.getPayload() instanceof ReleaseLock) {
            this.handleReleaseLock((ReleaseLock) mes.getPayload());
            } else if (mes.getPayload() instanceof RequestLockOwner) {
            this.handleRequestLockOwner((RequestLockOwner) mes.getPayload());
        }
        return this;
    }

    @Override
    public String toString () {
        return super.toString() + " Verbunden";
    }

    /**
     * The timestamp is set on the payload object itself before it is displayed and broadcast. Both
     * therefore carry the server's time, whatever the client sent.
     */
    private void handleChat(Chat payload) {
        payload.setTimestamp(new Date());
        // TODO: Server kopiert sich evtl. Daten in diesem Moment, was das Ergebnis verfaelschen könnte
        this.server.getSessionWindow().getChatPanel().displayIncomingMessage(payload);
        this.server.broadcast(payload);
    }

    /**
     * The new element is built from the create message against the current diagram and added
     * before the broadcast. The finally block releases the shared lock even if creating or adding
     * the element throws.
     */
    private void handleCreate(Create create) {
        this.server.aquireSharedLock();
        try {
            AbstractElement neuesElement = this.objlib.getNewDiagramObject(create,
                    this.server.getSessionWindow().getDiagram());
            this.con.getConnector().getSessionWindow().getDiagram().addElement(neuesElement, true);
            this.server.broadcast(create, this.con);
        } finally {
            this.server.releaseSharedLock();
        }
    }

    private void handleDelete(Delete delete) {
        this.server.aquireSharedLock();
        try {
            System.out.println("Loesche Element " + delete.id); 
            this.server.getSessionWindow().getDiagram().removeElement(delete.id);
            this.server.broadcast(delete, this.con);
        } finally {
            this.server.releaseSharedLock();
        }
    }

    /**
     * If no element has edit.id, the method returns early without broadcasting. The finally block
     * still releases the shared lock on that path.
     */
    private void handleEdit(Edit edit) {
        this.server.aquireSharedLock();
        try {
            AbstractElement elem = this.server.getSessionWindow().getDiagram().getElementbyID(edit.id);
            if (elem != null) {
                elem.performChanges(edit, this.server.getSessionWindow().getDiagram());
                } else {
                System.err.println("Konnte kein Element mit der ID: " + edit.id + "finden");
                return;
            }
            this.server.broadcast(edit, this.con);
        } finally {
            this.server.releaseSharedLock();
        }
    }

    /**
     * The end of the range is inclusive. For example, if getNewElementIDs returns 100 and NUM_IDS
     * were 50, end is 100 + 50 - 1 = 149, and the client is assigned IDs 100 through 149.
     */
    private void handleRequestElementID(RequestElementID requestElementID) {
        Integer start = this.server.getNewElementIDs(this.server.NUM_IDS);
        Integer end = start + this.server.NUM_IDS - 1;
        this.con.send(new AssignElementID(start, end));
    }

    /**
     * The lock is requested for this connection's client ID, which was set when the connection was
     * granted.
     */
    private void handleRequestLock(RequestLock requestLock) {
        int elementID = requestLock.getElementID();
        int userID = this.con.getClientID();
        // An element that is gone, for example deleted by another client, is refused.
        AbstractElement elem = this.server.getSessionWindow().getDiagram().getElementbyID(elementID);
        // The && short-circuits, so requestLock is only called on an existing element. A false
        // answer, whether from a missing element or a held lock, produces LockRefused.
        boolean answer = elem != null && elem.requestLock(userID);
        if (answer) {
            this.con.send(new LockGranted(elementID, userID));
            System.out.println("     LockGranted sent");
            } else {
            this.con.send(new LockRefused(elementID, userID));
            System.out.println("     LockRefused sent");
        }
    }

    /**
     * A missing element is ignored and no reply is sent. The release is attempted with this
     * connection's own client ID.
     */
    private void handleReleaseLock(ReleaseLock releaseLock) {
        AbstractElement elem = this.server.getSessionWindow().getDiagram().getElementbyID(releaseLock.getElementID());
        if (elem != null) {
            elem.releaseLock(this.con.getClientID());
        }
    }

    /**
     * A reply is sent for every request, even when the element does not exist.
     */
    private void handleRequestLockOwner(RequestLockOwner requestLockOwner) {
        System.out.println("ServersideConnected.handleRequestLockOwner started");
        int elementID = requestLockOwner.getElementID();
        AbstractElement elem = this.server.getSessionWindow().getDiagram().getElementbyID(elementID);
        // An element that is gone has no owner (0).
        int owner = elem != null ? elem.getLockOwner() : 0;
        this.con.send(new ReplyLockOwner(elementID, owner));
        System.out.println("ServersideConnected.handleRequestLockOwner Reply sent");
    }
}
