/*
 * Wraps an edge while it is selected. It paints the wrapped edge, then a square handle at its
 * start point, its end point and each waypoint. The same handle rectangles are used for hit
 * testing, so contains and getPart agree with what is drawn. Almost all other state (endpoints,
 * waypoints, text, id, lock, observers and network events) is read from and written to the wrapped
 * edge. Changes made through the decorator therefore land on the edge itself. Colors are read from
 * the wrapped edge but set on both objects.
 */
package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.util.EdgePart;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.Edit;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Observer;

/**
 * This decorator is temporarily put around an edge when it is selected. Thus,
 * the whole edge is shown selected.
 */
public class EdgeSelectionDecorator extends AbstractEdge {
	/**
	 * Hit rectangles are 6 px wide and start 3 px before the point, so for x 100 they cover 97 to
	 * 102. drawRect paints width + 1 pixels, so the outline spans 7 px.
	 */
	protected static int resizeHandleSize = 7;
	protected static int resizeHandleWidth = resizeHandleSize - 1;

	protected AbstractEdge element;

	public EdgeSelectionDecorator(AbstractEdge element) {
		this.element = element;
	}

	@Override
	public boolean contains(int x, int y) {
		return this.getElement().contains(x, y) || isHandle(x, y);
	}

	@Override
	public int getWaypointIndexAt(int x, int y) {
		// Returns the first waypoint whose handle contains the point, or -1 if none does.
		// Overlapping handles resolve to the lower index.
		int result = -1;

		for (int iter = 0; iter < getWaypoints().size(); iter++) {
			Point point = getWaypoints().get(iter);

			if (createHandleRectFromPoint(point).contains(x, y)) {
				result = iter;
				break;
			}
		}

		return result;
	}

	@Override
	public void moveWaypointTo(int index, int x, int y) {
		this.getElement().moveWaypointTo(index, x, y);
	}

	private boolean isHandle(int x, int y) {
		// Handles extend slightly beyond the wrapped edge's own shape, so contains also reports
		// hits on them.
		return isStartPoint(x, y) || isEndPoint(x, y)
				|| getWaypointIndexAt(x, y) > -1;
	}

	private Rectangle createHandleRectFromPoint(Point p) {
		return new Rectangle(p.x - resizeHandleSize / 2, p.y - resizeHandleSize
				/ 2, resizeHandleWidth, resizeHandleWidth);
	}

	@Override
	public void paint(Graphics2D g, Diagram d) {
		getElement().paint(g, d);
		// The wrapped edge's paint may leave a dashed stroke set, as comment edges do. Resetting
		// the stroke draws the handles solid.
		g.setStroke(new BasicStroke());

		Point p = getElement().getStartPoint();
		if (p != null) {
			drawResizeHandle(g, p.x, p.y);
		}

		p = getElement().getEndPoint();
		if (p != null) {
			drawResizeHandle(g, p.x, p.y);
		}

		for (Point point : getElement().getWaypoints()) {
			drawResizeHandle(g, point.x, point.y);
		}
	}

	protected void drawResizeHandle(Graphics2D g, int x, int y) {
		g.setColor(getBackgroundColor());
		g.fillRect(x - resizeHandleSize / 2, y - resizeHandleSize / 2,
				resizeHandleWidth, resizeHandleWidth);
		g.setColor(getForegroundColor());
		g.drawRect(x - resizeHandleSize / 2, y - resizeHandleSize / 2,
				resizeHandleWidth, resizeHandleWidth);
	}

	@Override
	public Color getBackgroundColor() {
		return getElement().getBackgroundColor();
	}

	@Override
	public void setBackgroundColor(Color backgroundColor) {
		// Also sets the decorator's own inherited color, but the getters above always read the
		// wrapped edge.
		super.setBackgroundColor(backgroundColor);
		getElement().setBackgroundColor(backgroundColor);
	}

	@Override
	public Color getForegroundColor() {
		return getElement().getForegroundColor();
	}

	@Override
	public void setForegroundColor(Color foregroundColor) {
		super.setForegroundColor(foregroundColor);
		getElement().setForegroundColor(foregroundColor);
	}

	public AbstractEdge getElement() {
		return element;
	}

	@Override
	public void addWaypoint(int x, int y) {
		getElement().addWaypoint(x, y);
	}

	@Override
	public void deleteWaypoint(int index) {
		getElement().deleteWaypoint(index);
	}

	@Override
	public void deleteAllWaypoints() {
		getElement().deleteAllWaypoints();
	}

	@Override
	public Point getCenter() {
		return getElement().getCenter();
	}

	@Override
	public EdgePart getPart(int x, int y) {
		// Precedence is start, end, waypoint, then section. A point covered by both the start
		// handle and a waypoint handle reports Startpoint.
		EdgePart part = EdgePart.None;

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

	@Override
	protected boolean isStartPoint(int x, int y) {
		// A null start point has no handle, as in paint, so it is never hit.
		return getStartPoint() != null && createHandleRectFromPoint(getStartPoint()).contains(x, y);
	}

	@Override
	protected boolean isEndPoint(int x, int y) {
		return getEndPoint() != null && createHandleRectFromPoint(getEndPoint()).contains(x, y);
	}

	@Override
	protected int getContainingSection(int x, int y) {
		return getElement().getContainingSection(x, y);
	}

	@Override
	public List<Point> getWaypoints() {
		return getElement().getWaypoints();
	}

	@Override
	public int getId() {
		return getElement().getId();
	}

	@Override
	public AbstractElement getStartElement() {
		return getElement().getStartElement();
	}

	@Override
	public boolean setStartElement(AbstractElement startElement) {
		return getElement().setStartElement(startElement);
	}

	@Override
	public Point getStartPoint() {
		return getElement().getStartPoint();
	}

	@Override
	public AbstractElement getEndElement() {
		return getElement().getEndElement();
	}

	@Override
	public boolean setEndElement(AbstractElement endElement) {
		return getElement().setEndElement(endElement);
	}

	@Override
	public Point getEndPoint() {
		return getElement().getEndPoint();
	}

	@Override
	public Create getCreateEvent() {
		return getElement().getCreateEvent();
	}

	@Override
	public Edit getEditEvent(boolean mandatory) {
		return getElement().getEditEvent(mandatory);
	}

	@Override
	public void addObserver(Observer o) {
		// Observers are registered on the wrapped edge's obs. Events the wrapped edge raises
		// therefore reach them, and so do those sent through notifyObservers here.
		getElement().obs.addObserver(o);
	}

	@Override
	public void deleteObserver(Observer o) {
		getElement().obs.deleteObserver(o);
	}

	@Override
	public void notifyObservers(TelraLiaEvent event) {
		getElement().obs.notifyObservers(event);
	}

	@Override
	public String getName() {
		return element.getName();
	}

	@Override
	public void setInputText(String inputText) {
		getElement().setInputText(inputText);
	}
	
	@Override
	public String getInputText() {
		return getElement().getInputText();
	}

	@Override
	public boolean requestLock(int userID) {
		// Locking goes to the wrapped edge, so a lock taken while selected belongs to the edge
		// itself.
		return element.requestLock(userID);
	}

	@Override
	public void releaseLock(int userID) {
		element.releaseLock(userID);
	}

	@Override
	public boolean isLocked() {
		return element.isLocked();
	}

	@Override
	public int getLockOwner() {
		return element.getLockOwner();
	}

	@Override
	public ElementLock getLock() {
		return element.getLock();
	}

	@Override
	public void handleMovingChanges(boolean after) {
		element.handleMovingChanges(after);
	}
}
