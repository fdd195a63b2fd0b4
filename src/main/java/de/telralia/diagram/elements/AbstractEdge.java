package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.util.EdgePart;
import de.telralia.networking.xmlcommunication.Edit;
import de.telralia.networking.xmlcommunication.XMLEndpoints;
import de.telralia.networking.xmlcommunication.XMLText;
import de.telralia.networking.xmlcommunication.XMLWaypoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An edge runs from startElement through the waypoints to endElement. An end element that is
 * itself an edge is met at that edge's midpoint.
 */
public abstract class AbstractEdge extends AbstractElement {

	public static final float clickDistance = 2f;

	// Eine Edge besteht aus Start- und Endpunkten, die wiederum
	// NodeElemente sind und beliebig vielen Waypoints inbetween.
	protected AbstractElement startElement = null;
	protected AbstractElement endElement = null;
	protected List<Point> waypoints = new ArrayList<Point>();

	/**
	 * Prueft, ob das Objekt ein bestimmten Punkt (x,y) enthaelt.
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	@Override
	public boolean contains(int x, int y) {
		return getPart(x, y) != EdgePart.None;
	}

	/**
	 * Gibt den Teil der Kante zurueck, der in einem Punkt (x,y) liegt.
	 */
	public EdgePart getPart(int x, int y) {
		EdgePart part = EdgePart.None;
		// Start and end are tested first, so a click on an endpoint pixel reports the endpoint
		// even if a section also passes there.
		if (isStartPoint(x, y)) {
			part = EdgePart.Startpoint;
		} else if (isEndPoint(x, y)) {
			part = EdgePart.Endpoint;
		} else if (getWaypointIndexAt(x, y) > -1) {
			part = EdgePart.Waypoint;
		} else if (getContainingSection(x, y) > -1) {
			part = EdgePart.Section;
		}
		return part;
	}

	public AbstractElement getStartElement() {
		return startElement;
	}

	public void addWaypoint(Point point) {
		waypoints.add(point);
	}

	public void deleteWaypoint(int index) {
		waypoints.remove(index);
	}

	public void deleteAllWaypoints() {
		waypoints.clear();
	}

	/**
	 * Gibt den Waypoint-Index fuer den gegebenen Punkt zurueck
	 * 
	 * @param x
	 * @param y
	 * @return -1, falls der Punkt kein Waypoint ist, ansonsten den Index
	 */
	public int getWaypointIndexAt(int x, int y) {
		// Only the exact pixel matches. With duplicate waypoints the lowest index wins.
		Point p = new Point(x, y);
		int result = -1;
		for (int iter = 0; iter < this.getWaypoints().size(); iter++) {
			Point point = this.getWaypoints().get(iter);
			if (point.equals(p)) {
				result = iter;
				break;
			}
		}
		return result;
	}

	/**
	 * Verschiebt den Waypoint an index auf die Position (x,y)
	 * 
	 * @param index
	 * @param x
	 * @param y
	 */
	public void moveWaypointTo(int index, int x, int y) {
		// An index outside the list is ignored. The stored Point is changed in place, so every
		// holder of that object sees the move.
		if (index >= 0 && index < this.getWaypoints().size()) {
			Point p = this.getWaypoints().get(index);
			p.x = x;
			p.y = y;
		}
	}

	abstract public boolean setStartElement(AbstractElement startElement);

	public AbstractElement getEndElement() {
		return endElement;
	}

	abstract public boolean setEndElement(AbstractElement endElement);

	public List<Point> getWaypoints() {
		return waypoints;
	}

	/**
	 * The given list itself is stored, so later changes by the caller show up in this edge.
	 */
	public void setWaypoints(List<Point> waypoints) {
		this.waypoints = waypoints;
	}

	/**
	 * Fuegt einen Wegpunkt zu einer Kante hinzu. Es wird getestet, welches
	 * Liniensegment am naehesten an der uebergebenen Position x,y liegt. Dieses
	 * bekommt den Wegpunkt.
	 * 
	 * @param x
	 *            , y Koordinaten
	 */
	public void addWaypoint(int x, int y) {
		// Section k ends at waypoint k, so it is also the insert index: 0 puts the point before
		// the first waypoint, and size() appends it before the end point. The point must lie on a
		// section; otherwise -1 reaches add, which throws IndexOutOfBoundsException.
		int section = getContainingSection(x, y);
		if (section >= this.getWaypoints().size()) {
			this.getWaypoints().add(new Point(x, y));
		} else {
			this.getWaypoints().add(section, new Point(x, y));
		}
	}

	@Override
	public Edit getEditEvent(boolean mandatory) {

		// Both start and end element must be set, since their ids are read here.
		return new Edit(id, mandatory, null, new XMLText(getInputText()),
				new XMLEndpoints(this.getStartElement().id, this.getEndElement().id), this.getXMLWaypoints());

	}

	protected List<XMLWaypoint> getXMLWaypoints() {
		List<XMLWaypoint> result = new LinkedList<XMLWaypoint>();
		for (Point point : waypoints) {
			result.add(new XMLWaypoint(point.x, point.y));
		}
		return result;
	};

	/**
	 * Fuehrt anhand eines Edit-Events die empfangenen Aenderungen durch
	 * 
	 * @param edit
	 */
	@Override
	public void performChanges(Edit edit, Diagram parent) {
		if (this.getId() != edit.id) {
			throw new UnsupportedOperationException("Dieses Edit war nicht fuer mich gedacht");
		} else {

			// A missing text keeps the current text. The endpoints are always replaced.
			if (edit.text != null) {
				this.setInputText(edit.text.text);
			}
			this.setStartElement(parent.getElementbyID(edit.endpoints.start));
			this.setEndElement(parent.getElementbyID(edit.endpoints.end));
			// The waypoint list is rebuilt from the edit; a null list leaves the edge without
			// waypoints.
			this.getWaypoints().clear();
			if (edit.waypoints != null) {
				for (XMLWaypoint point : edit.waypoints) {
					this.getWaypoints().add(new Point(point.x, point.y));
				}
			}
			parent.repaint();
		}

	}

	@Override
	public Point getCenter() {
		return this.getTrackPoint(0.5);
	}
	
	/**
	 * Es wird vorausgesetzt, dass der Punkt i sich zwischen 0 und 1
	 * befindet
	 */
	public Point getTrackPoint(double i) {
		Point start = this.getStartPoint();
		Point end = this.getEndPoint();
		// The loop adds section lengths until they pass i times the track length, then
		// interpolates inside that section. Example: start (0,0), waypoint (10,0), end (10,10) and
		// i=0.25 give a target of 5. The first section reaches 10 > 5, so the local fraction is
		// |(10-5)/10 - 1| = 0.5 and the result is (5,0).
		if (!waypoints.isEmpty()) {
			Point teilerEins = null;
			Point teilerZwei = null;

			double gesamtstrecke = getTrackLength();
			double streckenteil = gesamtstrecke * i;
			double gewandert = 0.0;
			boolean gefunden = false;
			teilerEins = start;
			for (Point elem : waypoints) {
				gewandert += teilerEins.distance(elem);
				// The comparison is strict, so a target landing exactly on a waypoint moves on to
				// the next section and comes out at its start. In the example above, i=0.5 returns
				// (10,0).
				if (gewandert > streckenteil) {
					gefunden = true;
					teilerZwei = elem;
					break;
				} else {
					teilerEins = elem;
				}
			}
			if (!gefunden) {
				gewandert += teilerEins.distance(end);
				teilerZwei = end;
			}

			// Position i nun innerhalb eines Streckenabschnittes
			double lokales_i = Math.abs(((gewandert - streckenteil) / teilerEins.distance(teilerZwei)) - 1);
			return getPointAtSection(teilerEins, teilerZwei, lokales_i);
		} else {
			// Without waypoints the edge is one straight section, and i is used directly.
			return getPointAtSection(start, end, i);
		}
	}

	/**
	 * Gibt den Index des Streckenabschnitts an, in den der Punkt (x,y) faellt
	 * 
	 * @param x
	 * @param y
	 * @return -1, falls der Punkt auf keinem Streckenabschnitt liegt
	 */
	protected int getContainingSection(int x, int y) {
		// Section 0 runs from the start point to the first waypoint, section k from waypoint k-1
		// to waypoint k, and section size() from the last waypoint to the end point. A point
		// counts when it is within clickDistance pixels. The first and last sections are tested
		// before the inner ones, so they win where sections overlap.
		int result = -1;
		if (this.getWaypoints().isEmpty()) {
			if (new Line2D.Double(this.getStartPoint(), this.getEndPoint()).ptSegDist(x, y) <= clickDistance) {
				result = 0;
			}
		} else if (new Line2D.Double(this.getStartPoint(), this.getWaypoints().get(0)).ptSegDist(x,
				y) <= clickDistance) {
			result = 0;
		} else if (new Line2D.Double(this.getWaypoints().get(this.getWaypoints().size() - 1), this.getEndPoint())
				.ptSegDist(x, y) <= clickDistance) {
			result = this.getWaypoints().size();
		} else if (this.getWaypoints().size() > 1) {
			for (int iter = 1; iter < this.getWaypoints().size(); iter++) {
				Point point1 = this.getWaypoints().get(iter - 1);
				Point point2 = this.getWaypoints().get(iter);
				if (new Line2D.Double(point1, point2).ptSegDist(x, y) <= clickDistance) {
					result = iter;
					break;

				}
			}
		}
		return result;
	}

	/**
	 * Gibt eine Liste aller Streckenabschnittslaengen zurueck
	 * 
	 * @return Liste mit den Laengen aller Streckenabschnitte vom Start zum Ende
	 */
	private ArrayList<Double> getSectionLengths() {
		// The list holds one length more than there are waypoints, in track order.
		Point start = this.getStartPoint();
		Point end = this.getEndPoint();

		ArrayList<Double> strecken = new ArrayList<Double>();

		Point vergleich = start;
		for (Point elem : waypoints) {
			strecken.add(elem.distance(vergleich));
			vergleich = elem;
		}
		strecken.add(vergleich.distance(end));

		return strecken;
	}

	/**
	 * Gibt die Laenge der gesamten Linie zurueck
	 * 
	 * @return
	 */
	private double getTrackLength() {
		double result = 0.0;
		for (Double elem : this.getSectionLengths()) {
			result += elem;
		}
		return result;
	}

	/**
	 * Gibt einen Punkt zurueck, der i*100% der Strecke zwischen start und end
	 * von start entfernt ist.
	 * 
	 * @param start
	 * @param end
	 * @param i
	 * @return
	 */
	private Point getPointAtSection(Point start, Point end, double i) {
		// i is clamped to [0,1]. At the bounds the given start or end object itself is returned,
		// not a copy.
		if (i <= 0.0) {
			return start;
		} else if (i >= 1.0) {
			return end;
		}
		double distance_x = end.getX() - start.getX();
		double distance_y = end.getY() - start.getY();
		// Neuen Punkt berechen
		double new_x = start.getX() + distance_x * i;
		// The int casts below truncate toward zero, so 4.9 becomes 4 and -4.9 becomes -4.
		double new_y = start.getY() + distance_y * i;
		// Neuen Punkt erzeugen
		return new Point((int) new_x, (int) new_y);
	}

	/**
	 * Endpunkt der Kante
	 */
	public Point getEndPoint() {
		Point p;
		// A node end is met where the line toward the previous point crosses its border. That
		// point is the last waypoint, or the start element's center when there are no waypoints.
		// That start element may be a node or an edge.
		if (this.getEndElement() instanceof AbstractEdge) {
			p = ((AbstractEdge) this.getEndElement()).getTrackPoint(0.5);
		} else if (waypoints.isEmpty()) {
			p = ((AbstractNode) this.getEndElement())
					.getBorderIntersection(this.getStartElement().getCenter());
		} else {
			p = ((AbstractNode) this.getEndElement()).getBorderIntersection(waypoints.get(waypoints.size() - 1));
		}
		return p;
	}

	/**
	 * Startpunkt der Kante
	 */
	public Point getStartPoint() {
		Point p;
		// The line aims at the first waypoint, or at the end element's center when there are no
		// waypoints. That end element may be a node or an edge.
		if (this.getStartElement() instanceof AbstractEdge) {
			p = ((AbstractEdge) this.getStartElement()).getTrackPoint(0.5);
		} else if (waypoints.isEmpty()) {
			p = ((AbstractNode) this.getStartElement()).getBorderIntersection(this.getEndElement().getCenter());
		} else {
			p = ((AbstractNode) this.getStartElement()).getBorderIntersection(waypoints.get(0));
		}
		return p;
	}

	@Override
	public String toString() {
		return "EdgeID: " + id + " StartpunktID: " + (startElement == null ? "Null" : startElement.id)
				+ " EndpunktID: " + (endElement == null ? "Null" : endElement.id);
	}

	protected boolean isStartPoint(int x, int y) {
		// This is an exact pixel match with the computed start point; isEndPoint does the same for
		// the end.
		return new Point(x, y).equals(this.getStartPoint());
	}

	protected boolean isEndPoint(int x, int y) {
		return new Point(x, y).equals(this.getEndPoint());
	}

	public abstract String getName();
	
	protected void paintText(Graphics2D g, Diagram d) {
    	if (this.getInputText() != null) {
			g.setColor(Color.BLACK);
			g.setFont(getTextFont());
			// Kopie, damit kein Wegpunkt der Kante verschoben wird
			Point anchor = new Point(this.getTrackPoint(0.5));
			int textWidth = (int) g.getFontMetrics()
					.getStringBounds(this.getInputText(), g).getWidth();
			// Text ueber der Kantenmitte zentrieren und innerhalb des Diagramms halten
			anchor.x -= textWidth / 2;
			// The right edge is clamped first and the left edge last, so text wider than the
			// diagram starts at x=0. Example: diagram width 100, text 40 wide, midpoint x=90. Then
			// 90-20=70, and 70+40 > 100, so x becomes 60.
			if (anchor.x + textWidth > d.getWidth()) {
				anchor.x = d.getWidth() - textWidth;
			}
			if (anchor.x < 0) {
				anchor.x = 0;
			}
			// The baseline sits 3 pixels above the edge midpoint, so the text appears above the
			// line.
			anchor.y -= 3;
			g.drawString(this.getInputText(), anchor.x, anchor.y);
		}
    }

	protected void paintPolyline(Graphics2D g) {
		Polygon poly = new Polygon();
		Point p = getStartPoint();
		if (p != null) {
			poly.addPoint(p.x, p.y);
		}
		for (Point point : waypoints) {
			poly.addPoint(point.x, point.y);

		}
		p = getEndPoint();
		if (p != null) {
			poly.addPoint(p.x, p.y);
		}
		// With waypoints the line is always drawn. A straight edge is skipped when its end point
		// lies inside the start element or its start point lies inside the end element, as when
		// the two overlap.
		if (poly.npoints > 0) {
			if (!this.getWaypoints().isEmpty()
					|| (!this.getStartElement().contains(poly.xpoints[poly.npoints - 1], poly.ypoints[poly.npoints - 1])
							&& !this.getEndElement().contains(poly.xpoints[0], poly.ypoints[0]))) {
				g.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
			}
		}
	};
}
