package de.telralia;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.ActivityNode;
import de.telralia.diagram.elements.CommentEdge;
import de.telralia.diagram.elements.CommentNode;
import de.telralia.diagram.elements.DecisionNode;
import de.telralia.diagram.elements.FinalNode;
import de.telralia.diagram.elements.FlowEdge;
import de.telralia.diagram.elements.HBarNode;
import de.telralia.diagram.elements.InitialNode;
import de.telralia.diagram.elements.ObjectNode;
import de.telralia.diagram.elements.VBarNode;
import de.telralia.networking.discovery.AnnounceNewServer;
import de.telralia.networking.discovery.DiscoveryEvent;
import de.telralia.networking.discovery.Initiate;
import de.telralia.networking.xmlcommunication.AnnounceNewClient;
import de.telralia.networking.xmlcommunication.AnnounceParticipantQuits;
import de.telralia.networking.xmlcommunication.AssignElementID;
import de.telralia.networking.xmlcommunication.Chat;
import de.telralia.networking.xmlcommunication.ConnectionGranted;
import de.telralia.networking.xmlcommunication.ConnectionRefused;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.Delete;
import de.telralia.networking.xmlcommunication.Edit;
import de.telralia.networking.xmlcommunication.LockGranted;
import de.telralia.networking.xmlcommunication.LockRefused;
import de.telralia.networking.xmlcommunication.ReleaseLock;
import de.telralia.networking.xmlcommunication.ReplyLockOwner;
import de.telralia.networking.xmlcommunication.RequestConnection;
import de.telralia.networking.xmlcommunication.RequestElementID;
import de.telralia.networking.xmlcommunication.RequestLock;
import de.telralia.networking.xmlcommunication.RequestLockOwner;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;
import de.telralia.networking.xmlcommunication.XMLWaypoint;

import java.util.HashMap;

import javax.xml.stream.XMLEventReader;

/**
 * Diese Library kann neue Objekte erzeugen, ohne dass dabei Typ oder genaue
 * Parameter des Objekts bekannt sind. Die neuen Objekte werden zuerst mittels
 * (XML)Parsing erzeugt, dann werden kompatible Parameter aus der Parserklasse
 * ausgelesen, wenn vorhanden. Neue Objekte, die zu den Basisklassen der Library
 * kompatibel sein müssen und werden so erzeugt, dass sie eine neue Instanz
 * zurückgeben.
 * 
 */
public class ObjectLibrary {

    /**
     * HashMap die einen Typ-String auf ein Objekt der Klasse
     * AbstractElementFactory abbildet. Dient als eigene Library zum Erzeugen
     * einer neuen Instanz von AbstractElement.
     */
    private HashMap<String, AbstractElementFactory> objects = new HashMap<String, AbstractElementFactory>();

    /**
     * HashMap die einen Typ-String auf ein Objekt der Klasse
     * TelraLiaEventFactory abbildet. Dient zum parsen eines TelraLiaEvent-Objekts aus
     * dem XML.
     */
    private HashMap<String, TelraLiaEventFactory> shunds = new HashMap<String, TelraLiaEventFactory>();

    /**
     * HashMap die einen Typ-String auf ein Objekt der Klasse
     * DiscoveryEventFactory abbildet. Dient zum Parsen eine DiscoveryEvent-
     * Objekts aus dem XML.
     */
    private HashMap<String, DiscoveryEventFactory> discoveries = new HashMap<String, DiscoveryEventFactory>();

    /**
     * Instanz des Singletons ObjectLibrary. Es darf in der Anwendung nur ein
     * Objekt dieser Klasse existieren.
     */
    private static ObjectLibrary instance = null;

    /**
     * Gibt die einzige Instanz des Singletons ObjectLibrary zurück.
     * 
     * @return einzige Instanz der ObjectLibrary
     */
    public static synchronized ObjectLibrary getInstance() {
	// getInstance is synchronized, so only one thread can run this check at a time and at most one
	// library is ever built. The maps are filled inside the constructor, before the instance is
	// published.
	if (instance == null) {
	    instance = new ObjectLibrary();
	}
	return instance;
    }

    /**
     * Privater Konstruktor, da nur eine Instanz dieser Klasse erzeugt werden
     * darf. Befüllt alle Maps der Library.
     */
    private ObjectLibrary() {
	// The three maps are filled only here and never changed afterwards, so lookups through the
	// instance need no further locking. The fill methods do not depend on one another, so their
	// order does not matter.
	fillObjectsMap();
	fillShundsMap();
	fillDiscoveriesMap();
    }

    /**
     * Befüllt die Map mit Einträgen. Jeder Objekttyp wird auf eine Instanz der
     * Klasse AbstractElementFactory abgebildet, in der die Methode create
     * implementiert ist. Ihr wird das erzeugende XML-Objekt und das Diagramm
     * übergeben.
     */
    private void fillObjectsMap() {
	objects.put("ActivityNode", new AbstractElementFactory() {
	    @Override
	    public AbstractElement create(Create c, Diagram d) {
		// Node factories dereference c.koordinaten, so it must be non-null for every node type.
		// Edges are the only types that never read it.
		ActivityNode result = new ActivityNode(c.koordinaten.x,
			c.koordinaten.y, c.koordinaten.w, c.koordinaten.h);
		result.setId(c.id);
		// The text is applied only when present. Otherwise the element keeps whatever text its
		// constructor gives it.
		if (c.text != null) {
		    result.setInputText(c.text.text);
		}
		return result;
	    }
	});

	objects.put("CommentEdge", new AbstractElementFactory() {
	    @Override
	    public AbstractElement create(Create c, Diagram d) {
		CommentEdge result = new CommentEdge();
		result.setId(c.id);
		// Edges require c.endpoints to be non-null. Both endpoint elements are resolved through
		// the given diagram. This means the start and end elements must already be in the diagram
		// when the edge is created. Coordinates are not read for edges.
		result.setStartElement(d.getElementbyID(c.endpoints.start));
		result.setEndElement(d.getElementbyID(c.endpoints.end));
		if (c.text != null) {
		    result.setInputText(c.text.text);
		}
		// A null waypoint list means a straight edge. Otherwise the waypoints are added in list
		// order, and that order is the order of the bends.
		if (c.waypoints != null) {
		    for (XMLWaypoint elem : c.waypoints) {
			result.addWaypoint(elem.toPoint());
		    }
		}
		return result;
	    }
	});

	objects.put("CommentNode", new AbstractElementFactory() {
	    @Override
	    public AbstractElement create(Create c, Diagram d) {
		CommentNode result = new CommentNode(c.koordinaten.x,
			c.koordinaten.y, c.koordinaten.w, c.koordinaten.h);
		result.setId(c.id);
		if (c.text != null) {
		    result.setInputText(c.text.text);
		}
		return result;
	    }
	});

	objects.put("DecisionNode", new AbstractElementFactory() {
	    @Override
	    public AbstractElement create(Create c, Diagram d) {
		DecisionNode result = new DecisionNode(c.koordinaten.x,
			c.koordinaten.y, c.koordinaten.w, c.koordinaten.h);
		result.setId(c.id);
		if (c.text != null) {
		    result.setInputText(c.text.text);
		}
		return result;
	    }
	});

	objects.put("FinalNode", new AbstractElementFactory() {
	    @Override
	    public AbstractElement create(Create c, Diagram d) {
		// FinalNode is built from position only. Any w and h in the event are ignored.
		FinalNode result = new FinalNode(c.koordinaten.x,
			c.koordinaten.y);
		result.setId(c.id);
		if (c.text != null) {
		    result.setInputText(c.text.text);
		}
		return result;
	    }
	});

	objects.put("FlowEdge", new AbstractElementFactory() {
	    @Override
	    public AbstractElement create(Create c, Diagram d) {
		FlowEdge result = new FlowEdge();
		result.setId(c.id);
		// Same endpoint rule as CommentEdge. Both ends are looked up in the diagram, so they must
		// be created before the edge.
		result.setStartElement(d.getElementbyID(c.endpoints.start));
		result.setEndElement(d.getElementbyID(c.endpoints.end));
		if (c.text != null) {
		    result.setInputText(c.text.text);
		}
		if (c.waypoints != null) {
		    for (XMLWaypoint elem : c.waypoints) {
			result.addWaypoint(elem.toPoint());
		    }
		}
		return result;
	    }
	});

	objects.put("HBarNode", new AbstractElementFactory() {
	    @Override
	    public AbstractElement create(Create c, Diagram d) {
		// HBarNode takes only the width. Any h in the event is ignored.
		HBarNode result = new HBarNode(c.koordinaten.x,
			c.koordinaten.y, c.koordinaten.w);
		result.setId(c.id);
		if (c.text != null) {
		    result.setInputText(c.text.text);
		}
		return result;
	    }
	});

	objects.put("InitialNode", new AbstractElementFactory() {
	    @Override
	    public AbstractElement create(Create c, Diagram d) {
		// InitialNode is also built from position only, so w and h are ignored.
		InitialNode result = new InitialNode(c.koordinaten.x,
			c.koordinaten.y);
		result.setId(c.id);
		if (c.text != null) {
		    result.setInputText(c.text.text);
		}
		return result;
	    }
	});

	objects.put("ObjectNode", new AbstractElementFactory() {
	    @Override
	    public AbstractElement create(Create c, Diagram d) {
		ObjectNode result = new ObjectNode(c.koordinaten.x,
			c.koordinaten.y, c.koordinaten.w, c.koordinaten.h);
		result.setId(c.id);
		if (c.text != null) {
		    result.setInputText(c.text.text);
		}
		return result;
	    }
	});

	objects.put("VBarNode", new AbstractElementFactory() {
	    @Override
	    public AbstractElement create(Create c, Diagram d) {
		// VBarNode takes only the height. Any w in the event is ignored.
		VBarNode result = new VBarNode(c.koordinaten.x,
			c.koordinaten.y, c.koordinaten.h);
		result.setId(c.id);
		if (c.text != null) {
		    result.setInputText(c.text.text);
		}
		return result;
	    }
	});
    }

    /**
     * Fügt alle Einträge der TelraLiaEvent Map hinzu. Jedem String wird ein Objekt
     * der Klasse TelraLiaEventFactory zugeordnet, in dessen parse
     * Methode eine
     * TelraLiaEvent-Instanz zurückgegeben wird.
     */
    private void fillShundsMap() {

	shunds.put("announcenewclient", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return AnnounceNewClient.parse(xmlIn);
	    }
	});

	shunds.put("announceparticipantquits", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return AnnounceParticipantQuits.parse(xmlIn);
	    }
	});

	shunds.put("assignelementid", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return AssignElementID.parse(xmlIn);
	    }
	});

	shunds.put("chat", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return Chat.parse(xmlIn);
	    }
	});

	shunds.put("connectiongranted", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return ConnectionGranted.parse(xmlIn);
	    }
	});

	shunds.put("connectionrefused", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return ConnectionRefused.parse(xmlIn);
	    }
	});

	shunds.put("create", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return Create.parse(xmlIn);
	    }
	});

	shunds.put("delete", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return Delete.parse(xmlIn);
	    }
	});

	shunds.put("edit", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return Edit.parse(xmlIn);
	    }
	});

	shunds.put("lockgranted", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return LockGranted.parse(xmlIn);
	    }
	});

	shunds.put("lockrefused", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return LockRefused.parse(xmlIn);
	    }
	});

	shunds.put("releaselock", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return ReleaseLock.parse(xmlIn);
	    }
	});

	// Keys are matched exactly and case-sensitively. Unlike the other keys, this one and
	// "RequestLockOwner" are mixed case, so only a tag spelled exactly this way finds this
	// factory. A lowercase tag gets the "Unbekanntes Messagetag" exception.
	shunds.put("ReplyLockOwner", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return ReplyLockOwner.parse(xmlIn);
	    }
	});

	shunds.put("requestconnection", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return RequestConnection.parse(xmlIn);
	    }
	});

	shunds.put("requestlock", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return RequestLock.parse(xmlIn);
	    }
	});

	// Mixed-case key like "ReplyLockOwner". Lookup is case-sensitive, so the tag must match this
	// spelling exactly.
	shunds.put("RequestLockOwner", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return RequestLockOwner.parse(xmlIn);
	    }
	});
	
	shunds.put("requestelementid", new TelraLiaEventFactory() {
	    @Override
	    public TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception {
		return RequestElementID.parse(xmlIn);
	    }
	});

    }

    /**
     * Fügt alle Einträge der DiscoveryEvent Map hinzu. Jedem String wird ein
     * Objekt der Klasse DiscoveryEventFactory zugeordnet, in dessen parse
     * Methode eine DiscoveryEvent-Instanz zurückgegeben wird.
     */
    private void fillDiscoveriesMap() {
	discoveries.put("server", new DiscoveryEventFactory() {
	    @Override
	    public DiscoveryEvent parse(XMLEventReader xmlIn) throws Exception {
		return AnnounceNewServer.parse(xmlIn);
	    }
	});
	discoveries.put("initiate", new DiscoveryEventFactory() {
	    @Override
	    public DiscoveryEvent parse(XMLEventReader xmlIn) throws Exception {
		return Initiate.parse(xmlIn);
	    }
	});
    }

    /**
     * Erzeugt ein neues AbstractElement-Objekt mit Eigenschaften, die in dem
     * XML-Event definiert sind. Das Event enthält einen String, der aufzeigt,
     * von welchem Typ das neue Objekt ist.
     * 
     * @param createevt
     *            XML-Event, das das zu erzeugende Objekt beschreibt
     * @param diagramm
     *            Diagramm, aus dem die Endpunkte von Kanten gelesen werden
     * @return neues AbstractElement
     */
    public AbstractElement getNewDiagramObject(Create createevt, Diagram diagramm) {
	// Lookup is by the exact, case-sensitive type string. An unknown or null type finds no
	// factory, so this line throws a NullPointerException instead of the Exception the two event
	// lookups throw. Any exception from the chosen factory is passed on unchanged. Every call
	// returns a newly built element.
	return objects.get(createevt.type).create(createevt, diagramm);
    }

    /**
     * Parst das angegebene XML-Event mittels der definierten parse-Methode und
     * gibt eine neue TelraLiaEvent-Instanz zurück. Handelt es sich um ein nicht
     * bekanntes XML-Event, wird eine Exception geworfen.
     * 
     * @param tag
     *            zu parsendes XML-Event
     * @param xmlIn
     *            eingehender XMLEventReader
     * @return geparstes TelraLiaEvent
     * @throws Exception
     *             wenn unbekanntes XML-Event eingegeben wurde
     */
    public TelraLiaEvent getNewTelraLiaEvent(String tag, XMLEventReader xmlIn)
	    throws Exception {
	// A null tag also finds no factory and takes the exception path below.
	TelraLiaEventFactory factory = shunds.get(tag);
	if (factory == null) {
	    throw new Exception("Unbekanntes Messagetag");
	}
	TelraLiaEvent result = factory.parse(xmlIn);
	// A null result from the event's own parse is reported with the same message as an unknown
	// tag. The caller cannot tell a missing factory from a parse that produced nothing. Exceptions
	// thrown inside parse are passed through as they are.
	if (result != null) {
	    return result;
	} else {
	    throw new Exception("Unbekanntes Messagetag");
	}
    }

    /**
     * Parst das angegebene XML-Event mittels der definierten parse-Methode und
     * gibt eine neue DiscoveryEvent-Instanz zurück. Handelt es sich um ein nicht
     * bekanntes XML-Event, wird eine Exception geworfen.
     * 
     * @param tag
     *            zu parsendes XML-Event
     * @param xmlIn
     *            eingehender XMLEventReader
     * @return geparstes DiscoveryEvent
     * @throws Exception
     *             wenn unbekanntes XML-Event eingegeben wurde
     */
    public DiscoveryEvent getNewDiscoveryEvent(String tag, XMLEventReader xmlIn)
	    throws Exception {
	// Only the two keys "server" and "initiate" are known. Any other tag, including null, throws.
	DiscoveryEventFactory factory = discoveries.get(tag);
	if (factory == null) {
	    throw new Exception("Unbekanntes Messagetag");
	}
	DiscoveryEvent result = factory.parse(xmlIn);
	// Same rule as for TelraLiaEvents: a null result is treated like an unknown tag.
	if (result != null) {
	    return result;
	} else {
	    throw new Exception("Unbekanntes Messagetag");
	}
    }

    /**
     * Erzeugt Objekte, die neue Instanzen der Klasse AbstractElement
     * zurückgeben. Zum Erzeugen eines neuen Objekts wird der abstrakten
     * Methode create ein XML-Event-Objekt und das Diagramm übergeben.
     */
    private abstract class AbstractElementFactory {
	/**
	 * The Diagram is needed only by edge factories to resolve endpoint ids. Node factories ignore
	 * it.
	 */
	public abstract AbstractElement create(Create c, Diagram d);
    }

    /**
     * Erzeugt Objekte, die neue Instanzen der Klasse TelraLiaEvent zurückgeben.
     * Zum Parsen dieser Objekte wird eine abstrakte Methode parse verwendet, in
     * welcher die parse-Methode der jeweiligen Eventklasse zum Parsen der
     * Eingabe verwendet wird.
     */
    private abstract class TelraLiaEventFactory {
	/**
	 * Each implementation simply delegates to the static parse of its event class, so how far the
	 * reader is advanced depends on that class.
	 */
	public abstract TelraLiaEvent parse(XMLEventReader xmlIn) throws Exception;
    }

    /**
     * Erzeugt Objekte, die neue Instanzen der Klasse DiscoveryEvent zurückgeben.
     * Zum Parsen dieser Objekte wird eine abstrakte Methode parse verwendet, in
     * welcher die parse-Methode der jeweiligen Eventklasse zum Parsen der
     * Eingabe verwendet wird
     */
    private abstract class DiscoveryEventFactory {
	public abstract DiscoveryEvent parse(XMLEventReader xmlIn)
		throws Exception;
    }

}
