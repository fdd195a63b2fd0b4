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
 * Sent to a client to refuse its connection request; cause is optional.
 */
public class ConnectionRefused extends TelraLiaEvent {
	/** Moeglicher Verbindungsfehler */
	public final String cause;
	
	/** Zeitpunkt des Verbindungsbeginns */
	private Date timestamp;	
	
	/** Der Tag des XML-Elements */
	public final static String XMLtag = "connectionrefused";	
	
	/** Vorgefertigte Meldungen für den Benutzer */
	private ResourceBundle captions;
	
	/**Erzeugt eine neue Nachricht, um dem Client die Ablehnung der Verbindungsanfrage mitzuteilen
	 * 
	 * @param cause optional ein Fehler, der die Ablehnung begründet
	 */
	public ConnectionRefused(String cause) {
		this(cause, new Date());
	}
	
	/**Erzeugt eine neue Nachricht, um dem Client die Ablehnung der Verbindungsanfrage mitzuteilen
	 * 
	 * @param cause optional ein Fehler, der die Ablehnung begründet
	 * @param timestamp Zeitpunkt der Entstehung des Events
	 */
	public ConnectionRefused(String cause, Date timestamp) {
		this.timestamp = timestamp;
		this.cause = cause;
		captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
	}
	
	public static ConnectionRefused parse(XMLEventReader xmlIn) throws Exception {
		
		String cause = null;
				
		XMLEvent evt = xmlIn.nextEvent();
		enterStartElement(evt, XMLtag);		
		
		Date timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(getStringAttribute(evt, "timestamp"), new ParsePosition(0));
		// das cause-Attribut ist optional
		try {
			cause = getStringAttribute(evt, "cause");
		}		
		catch (Exception ex) {
			// A missing cause is not an error. It stays null, and write then omits the attribute,
			// so a null cause survives a write/parse round trip.
			cause = null;
		}		
		
		evt = xmlIn.nextEvent();
		enterEndElement(evt, XMLtag);
		
		return new ConnectionRefused(cause, timestamp);
	}


public Chat toChat() {
	// A null cause is concatenated as the text "null".
	String message = captions.getString("message_connection_refused") + "\n" + cause;
	return new Chat("",message, timestamp);
}


	
	@Override
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory) throws XMLStreamException {		
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));		
			xmlOut.add(xmlFactory.createAttribute("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(timestamp)));
			if (cause != null) {
				xmlOut.add(xmlFactory.createAttribute("cause", cause));
			}
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));	
		
	}
	
	@Override
	public String toString() {
		return super.toString() + "Abgelehnter Verbindungswunsch";		
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ConnectionRefused) {
			// Every ConnectionRefused equals every other one; cause and timestamp are ignored.
			return true;
			
		}
		else return false;
	}

}
