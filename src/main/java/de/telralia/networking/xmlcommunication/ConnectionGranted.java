package de.telralia.networking.xmlcommunication;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Sent to a client to accept its connection request and give it its client ID.
 */
public class ConnectionGranted extends TelraLiaEvent { 
	
	/** Zeitpunkt des Verbindungsbeginns */
	private Date timestamp;	
	
	/** Der Tag des XML-Elements */
	public final static String XMLtag = "connectiongranted";
	
	/** Dem Client neu erteilte ID */
	public final Integer clientID;
	
	/** Vorgefertigte Meldungen für den Benutzer */
	private ResourceBundle captions;
	
	/**Erzeugt eine neue Nachricht, um dem Client die Annahme der Verbindungsanfrage mitzuteilen
	 * 
	 * @param clientID Die verteilte ClientID, unter welcher der Client ab sofort erreichbar ist
	 */
	public ConnectionGranted(int clientID) {
		this(clientID, new Date());
	}
	
	/**Erzeugt eine neue Nachricht, um dem Client die Annahme der Verbindungsanfrage mitzuteilen
	 * 
	 * @param clientID Die verteilte ClientID, unter welcher der Client ab sofort erreichbar ist
	 * @param timestamp Zeitpunkt der Entstehung des Events
	 */
	public ConnectionGranted(int clientID, Date timestamp) {
		this.clientID = clientID;		
		this.timestamp = timestamp;
		captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
	}
	
	public static ConnectionGranted parse(XMLEventReader xmlIn) throws Exception {
		
		XMLEvent evt = xmlIn.nextEvent();
		enterStartElement(evt, XMLtag);		
		
		Date timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(getStringAttribute(evt, "timestamp"), new ParsePosition(0));
		// Auto-unboxing is safe here because getIntegerAttribute throws instead of returning null.
		int id = getIntegerAttribute(evt, "id");
		
		
		// The element carries attributes only and must close immediately.
		evt = xmlIn.nextEvent();
		enterEndElement(evt, XMLtag);
		
		return new ConnectionGranted(id, timestamp);
	}

public Chat toChat() {
	String message = captions.getString("message_connection_granted");
	// Only the {id} placeholder is replaced; the text comes from the bundle loaded in the
	// constructor.
	message = message.replace("{id}", clientID.toString());
	return new Chat("",message, timestamp);
}


	
	@Override
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory) throws XMLStreamException {		
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
			xmlOut.add(xmlFactory.createAttribute("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(timestamp)));
			xmlOut.add(xmlFactory.createAttribute("id", this.clientID.toString()));
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
		
	}
	
	@Override
	public String toString() {
		return super.toString() + "Akzeptierte Verbindungswunsch von. Erteilte ID: " + clientID;		
	}
		
	@Override
	public boolean equals(Object o) {
		if (o instanceof ConnectionGranted) {
			// Only clientID is compared; the timestamp is ignored.
			return this.clientID.equals(((ConnectionGranted) o).clientID);
		}
		else return false;
	}

}
