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

/** Informationsnachricht vom Server, dass ein Client den Server verlassen hat
 * 
 */
public class AnnounceParticipantQuits extends TelraLiaEvent {

	/** ID des Clients, der den Chat verlassen hat */
	public final Integer clientID;
	
	private Date timestamp;
	
	public final static String XMLtag = "announceparticipantquits";
	
	/** Ein String offen für Clients, der beschreibt, warum der Chat verlassen wurde */
	public final String cause;
	
	/** String für die Interface-Wiedergabe */
	private ResourceBundle captions;

	public AnnounceParticipantQuits(int id) {
		this(id, null);
		
	}
	
	/** Neue Server-Information, dass ein Client den Chat verlassen hat
	 * 
	 * @param id ClientID des Clients, der den Chat verlassen hat
	 * @param argCause optionale Begründung für den Verlust der Verbindung
	 */
	public AnnounceParticipantQuits(int id, String argCause) {
		this(id, argCause, new Date());
		
	}
	
	/**
	 * A null cause is replaced by a fixed default, so cause is never null and write always emits
	 * the cause attribute that parse requires.
	 */
	public AnnounceParticipantQuits(int id, String argCause, Date timestamp) {
		clientID = id;
		captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
		System.err.println(argCause);
		if (argCause != null) {
			cause = argCause;
		}
		else {
			cause = "default connection reset";
		}
		
		this.timestamp = timestamp;
	}
	

	public static AnnounceParticipantQuits parse(XMLEventReader xmlIn) throws Exception {
		
		XMLEvent evt = xmlIn.nextEvent();
		enterStartElement(evt, XMLtag);	
		
		// Same pattern as in write; the two must change together.
		Date timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(getStringAttribute(evt, "timestamp"), new ParsePosition(0));
		// Here cause is mandatory; a missing attribute makes the whole parse fail.
		String cause = getStringAttribute(evt, "cause");
		Integer id = getIntegerAttribute(evt, "id");
				
		
		evt = xmlIn.nextEvent();
		enterEndElement(evt, XMLtag);
		
		return new AnnounceParticipantQuits(id, cause, timestamp);
	}



	public Chat toChat() {
		String message = captions.getString("message_client_quits");
		message = message.replace("{id}", clientID.toString());
		// The {id} and {cause} placeholders in the localized text are replaced literally.
		message = message.replace("{cause}", cause);
		return new Chat("",message, timestamp);
	}


	@Override
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory) throws XMLStreamException {		
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));		
			xmlOut.add(xmlFactory.createAttribute("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(timestamp)));
			xmlOut.add(xmlFactory.createAttribute("cause", cause));
			xmlOut.add(xmlFactory.createAttribute("id", clientID.toString()));			
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));	
		
	}
	
	
	@Override
	public boolean equals(Object o) {
		
		if (o instanceof AnnounceParticipantQuits) {
			AnnounceParticipantQuits obj = (AnnounceParticipantQuits) o;
		
			// Equality depends on clientID and timestamp only, so two messages that differ only in
			// cause compare equal.
			return this.clientID.equals(obj.clientID) && (this.timestamp.equals(obj.timestamp));
		}
		else return false;
	}

}
