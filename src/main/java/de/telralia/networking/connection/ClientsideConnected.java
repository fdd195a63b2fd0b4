package de.telralia.networking.connection;

import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.ElementLock;
import de.telralia.diagram.elements.SlaveLock;
import de.telralia.networking.Client;
import de.telralia.networking.UserStub;
import de.telralia.networking.xmlcommunication.AnnounceNewClient;
import de.telralia.networking.xmlcommunication.AnnounceParticipantQuits;
import de.telralia.networking.xmlcommunication.AssignElementID;
import de.telralia.networking.xmlcommunication.Chat;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.Delete;
import de.telralia.networking.xmlcommunication.Edit;
import de.telralia.networking.xmlcommunication.LockGranted;
import de.telralia.networking.xmlcommunication.LockRefused;
import de.telralia.networking.xmlcommunication.ReplyLockOwner;
import de.telralia.networking.xmlcommunication.XMLMessage;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dieser Zustand wird am Client gesetzt, sobald dieser mit dem Server
 * verbunden ist. Eingehende Nachrichten werden als Arbeitsaufträge
 * behandelt und an das zugehörige Clientobjekt bzw. das Diagramm
 * weitergereicht, um Diagrammelemente zu erzeugen bzw. zu bearbeiten.
 */
public class ClientsideConnected extends ConnectionState{

    /**
     * Client-Objekt, welches die Funktionen dieses Clients verwaltet
     */
    final Client client;
    /**
     * Resource-Bundle, das die in der GUI angezeigten Texte verwaltet
     */
    private ResourceBundle captions = ResourceBundle.getBundle("L10N/Messages",
		Locale.getDefault());
    /**
     * Locks der per Delete entfernten Elemente, damit eine Lock-Antwort, die nach dem Delete
     * eintrifft, den wartenden SlaveLock noch erreicht
     */
    private final Map<Integer, ElementLock> deletedLocks = new ConcurrentHashMap<Integer, ElementLock>();

    /**
     * Konstruktor, der die abstrakte Connection und den zugehörigen Client speichert
     * @param con Die Verbindung, in die ein neuer Zustand besteht
     */
    public ClientsideConnected(Connection con){
        super(con);
        // Only a client connector is allowed; the cast below relies on this check.
        if (this.con.getConnector().isServer()){
            throw new UnsupportedOperationException("Dies ist ein Clientseitiger Zustand. Der Connector sollte ein Clientobjekt sein");
        }
        client = (Client) this.con.getConnector();
    }

    /**
     * Nimmt die eingehende XMLMessage entgegen und parst diese nach möglichen
     * Payloads, die dieser Client bekommen sollte. Mögliche Nachrichten sind:<br>
     * <ul>
     * <li>Chat, wenn ein Nachrichtentext empfangen wurde. Der Text wird einfach
     * an die GUI fortgepflanzt.
     * <li>AnnounceNewClient. Legt einen neuen Benutzer in der Mitgliederliste an
     * und meldet diesen der GUI.
     * <li>AnnounceParticipantQuits. Entfernt einen Benutzer aus der Liste.
     * <li>Create. Ruft die Objekt-Manager-Methode auf, um ein neues Diagrammelement
     * anzulegen.
     * <li>Edit. Ein Element soll bearbeitet werden. Es wird die Element-Methode
     * aufgerufen, um dem Element die geänderten Attribute zuzuweisen.
     * <li>Delete. Ein Element wird entfernt.
     * <li>AssignElementID. Neue Element-IDs für diesen Client.
     * </ul>
     * <p>
     * und natürlich die zugehörigen Nachrichten der Lock-Verwaltung (LockGranted,
     * LockRefused, ReplyLockOwner).
     * @param mes Die empfangene Nachricht
     * @return Der neue Verbindungszustand, im Moment ist das immer
     * ClientsideConnected
     */
    @Override
    public ConnectionState processIncomingMessage(XMLMessage mes) {
        // Stored before the dispatch, so it is set even for payload types that are not handled
        // below.
        setLastReceivedTelraLiaEvent(mes.getPayload());

        // The first matching type wins. Unknown payloads are ignored, and the state never changes
        // here.
        if (mes.getPayload() instanceof Chat) {
            handleChat((Chat) mes.getPayload());
        } else if (mes.getPayload() instanceof AnnounceNewClient) {
            handleAnnounceNewClient((AnnounceNewClient) mes.getPayload());
        } else if (mes.getPayload() instanceof AnnounceParticipantQuits) {
            handleAnnounceParticipantQuits((AnnounceParticipantQuits) mes.getPayload());
        } else if (mes.getPayload() instanceof Create) {
            handleCreate((Create) mes.getPayload());
        } else if (mes.getPayload() instanceof Edit) {
            handleEdit((Edit) mes.getPayload());
        } else if (mes.getPayload() instanceof Delete) {
            handleDelete((Delete) mes.getPayload());
        } else if (mes.getPayload() instanceof AssignElementID) {
            handleAssignElementID((AssignElementID) mes.getPayload());
        } else if (mes.getPayload() instanceof LockGranted) {
            handleLockGranted((LockGranted) mes.getPayload());
        } else if (mes.getPayload() instanceof LockRefused) {
            handleLockRefused((LockRefused) mes.getPayload());
        } else if (mes.getPayload() instanceof ReplyLockOwner) {
            handleReplyLockOwner((ReplyLockOwner) mes.getPayload());
        }
        return this;
    }

    /**
     * Liefert einen Statusstring zurück
     * @return Der Statusstring
     */
    @Override
    public String toString() {
        return super.toString() + " Verbunden";
    }

    /**
     * Wird vom Server nach einer neuen Client-Verbindung geschickt.
     * Es wird ein neuer Client angelegt und der Liste der Clients des lokalen
     * Objekts hinzugefügt. Außerdem wird der GUI-Chat damit aktualisiert.
     * @param payload Die Anschlussnachricht mit den Daten des neuen
     * Clients
     */
    private void handleAnnounceNewClient(AnnounceNewClient payload) {
        UserStub user = new UserStub(payload.clientID, payload.name);
        client.putInUserList(user);
        // The chat panel can be null; then only the user list is updated.
        if (con.getConnector().getSessionWindow().getChatPanel() != null) {
            con.getConnector().getSessionWindow().getChatPanel().displayIncomingMessage(payload.toChat());
        }
    }

    /**
     * Diese Funktion entfernt einen Client, dessen ID übertragen wurde, wenn
     * sich dieser abgemeldet hat. Des Weiteren wird ein Eintrag im GUI-Chat
     * erzeugt, der den Benutzer abmeldet
     * @param announce Die Abmeldenachricht
     */
    private void handleAnnounceParticipantQuits(AnnounceParticipantQuits announce) {
        // Removal is by ID alone; the name in the message is not used.
        client.removeFromUserList(announce.clientID);
        if (con.getConnector().getSessionWindow().getChatPanel() != null) {
            con.getConnector().getSessionWindow().getChatPanel().displayIncomingMessage(announce.toChat());
        }
    }

    /**
     * Nimmt einen Bereich von Element-IDs entgegen, die dieser Client benutzen darf.
     * Die IDs werden dann in die BlockingQueue von Integer eingetragen.
     * @param assignElementID Das Objekt, welches alle von diesem Client benutzbaren IDs enthält
     */
    private void handleAssignElementID(AssignElementID assignElementID) {
        // The range is inclusive. Example: firstID 11, lastID 20 queues 10 IDs. If firstID is
        // greater than lastID, nothing is queued. A failed put is printed, and the loop goes on
        // with the next ID.
        Integer first = assignElementID.firstID;
        while(first <= assignElementID.lastID){
            try {
                client.freeElementIDs.put(first);
            } catch (Exception e) {
                e.printStackTrace();
            }
            first++;
            }
    }

    /**
     * Wird von einer eingehenden Nachricht aufgerufen, die anzeigt, dass eine
     * Nachricht im Chatfenster angezeigt werden muss.
     * @param payload Die gesendete Nachricht
     */
    private void handleChat(Chat payload) {
        // The chat text is shown as received; no timestamp is set on this side. Without a chat
        // panel the message is dropped, as the other handlers do.
        if (con.getConnector().getSessionWindow().getChatPanel() != null) {
            con.getConnector().getSessionWindow().getChatPanel().displayIncomingMessage(payload);
        }
    }

    /**
     * Wird von einer eingehenden Nachricht aufgerufen, die anzeigt, dass ein
     * neues Diagrammelement erzeugt werden muss. Mit getNewDiagramObject wird
     * jenachdem, um welches Element es sich handelt, ein neues Objekt erzeugt
     * und dem Diagramm angehängt
     * @param create Der Auftrag
     */
    private void handleCreate(Create create) {
        //mache hier Erzeugung
        AbstractElement neuesElement = objlib.getNewDiagramObject(create, client.getSessionWindow().getDiagram());
        // The element is built against the client's diagram and then added to the diagram of the
        // connector's session window.
        con.getConnector().getSessionWindow().getDiagram().addElement(neuesElement, true);
    }

    /**
     * Wird von einer eingehenden Nachricht aufgerufen, welches ein Delete-Auftrag
     * ist. Die entsprechende Methode im Diagramm wird aufgerufen, um das Element
     * aus der Elementliste zu löschen.
     * @param delete Das mit einem Delete-Auftrag gefüllte Auftragsobjekt
     */
    private void handleDelete(Delete delete) {
        //mache hier lösch-gedöns
        AbstractElement deleted = client.getSessionWindow().getDiagram().getElementbyID(delete.id);
        if (deleted != null) {
            deletedLocks.put(delete.id, deleted.getLock());
        }
        client.getSessionWindow().getDiagram().removeElement(delete.id);
    }

    /**
     * Diese Methode wird durch eine eingehende Nachricht aufgerufen, wenn ein
     * Element im Diagramm bearbeitet werden muss. Dazu wird das Element nach
     * der im Auftrag enthaltenen ID gesucht. Wenn das Element
     * gefunden wurde, ruft man dessen performChanges-Methode auf, um dem Element
     * die neuen Attribute zuzuweisen.
     * @param edit Das Edit-Auftragsobjekt
     */
    private void handleEdit(Edit edit) {
        //mache hier edit-gedöns
        // hole das Element aus dem Diagramm
        AbstractElement elem = client.getSessionWindow().getDiagram().getElementbyID(edit.id);
        
        // An Edit for an ID that is not in the diagram, for example after a Delete, is logged and
        // dropped.
        if (elem == null) {
            System.err.println("Client: Konnte kein Element mit der ID: " + edit.id + "finden");
            return;
        }
        // sage diesem Element, es soll sich seine Änderungen holen
            elem.performChanges(edit, client.getSessionWindow().getDiagram());
    }

    /**
     * Diese Methode wird aufgerufen, wenn eine LockGranted-Nachricht eintriff.
     * Dann muss die Lock-Verwaltung dieses Clients die Nachocht an den SlaveLock,
     * der auf eine Lock-Anforderung wartet, weiterleiten, damit dieser nun
     * arbeiten darf.
     * @param lockGranted Die eingehende Nachricht
     */
    private void handleLockGranted(LockGranted lockGranted) {
        System.out.println("ClientsideConnected.handleLockGranted started");
        int elementID = lockGranted.getElementID();
        // hole die elementlock des Elements für elementID
        ElementLock lock = getLock(elementID);
        // On the client only a SlaveLock is expected. Any other lock throws Error, which is not an
        // Exception, so catch(Exception) blocks do not stop it.
        if (lock instanceof SlaveLock) {
            SlaveLock sLock = (SlaveLock) lock;
            // true tells the waiting requester that the lock was granted and it may go on.
            sLock.handleResponse(true);
            System.out.println("ClientsideConnected.handleLockGranted -> sLock.handleResponse ");

        } else {
            throw new Error("Das sollte nicht passieren");
        }
    }
    /**
     * Diese Methode wird aufgerufen, wenn eine LockRefused-Nachricht eintrifft.
     * Dann muss die Lock-Verwaltung dieses Clients die Nachocht an den SlaveLock,
     * der auf eine Lock-Anforderung wartet, weiterleiten, damit dieser nun
     * weiß, das die Anforderung leider erfolglos war.
     * @param lockRefused Die eingehende Nachricht
     */
    private void handleLockRefused(LockRefused lockRefused) {
        System.out.println("ClientsideConnected.handleLockRefused started");
        int elementID = lockRefused.getElementID();
        // hole die elementlock des Elements für elementID
        ElementLock lock = getLock(elementID);
        if (lock instanceof SlaveLock) {
            SlaveLock sLock = (SlaveLock) lock;
            // false tells the waiting requester that its request failed.
            sLock.handleResponse(false);
            System.out.println("ClientsideConnected.handleLockRefused -> sLock.handleResponse ");

        } else {
            throw new Error("Das sollte nicht passieren");
        }

    }

    /**
     * Leitet die Antwort auf eine Anfrage nach dem Lock-Besitzer an den
     * SlaveLock des betroffenen Elements weiter.
     * @param replyLockOwner Die eingehende Nachricht
     */
    private void handleReplyLockOwner(ReplyLockOwner replyLockOwner) {
        System.out.println("ClientsideConnected.handleReplyLockOwner started");

        // As with the lock replies, the element must exist locally, or have been removed by a
        // Delete, and hold a SlaveLock.
        ElementLock lock = getLock(replyLockOwner.getElementID());
        if (lock instanceof SlaveLock) {
            SlaveLock sLock = (SlaveLock) lock;
            sLock.handleGetOwnerResponse(replyLockOwner.getOwner());
            System.out.println("ClientsideConnected.handleReplyLockOwner put reply in Q");

        } else {
            throw new Error("Das sollte nicht passieren");
        }

    }

    /**
     * Liefert den Lock des Elements mit der ID, auch wenn ein Delete das Element schon aus dem
     * Diagramm entfernt hat.
     * @param elementID Die ID des Elements
     * @return Der Lock oder null, wenn das Element hier nie bekannt war
     */
    private ElementLock getLock(int elementID) {
        AbstractElement elem = client.getSessionWindow().getDiagram().getElementbyID(elementID);
        return elem != null ? elem.getLock() : deletedLocks.get(elementID);
    }
}
