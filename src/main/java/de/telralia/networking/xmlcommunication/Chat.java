package de.telralia.networking.xmlcommunication;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/** Datenklasse die eine Nachricht an alle Chat-Teilnehmer repräsentiert
 * 
 * 
 */

public class Chat extends TelraLiaEvent {
	
	/**Der Inhalt der Chat-Nachricht */
	private final String message;
	
	/** Urheber der Nachricht */
	private final String from;
	
	/**Zeitstempel der Nachricht */
	private Date timestamp;
	
	/** Der XML-Element-Tag der Nachricht */
	public final static String XMLtag = "chat";
	
	/**Erzeugt eine neue Chat-Nachricht
	 * 
	 * @param from Absender
	 * @param message Inhalt der Nachricht
	 * @param timestamp Zeitpunkt der erzeugung der Nachricht
	 */
	public Chat(String from, String message, Date timestamp) {		
		this.from = from;
		this.message = message;
		this.timestamp = timestamp;
	}
	
	/**Erzeugt eine neue Chat-Nachricht
	 * 
	 * @param from Absender
	 * @param message Inhalt der Nachricht
	 */
	public Chat(String from, String message) {
		// Unlike the other message types, this defaults to the epoch (new Date(0)) rather than the
		// current time.
		this(from, message, new Date(0));
	}
	
	/**Gibt den Inhalt zurück, der in der Nachricht geschickt wurde
	 * 
	 * @return Inhalt der Nachricht
	 */
	public String getMessage() {
		return message;		
	}
	
	/**Gibt den Nutzernamen des Bezeichners des Nachrichtenurhebers zurück
	 * 
	 * @return Bezeichner des Nachrichtenurhebers
	 */
	public String getSender() {
		return this.from;
	}
	
	/**Gibt den Zeitpunkt der Nachricht zurück
	 * 
	 * @return Zeitstempel der Nachricht
	 */
	public Date getTimestamp() {
		return this.timestamp;
	}
	
	
	/**Setzt den Zeitstempel
	 * 
	 * @param timestamp Neuer Zeitstempel
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	

	/**Parst eine Chat-Nachricht aus einem XMLEventReader
	 * 
	 * @param xmlIn auf dem XML-Eingabestream montierter Eventreader
	 * @return die Chat-Instanz
	 * @throws Exception Syntaktischer Fehler, ungültiges XML-Format, EndOfFile
	 */
	public static Chat parse(XMLEventReader xmlIn) throws Exception {
			
			XMLEvent evt = xmlIn.nextEvent();
			enterStartElement(evt, XMLtag);		
			
			Date timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(getStringAttribute(evt, "timestamp"), new ParsePosition(0));
			String from = getStringAttribute(evt, "from");		
			
			// getElementText reads the text content and also consumes the closing chat tag, so no
			// separate end-element check follows. A child element inside chat makes it throw.
			String text = xmlIn.getElementText();
			
			return new Chat(from, text, timestamp);
		}

	/**Erzeugt einen XML-Strängen der relevanten Daten */
	public void write(XMLEventWriter xmlOut, XMLEventFactory xmlFactory) throws XMLStreamException {		
		xmlOut.add(xmlFactory.createStartElement("", null, XMLtag));
			// The pattern must match the one in parse.
			xmlOut.add(xmlFactory.createAttribute("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(timestamp)));
			xmlOut.add(xmlFactory.createAttribute("from", this.from));
			// The message is written as character content, not as an attribute, which is why parse
			// reads it with getElementText.
			xmlOut.add(xmlFactory.createCharacters(message));
		xmlOut.add(xmlFactory.createEndElement("", null, XMLtag));	
		
	}
	
	/** Erzeugt eine verständliche Zusammenfassung der Daten */
	public String toString() {
		return "[" + this.from + "@" + this.timestamp + "]: " + this.message + "\n";
	}
	
	/**Vergleicht, ob zwei Chat-Nachrichten identisch sind <br/> ACHTUNG:
	 * Vergleicht nur Inhalt und Absender, NICHT den Zeitstempel */
	public boolean equals(Object that) {
		if (that instanceof Chat) {
			// from and message of this instance must be non-null, otherwise this throws
			// NullPointerException.
			return this.from.equals(((Chat) that).from) && this.message.equals(((Chat) that).message);			
		}
		else return false;
	}
}
