/*
 * Wraps a diagram node to show it as selected: it paints the node, a dashed frame around it and
 * eight square resize handles, and it answers hit tests for the node or a handle. Size, position,
 * colors, text, events, observers and locking are all read from or passed on to the wrapped node.
 * Handle positions are stored in fields that only setHandlePositions writes, during paint, and
 * contains and getPart read them. Hit tests therefore match the bounds at the last paint, and
 * before the first paint every handle sits at zero.
 */
package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.util.NodePart;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.Edit;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Observer;

/**
 * Decorator class for {@link AbstractNode}.
 * 
 */
public class NodeSelectionDecorator extends AbstractNode {

	/** Size of the resize handles */
	protected static int resizeHandleSize = 7;
	/** Width of squares inside of resize handles */
	protected static int resizeHandleWidth = resizeHandleSize - 1;

	/* Positions of the three handles on each side */
	protected int handlePosXLeft;
	protected int handlePosXCenter;
	protected int handlePosXRight;
	/**
	 * Each pair of X and Y values gives the top-left corner of a handle: three columns (left,
	 * center, right) and three rows (top, center, bottom). The center column and center row meet
	 * inside the node, so no handle is drawn or tested there.
	 */
	protected int handlePosYTop;
	protected int handlePosYCenter;
	protected int handlePosYBottom;

	/** Represented node */
	protected AbstractNode element;

	/**
	 * Constructs a NodeSelectionDecorator instance using a given node.
	 * 
	 * @param element
	 *            AbstractNode instance which is to be decorated
	 */
	public NodeSelectionDecorator(AbstractNode element) {
		super();

		// The element must not be null, because nearly every method below dereferences it.
		this.element = element;
	}

	@Override
	public Point getBorderIntersection(Point direction) {
		return element.getBorderIntersection(direction);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Also returns true if the given point is inside any of the resize handles.
	 */
	@Override
	public boolean contains(int x, int y) {
		// A point counts as contained if it lies in the node or in any handle, even where the
		// handle sticks out past the node's edge.
		return element.contains(x, y) || isPartTopLeft(x, y) || isPartTopCenter(x, y) || isPartTopRight(x, y)
				|| isPartCenterLeft(x, y) || isPartCenterRight(x, y) || isPartBottomLeft(x, y)
				|| isPartBottomCenter(x, y) || isPartBottomRight(x, y);
	}

	/**
	 * Returns the part which is to be resized if pressed with the left mouse
	 * button.
	 * 
	 * @param x
	 *            x coordinate of the searched point
	 * @param y
	 *            y coordinate of the searched point
	 * @return NodePart containing the searched point or NodePart.None if there
	 *         is no such part.
	 */
	@Override
	public NodePart getPart(int x, int y) {
		// The checks run in a fixed order and the first match wins, so a point inside both the
		// node and a handle is reported as Object.
		NodePart part = NodePart.None;

		if (element.contains(x, y)) {
			part = NodePart.Object;
		} else if (isPartTopLeft(x, y)) {
			part = NodePart.TopLeft;
		} else if (isPartTopCenter(x, y)) {
			part = NodePart.TopCenter;
		} else if (isPartTopRight(x, y)) {
			part = NodePart.TopRight;
		} else if (isPartCenterLeft(x, y)) {
			part = NodePart.CenterLeft;
		} else if (isPartCenterRight(x, y)) {
			part = NodePart.CenterRight;
		} else if (isPartBottomLeft(x, y)) {
			part = NodePart.BottomLeft;
		} else if (isPartBottomCenter(x, y)) {
			part = NodePart.BottomCenter;
		} else if (isPartBottomRight(x, y)) {
			part = NodePart.BottomRight;
		}

		return part;
	}

	@Override
	public void paint(Graphics2D g, Diagram d) {
		// Paint the element
		element.paint(g, d);

		// Paint the surrounding rectangle
		g.setColor(getForegroundColor());
		// The dash pattern is 10 px drawn, then 10 px gap.
		float[] dash = { 10.0f, 10.0f };
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
		// The frame sits 4 px outside the node on every side. For a node at (100,50) sized 40x30,
		// it is drawn from (96,46) with width 48 and height 38.
		g.drawRect(getPosX() - 4, getPosY() - 4, getWidth() + 8, getHeight() + 8);

		// Paint the handles
		setHandlePositions();
		// The stroke must be reset to solid here, or the handles would also be drawn dashed. The
		// solid stroke stays set on g after this method returns.
		g.setStroke(new BasicStroke());
		drawHandleBackground(g);
		drawHandleForeground(g);
	}

	/*
	 * Help-functions for the getPart and contains functions.
	 */
	private boolean isPartTopLeft(int x, int y) {
		// Hit areas are resizeHandleSize (7) pixels square. This matches the drawn outline, since
		// drawRect with width 6 covers 7 pixels.
		return (x >= handlePosXLeft) && (x < handlePosXLeft + resizeHandleSize) && (y >= handlePosYTop)
				&& (y < handlePosYTop + resizeHandleSize);
	}

	private boolean isPartTopCenter(int x, int y) {
		return (x >= handlePosXCenter) && (x < handlePosXCenter + resizeHandleSize) && (y >= handlePosYTop)
				&& (y < handlePosYTop + resizeHandleSize);
	}

	private boolean isPartTopRight(int x, int y) {
		return (x >= handlePosXRight) && (x < handlePosXRight + resizeHandleSize) && (y >= handlePosYTop)
				&& (y < handlePosYTop + resizeHandleSize);
	}

	private boolean isPartCenterLeft(int x, int y) {
		return (x >= handlePosXLeft) && (x < handlePosXLeft + resizeHandleSize) && (y >= handlePosYCenter)
				&& (y < handlePosYCenter + resizeHandleSize);
	}

	private boolean isPartCenterRight(int x, int y) {
		return (x >= handlePosXRight) && (x < handlePosXRight + resizeHandleSize) && (y >= handlePosYCenter)
				&& (y < handlePosYCenter + resizeHandleSize);
	}

	private boolean isPartBottomLeft(int x, int y) {
		return (x >= handlePosXLeft) && (x < handlePosXLeft + resizeHandleSize) && (y >= handlePosYBottom)
				&& (y < handlePosYBottom + resizeHandleSize);
	}

	private boolean isPartBottomCenter(int x, int y) {
		return (x >= handlePosXCenter) && (x < handlePosXCenter + resizeHandleSize) && (y >= handlePosYBottom)
				&& (y < handlePosYBottom + resizeHandleSize);
	}

	private boolean isPartBottomRight(int x, int y) {
		return (x >= handlePosXRight) && (x < handlePosXRight + resizeHandleSize) && (y >= handlePosYBottom)
				&& (y < handlePosYBottom + resizeHandleSize);
	}

	/*
	 * Help-functions for the paint function.
	 */
	private void setHandlePositions() {
		// Example for a node at (100,50) sized 40x30: the columns are 93, 100+(40-6)/2=117 and
		// 141, and the rows are 43, 62 and 81. The left handle covers x 93 to 99, so it ends just
		// before the node edge at 100. The right handle starts one pixel past the edge at 140.
		handlePosXLeft = getPosX() - resizeHandleSize;
		handlePosXCenter = getPosX() + (getWidth() - resizeHandleWidth) / 2;
		handlePosXRight = getPosX() + getWidth() + 1;

		handlePosYTop = getPosY() - resizeHandleSize;
		handlePosYCenter = getPosY() + (getHeight() - resizeHandleWidth) / 2;
		handlePosYBottom = getPosY() + getHeight() + 1;
	}

	/**
	 * The fills are painted before drawHandleForeground outlines the same squares, so the outlines
	 * end up on top.
	 */
	private void drawHandleBackground(Graphics2D g) {
		g.setColor(getBackgroundColor());
		// Top row
		g.fillRect(handlePosXLeft, handlePosYTop, resizeHandleWidth, resizeHandleWidth);
		g.fillRect(handlePosXCenter, handlePosYTop, resizeHandleWidth, resizeHandleWidth);
		g.fillRect(handlePosXRight, handlePosYTop, resizeHandleWidth, resizeHandleWidth);
		// Right side
		g.fillRect(handlePosXRight, handlePosYCenter, resizeHandleWidth, resizeHandleWidth);
		g.fillRect(handlePosXRight, handlePosYBottom, resizeHandleWidth, resizeHandleWidth);
		// Bottom row
		g.fillRect(handlePosXCenter, handlePosYBottom, resizeHandleWidth, resizeHandleWidth);
		g.fillRect(handlePosXLeft, handlePosYBottom, resizeHandleWidth, resizeHandleWidth);
		// Left side
		g.fillRect(handlePosXLeft, handlePosYCenter, resizeHandleWidth, resizeHandleWidth);
	}

	private void drawHandleForeground(Graphics2D g) {
		g.setColor(getForegroundColor());
		// Top row
		g.drawRect(handlePosXLeft, handlePosYTop, resizeHandleWidth, resizeHandleWidth);
		g.drawRect(handlePosXCenter, handlePosYTop, resizeHandleWidth, resizeHandleWidth);
		g.drawRect(handlePosXRight, handlePosYTop, resizeHandleWidth, resizeHandleWidth);
		// Right side
		g.drawRect(handlePosXRight, handlePosYCenter, resizeHandleWidth, resizeHandleWidth);
		g.drawRect(handlePosXRight, handlePosYBottom, resizeHandleWidth, resizeHandleWidth);
		// Bottom row
		g.drawRect(handlePosXCenter, handlePosYBottom, resizeHandleWidth, resizeHandleWidth);
		g.drawRect(handlePosXLeft, handlePosYBottom, resizeHandleWidth, resizeHandleWidth);
		// Left side
		g.drawRect(handlePosXLeft, handlePosYCenter, resizeHandleWidth, resizeHandleWidth);
	}

	// The following methods simply forward the call to the corresponding method
	// of the decorated element.
	@Override
	public int getHeight() {
		return element.getHeight();
	}

	@Override
	public void setHeight(int height) {
		element.setHeight(height);
	}

	@Override
	public int getWidth() {
		return element.getWidth();
	}

	@Override
	public void setWidth(int width) {
		element.setWidth(width);
	}

	@Override
	public int getPosX() {
		return element.getPosX();
	}

	@Override
	public void setPosX(int posX) {
		element.setPosX(posX);
	}

	@Override
	public int getPosY() {
		return element.getPosY();
	}

	@Override
	public void setPosY(int posY) {
		element.setPosY(posY);
	}

	@Override
	public void setBounds(Integer x, Integer y, Integer w, Integer h) {
		// getElement() returns the same field, so bounds changes go only to the wrapped node. Any
		// limits it applies, such as ignoring width or height, still hold.
		getElement().setBounds(x, y, w, h);
	}

	@Override
	public int getId() {
		// Returns the wrapped node's id field, so the decorator and its node share one identity.
		return element.id;
	}

	/**
	 * @return decorated node
	 */
	public AbstractNode getElement() {
		return element;
	}

	@Override
	public Color getBackgroundColor() {
		return element.getBackgroundColor();
	}

	@Override
	public void setBackgroundColor(Color backgroundColor) {
		// The color is stored both here and on the wrapped node, but the getters above return only
		// the wrapped node's value.
		super.setBackgroundColor(backgroundColor);
		element.setBackgroundColor(backgroundColor);
	}

	@Override
	public Color getForegroundColor() {
		return element.getForegroundColor();
	}

	@Override
	public void setForegroundColor(Color foregroundColor) {
		super.setForegroundColor(foregroundColor);
		element.setForegroundColor(foregroundColor);
	}

	@Override
	public Create getCreateEvent() {
		return element.getCreateEvent();
	}

	@Override
	public Edit getEditEvent(boolean mandatory) {
		return element.getEditEvent(mandatory);
	}

	@Override
	public void setInputText(String inputText) {
		element.setInputText(inputText);
	}

	@Override
	public String getInputText() {
		return element.getInputText();
	}

	@Override
	public void addObserver(Observer o) {
		// Observers are registered on the wrapped node's obs. Events the node raises itself
		// therefore reach listeners that were added through the decorator.
		element.obs.addObserver(o);
	}

	@Override
	public void deleteObserver(Observer o) {
		element.obs.deleteObserver(o);
	}

	@Override
	public void notifyObservers(TelraLiaEvent event) {
		// Events sent through the decorator go to those same observers of the wrapped node.
		element.obs.notifyObservers(event);
	}

	@Override
	public String getName() {
		return element.getName();
	}

	@Override
	public boolean requestLock(int userID) {
		// Every lock call is passed to the wrapped node, so wrapping a node never creates a second
		// lock for it.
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
		// Move handling is also left entirely to the wrapped node.
		element.handleMovingChanges(after);
	}

}
