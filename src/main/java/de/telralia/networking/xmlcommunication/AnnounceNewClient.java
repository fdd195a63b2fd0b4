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

/**Die Klasse AnnounceNewClient repräsentiert die Information, dass ein gerade angemeldeter
 * Client nun am Chat teilnimmt
 * 
 * 
 */
public class AnnounceNewClient extends TelraLiaEvent {
	/** Bezeichnung mit der sich der neue Client am Server angemeldet hat */
	public final String name;
	/** Vergebene ClientID des Chats */
	public final Integer clientID;
	/** Zeitpunkt der Nachricht */
	private Date timestamp;
	/** Der Start-Tag */
	public final static String XMLtag = "announcenewclient";
	
	/** Die Verwendeten Strings zur Nachricht an den Benutzer */
	private ResourceBundle captions;

	/**Erzeugt eine neue Nachricht, welche den Chat-Teilnehmern anzeigt, dass ein neuer
	 * Client am Chat teilnimmt
	 * 
	 * @param name Benutzername des neuen Clients
	 * @param clientID Vergebene ID, unter welcher der neue Client ab sofort erreichbar ist
	 * @param timestamp Zeitpunkt der Erzeugung der Nachricht
	 */
	public AnnounceNewClient(String name, Integer clientID, Date timestamp) {
		this.name = name;
		this.clientID = clientID;		
		this.timestamp = timestamp;
		// The bundle is looked up with the default locale at construction time, so a parsed
		// instance uses the receiver's locale, not the sender's.
		captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
	}
	
	/**Erzeugt eine neue Nachricht, welche den Chat-Teilnehmern anzeigt, dass ein neuer
	 * Client am Chat teilnimmt
	 * 
	 * @param name Benutzername des neuen Clients
	 * @param clientID Vergebene ID, unter welcher der neue Client ab sofort erreichbar ist	
	 */
	public AnnounceNewClient(String name, Integer clientID) {
		this(name, clientID, new Date());
	}
	
	/**Extrahiert die Nachricht aus einem XML-Stream
	 * 
	 * @param xmlIn XML-Eventreader auf Stream
	 * @return Instanz der relevanten XML-Daten
	 * @throws Exception Syntaktischer Fehler, ungültiges XML-Format
	 * */
	public static AnnounceNewClient parse(XMLEventReader xmlIn) throws Exception {
		
		XMLEvent evt = xmlIn.nextEvent();
		enterStartElement(evt, XMLtag);		
		
		// With a ParsePosition, SimpleDateFormat.parse returns null instead of throwing when the
		// text does not match the pattern. Z expects a numeric offset such as +0100.
		Date timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(getStringAttribute(evt, "timestamp"), new ParsePosition(0));
		String parsedName = getStringAttribute(evt, "name");
		Integer parsedClientID = getIntegerAttribute(evt, "id");
				
		// All attributes must be read from the start event before this call, because evt is
		// reassigned to the next event.
		evt = xmlIn.nextEvent();
		// The element must be empty; any text or child between the start and end tag fails this
		// check.
		enterEndElement(evt, XMLtag);
		
		return new AnnounceNewClient(parsedName, parsedClientID, timestamp);
	}

	 
	public Chat toChat() {		
		String message = captions.getString("message_announce_new_client");
		// The {id} and {name} placeholders are replaced literally, every occurrence. For example,
		// id 7 turns "{id}" into "7".
		message = message.replace("{id}", clientID.toString());
		message = message.replace("{name}", name);
		return new Chat("",message, timestamp);
	}
	
	
	@Override
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory) throws XMLStreamException {		
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
			// Attributes must follow the start element directly, before any other event is added.
			// The date pattern must stay identical to the one in parse.
			xmlOut.add(xmlFactory.createAttribute("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(timestamp)));
			xmlOut.add(xmlFactory.createAttribute("name", name));
			xmlOut.add(xmlFactory.createAttribute("id", clientID.toString()));			
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));
		
	}
	
	@Override
	public String toString() {
		return "Ankuendigung eines neuen Clients namens: " 
				+ name + "mit der ID: " + clientID;
	}



}
