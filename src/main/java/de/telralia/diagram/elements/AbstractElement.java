package de.telralia.diagram.elements;

import de.telralia.Observable;
import de.telralia.diagram.Diagram;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.Delete;
import de.telralia.networking.xmlcommunication.Edit;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Observer;

/**
 * Die AbstractElement-Klasse dient als Basisklasse fuer alle Elemente innerhalb
 * des Diagramms. Sowohl Kanten als auch Knoten erben von dieser Klasse.
 * 
 */

public abstract class AbstractElement {

	/**
	 * This stays null until setLock is called. requestLock, releaseLock, isLocked and getLockOwner
	 * need it set first.
	 */
	private ElementLock lock;

	/**
	 * Farben der Elemente.
	 * 
	 * Die einzelnen Werte sind: foreground, background
	 */
	protected Color foregroundColor;

	protected Color backgroundColor;

	protected boolean lastEventMandatory;

	/**
	 * Die ID des Elements
	 */
	protected int id = 0;

	/**
	 * Enthaelt den Text des Elements
	 */
	protected String inputText;

	protected Font textFont;

	/**
	 * Observable-Objekt
	 */
	protected final Observable obs = new Observable();

	public AbstractElement() {
		foregroundColor = Color.BLACK;
		// An alpha of 0.75 makes the fill partly see-through, so elements underneath still show.
		backgroundColor = new Color(1.0f, 0.98f, 0.91f, 0.75f);
		textFont = new Font("Verdana", Font.PLAIN, 12);
		lastEventMandatory = false;
		inputText = null;
	}

	/**
	 * Abstrakte Methoden, die von den echten Diagramm-Objekten implementiert
	 * werden muessen
	 */

	/**
	 * Prueft, ob das Objekt ein bestimmten Punkt (x,y) enthaelt.
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public abstract boolean contains(int x, int y);

	/**
	 * Gibt die Farbe zurueck, in der das Objekt gezeichnet wird
	 */
	public Color getForegroundColor() {
		return this.foregroundColor;
	}

	/**
	 * Dient als Setter zum Setzen der Darstellungsfarben
	 * 
	 * @param foregroundColor
	 */
	public void setForegroundColor(Color foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	/**
	 * Gibt die Hintergrundfarbe des Objekts
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Dient als Setter zum Setzen der Darstellungsfarben
	 * 
	 * @param backgroundColor
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Zeichnet das Objekt.
	 * 
	 * @param g
	 */
	public abstract void paint(Graphics2D g, Diagram d);

	/**
	 * Gibt die ID des Elements zurück.
	 * 
	 * @return Id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Setzt id des Elements. Standard ist 0
	 * 
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Setzt den Text des Elements.
	 * 
	 * @param inputText
	 */
	public void setInputText(String inputText) {
		this.inputText = inputText;
	}

	public String getInputText() {
		return inputText;
	}

	/**
	 * Fuegt ein Observer-Objekt zum Observable hinzu
	 * 
	 * @param o
	 */
	public void addObserver(Observer o) {
		obs.addObserver(o);
	}

	/**
	 * Entfernt ein Observer-Objekt wieder vom Observable
	 * 
	 * @param o
	 */
	public void deleteObserver(Observer o) {
		obs.deleteObserver(o);
	}

	/**
	 * Wird vom AbstractElement automatisch benutzt um die Observer zu benaschichtigen.
	 * Darf nur in Ausnahmefaellen manuell benutzt werden
	 * 
	 * @param event
	 */
	public void notifyObservers(TelraLiaEvent event) {
		obs.notifyObservers(event);
	}

	/**
	 * Gibt elementspezifische Informationen als Create-Event zurueck
	 */
	public abstract Create getCreateEvent();

	/**
	 * Gibt elementspezifische Informationen als Edit-Event zurueck.
	 * Der Parameter gibt an, ob ein Event zwingend auch gesendet werden muss.
	 */
	public abstract Edit getEditEvent(boolean mandatory);

	public void handleMovingChanges(boolean after) {
		// Only the first call with after=true that follows a false call sends a mandatory edit.
		// Example: calls with false, false, true, true send the mandatory flags false, false,
		// true, false.
		if (!lastEventMandatory && after) {
			notifyObservers(getEditEvent(true));
		} else {
			notifyObservers(getEditEvent(false));
		}
		// The last flag is remembered so the next call can tell whether the mandatory edit was
		// already sent.
		lastEventMandatory = after;
	}

	/**
	 * Gibt ein Delete-Event fuer das Element zurueck
	 */
	public Delete getDeleteEvent() {
		return new Delete(this.getId());
	}

	/**
	 * Gibt den Mittelpunkt des Objektes zurueck
	 * 
	 * @return Mittelpunkt
	 */
	public abstract Point getCenter();

	/**
	 * Fuehrt anhand eines Edit-Events die empfangenen Aenderungen durch
	 * 
	 * @param edit
	 */
	public abstract void performChanges(Edit edit, Diagram parent);

	/**
	 * Anfrage einer Lock fuer das Element von userID
	 * 
	 * @param userID
	 *            Nutzer-ID des Anfragenden
	 * @return eine Lock bekommen?
	 */
	public boolean requestLock(int userID) {
		return lock.requestLock(userID);
	}

	/**
	 * Gibt die Lock des Elements fuer userID frei
	 * 
	 * @param userID Nutzer-ID des Freigebers
	 */
	public void releaseLock(int userID) {
		lock.releaseLock(userID);
	}

	/**
	 * Sperre auf das Element?
	 * 
	 * @return true = Properties veraendert sich nicht, false = Properties
	 *         kann sich veraendern.
	 */
	public boolean isLocked() {
		return lock.isLocked();
	}

	/**
	 * Gibt die ID des Lock-Besitzers zurueck
	 * 
	 * @return Besitzer des Locks
	 */
	public int getLockOwner() {
		return lock.getOwner();
	}

	public ElementLock getLock() {
		return lock;
	}

	public void setLock(ElementLock lock) {
		this.lock = lock;
	}

	public Font getTextFont() {
		return textFont;
	}

	public void setTextFont(Font textFont) {
		this.textFont = textFont;
	}

}
