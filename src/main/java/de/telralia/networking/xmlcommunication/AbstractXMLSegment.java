package de.telralia.networking.xmlcommunication;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndDocument;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**die abstrakte Klasse AbstractXMLSegment bildet die Oberklasse für alle XML-Segmente
 * welche innerhalb des TelraLia-Dialekts versendet werden. Sie stellt sicher, dass alle Subklassen
 * Daten<=>XML konvertieren können und kann als Pool von XML-Helfermethoden dienen
 * 
 */
public abstract class AbstractXMLSegment {
	
	/**Wird implementiert, um XMLEventReader-Ausgaben in Datenelement zu konvertieren.
	 * 
	 * @param xmlIn Ein auf einem XML-Stream montierter XMLEventReader
	 * @return Eine AbstractXMLSegment-Instanz
	 * @throws Exception Irgendein Syntax-Fehler, unbekannter XML-Tag etc.
	 */
	public static AbstractXMLSegment parse(XMLEventReader xmlIn) throws Exception {
		// Static methods cannot be overridden, so each message class declares its own static parse
		// and hides this one; calling this version directly always throws.
		throw new UnsupportedOperationException();
	}
	
	/**wird implementiert um die Datenelemente in XML-Event-Strom umzuwandeln
	 * 
	 * @param xmlIn Ein auf einem XML-Stream montierter XMLEventWriter
	 * @param xmlFactory eine XMLEventFactory zur Erstellung der XML-Events
	 * @throws XMLStreamException..
	 */
	public abstract void write(XMLEventWriter xmlIn, XMLEventFactory xmlFactory) throws XMLStreamException;

	
	//Im folgenden werden Methoden besprochen, welche die direkte Validierungsarbeit des XML-Eventreaders übernehmen
	//Im Grunde sind sie im Pool der abstrakten Klasse verzichtbar, jedoch spart die Auslagerung einige Umstände
	
	
	/**Überprüft, ob der Zustand des Readers auf dem Start-Dokument-Element liegt
	 * 
	 * @param evt das aktuelle Event
	 * @throws Exception Ungleich StartDocument
	 */
	public static void expectStartofDocument(XMLEvent evt) throws Exception {
		// A null event is not an instance of StartDocument either, so null also ends up in this
		// exception, with "null" in the message.
		if (!(evt instanceof StartDocument)) throw new Exception("StartDocument erwartet, " + evt + " erhalten");		
	}
	
	/**Überprüft, ob der Zustand des Readers auf dem End-Dokument-Element liegt
	 * 
	 * @param evt das aktuelle Event
	 * @throws Exception Ungleich EndDocument
	 */
	public static void expectEndofDocument(XMLEvent evt) throws Exception {
		if (!(evt instanceof EndDocument)) throw new Exception("EndDocument erwartet, " + evt + " erhalten");		
	}
	
	/**Überprüft, ob der Zustand des Readers auf dem End-Element liegt.
	 * @param evt das aktuelle Event
	 * @throws Exception Ungleich EndElement
	 */
	public static void expectEndElement(XMLEvent evt) throws Exception {
		// As with the other expect checks, a null event fails here as well.
		if (!(evt instanceof EndElement)) {
			throw new Exception("EndElement erwartet, " + evt + " erhalten");
		}
	}
		
	/**Überprüft, ob der Zustand des Readers auf dem End-Element liegt und den angegebenen Tag trägt
	 * 
	 * @param evt das aktuelle Event
	 * @param name auszulesender Tag zum Vergleich
	 * @throws Exception Ungleich EndElement
	 */
	public static void checkEndElement(XMLEvent evt, String name) throws Exception {
		// The cast assumes evt is already known to be an EndElement; any other event type throws
		// ClassCastException, which is why enterEndElement runs expectEndElement first. Only the
		// local part of the name is compared, so namespace prefixes are ignored.
		String tag = ((EndElement) evt).getName().getLocalPart();
		if (!tag.equals(name)) {
			throw new Exception(name + " erwartet, " + tag + " erhalten");
		}
	}
	
	/**Überprüft, ob der Zustand des Readers auf einem End-Element liegt und den angegebenen Tag
	 * trägt
	 * @param evt das aktuelle Event
	 * @param name auszulesender Tag zum Vergleich
	 * @throws Exception Ungleich EndElement
	 */
	public static void enterEndElement(XMLEvent evt, String name) throws Exception {
		// The order matters: the type check must come before checkEndElement casts the event.
		expectEndElement(evt);
		checkEndElement(evt, name);
	}
	
	/**Überprüft, ob der Zustand des Readers auf dem Start-Element liegt
	 * 
	 * @param evt das aktuelle Event
	 * @throws Exception Ungleich StartElement
	 */
	public static void expectStartElement(XMLEvent evt) throws Exception {
		if (!(evt instanceof StartElement)) {
			throw new Exception("StartElement erwartet, " + evt + " erhalten");
		}
	}		
	
	/**Überprüft, ob der Zustand des Readers auf dem Start-Element liegt und den angegebenen
	 * Tag trägt
	 * 
	 * @param evt das aktuelle Event
	 * @param name auszulesender Tag zum Vergleich
	 * @throws Exception Ungleich StartElement
	 */
	public static void checkStartElement(XMLEvent evt, String name) throws Exception {
		// Same contract as checkEndElement: evt must already be a StartElement, and only the local
		// name is compared.
		String tag = ((StartElement) evt).getName().getLocalPart();
		if (!tag.equals(name)) {
			throw new Exception(name + " erwartet, " + tag + " erhalten");
		}
	}		

	/**Überprüft, ob der Zustand des Readers auf einem Start-Element liegt und den angegebenen
	 * Tag trägt
	 * 
	 * @param evt das aktuelle Event
	 * @param name auszulesender Tag zum Vergleich
	 * @throws Exception Ungleich StartElement
	 */
	public static void enterStartElement(XMLEvent evt, String name) throws Exception {
		// The type check must run before the cast in checkStartElement.
		expectStartElement(evt);
		checkStartElement(evt, name);
	}
	
	/**Extrahiert ein Attribut als Boolean aus einem StartElement und gibt ihn zurück. Hierbei
	 * wird <attribut>=<wert> auf True gesetzt
	 * 
	 * @param evt Ein StartElement oder Subklasse
	 * @param attribute Name des zu prüfenden Attributs
	 * @param wert Wert, auf den true und nicht wert gesetzt werden soll
	 * @return Wert des Attributs <attribut>=<wert> als Boolean
	 * @throws Exception Attribut nicht definiert
	 */
	public static Boolean getBooleanAttribute(XMLEvent evt, String attribute, String wert) throws Exception {		
		try {
			// The comparison is exact and case-sensitive. With wert "yes", an attribute value
			// "yes" gives true, while "Yes" or "no" give false. A missing attribute makes
			// getAttributeByName return null, and the resulting NullPointerException is turned
			// into the checked Exception below.
			return ((StartElement) evt).getAttributeByName(new QName(attribute)).getValue().equals(wert);
		} catch (NullPointerException e) {
			throw new Exception("Element hat kein " + attribute + "-Attribut");
		}		
	}
	
	/**Extrahiert ein Attribut als Ganzzahl aus einem StartElement und gibt ihn zurück
	 * 
	 * @param evt Ein StartElement oder Subklasse
	 * @param attribute Name des zu prüfenden Attributs
	 * @return Wert des Attributs als Ganzzahl
	 * @throws Exception Attribut nicht definiert oder nicht als Zahl parsbar
	 */
	public static Integer getIntegerAttribute(XMLEvent evt, String attribute) throws Exception {
		try {
			// Integer.valueOf accepts an optional sign, so "-5" becomes -5. A missing attribute is
			// reported through the caught NullPointerException.
			return Integer.valueOf(((StartElement) evt).getAttributeByName(new QName(attribute)).getValue());
		} catch (NullPointerException e) {
			throw new Exception("Element hat kein " + attribute + "-Attribut"
					+ " oder der Zahlenwert konnte nicht geparst werden");
		}		
	}
	


	/**Extrahiert ein Attribut als String aus einem StartElement und gibt ihn zurück
	 * 
	 * @param evt Ein StartElement oder Subklasse
	 * @param attribute Name des zu prüfenden Attributs
	 * @return Wert des Attributs als String
	 * @throws Exception Attribut nicht definiert
	 */
	public static String getStringAttribute(XMLEvent evt, String attribute) throws Exception {
		try {
			// Returns the raw attribute value; an empty attribute yields an empty string, not an
			// exception.
			return ((StartElement) evt).getAttributeByName(new QName(attribute)).getValue();
		} catch (NullPointerException e) {
			throw new Exception("Element hat kein " + attribute + "-Attribut");
		}		
	}
	
	


	

}
