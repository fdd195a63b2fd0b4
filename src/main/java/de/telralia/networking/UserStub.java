package de.telralia.networking;

import de.telralia.networking.xmlcommunication.AnnounceNewClient;

/**
 * Dieses Objekt wird benötigt, um einen Benutzer im Diagramm korrekt darzustellen.
 * Das Objekt wird genutzt, wenn die aktuelle Mitgliederliste benötigt wird, damit
 * das Objekt entweder direkt als Datenquelle für eine Tabelle genutzt, oder in ein
 * neues AnnounceNewClient-Objekt gepackt werden kann
 */
public class UserStub implements User {

    /**
     * The server's own entry uses ID 1; clients get 2 and higher.
     */
    private int clientID;
    private String username;

    /**
     * Konstruktor des Objekts
     * @param clientID Die ID des Benutzers
     * @param name Der Name des Benutzers
     */
    public UserStub(int clientID, String name) {
        this.clientID = clientID;
        this.username = name;
    }

    /**
     * Liefert die vom Benutzer verwendete ID zurück
     * @return Die Benutzer-ID im Diagramm
     */
    public int getClientID() {
        return clientID;
    }

    /**
     * Diese Methode liefert den Benutzernamen zurück
     * @return Der Name
     */
    public String getName() {
        return username;
    }

    /**
     * Liefert einen String zurück, der Benutzername und -ID enthält
     * @return Der String
     */
    @Override
    public String toString() {
        return "User: " + username + " ID:" + clientID;
    }

    /**
     * Liefert im Moment die lokale Adresse des Rechners, auf welchem diese
     * Funktion aufgerufen wird.
     * @return Die lokale IP-Adresse oder null, wenn sie nicht ermittelt werden konnte
     */
    public java.net.InetAddress getIpAddress() {
        java.net.InetAddress ad = null;
        try {
            // This is always the address of the machine running this code, not that of the user
            // described. If lookup fails, the stack trace is printed and null is returned.
            ad = java.net.InetAddress.getLocalHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }

    /**
     * Liefert ein AnnounceNewClient-Objekt mit ID und Name des Benutzers zurück
     * @return Das Objekt
     */
    public AnnounceNewClient getAnnounceNewClient() {
        // Carries only name and ID, the same data used for the member list and for the
        // announcement to new clients.
        return new AnnounceNewClient(getName(), getClientID());
    }
}
