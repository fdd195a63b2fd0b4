package de.telralia.networking;

import de.telralia.networking.xmlcommunication.AnnounceNewClient;

/**
 * Dieses Interface beschreibt ein neutrales Benutzer-Objekt, entweder einen
 * tatsächlichen Benutzer oder den des Servers, welcher mit der ID 1 beschrieben wird.
 */
public interface User {
    
    /**
     * Liefert die ID des Benutzers
     * @return diese ID
     */
    public int getClientID();
    
    /**
     * liefert den Namen des Benutzers zurück
     * @return der Benutzername
     */
    public String getName();
    
    /**
     * Diese Methode ist wegen der ClientUserList da, um die Dummy-AnnounceNewClients
     * verwalten zu können, sie wird aber möglicherweise nicht benötigt.
     * @return die Adresse.
     */
    public java.net.InetAddress getIpAddress();
    
    /**
     * Liefert ein AnnounceNewClient-Objekt, welches den Benutzer neu anlegt
     * @return das Objekt
     */
    public AnnounceNewClient getAnnounceNewClient();
}
