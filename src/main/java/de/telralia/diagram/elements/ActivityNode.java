/*
 * Defines a rounded-rectangle node whose hit test and painting use the same arcSize, so clicks
 * match the drawn corners. Its Create event carries position, size and text under DIAGRAMOBJ_NAME.
 */
package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.XMLCoords;
import de.telralia.networking.xmlcommunication.XMLText;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class ActivityNode extends AbstractNode {
	
	protected static int arcSize = 10;
	
	public static final String DIAGRAMOBJ_NAME = "ActivityNode";
	
    public ActivityNode() {
		super();
	}
    public ActivityNode(int posX, int posY) {
		this();
		this.posX = posX;
		this.posY = posY;
	}
    /**
     * Sets width and height directly rather than through setWidth/setHeight, so values below
     * MINWIDTH or MINHEIGHT are kept.
     */
    public ActivityNode(int posX, int posY, int width, int height) {
		this(posX, posY);
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean contains(int x, int y) {
		RoundRectangle2D rr = new RoundRectangle2D.Double(getPosX(), getPosY(), getWidth(), getHeight(), arcSize, arcSize);
		return rr.contains(x, y);
	}
	

    @Override
    public void paint(Graphics2D g, Diagram d) {
    	// Fills the background first so the outline drawn afterwards stays on top; the text is
    	// painted last.
    	g.setColor(getBackgroundColor());
    	g.fillRoundRect(getPosX(), getPosY(), getWidth(), getHeight(), arcSize, arcSize);
    	g.setColor(getForegroundColor());
    	g.drawRoundRect(getPosX(), getPosY(), getWidth(), getHeight(), arcSize, arcSize);
    	paintText(g);
    }
    
	@Override
	public Create getCreateEvent() {
		// XMLCoords takes height before width, the same order AbstractNode.getEditEvent uses.
		return new Create(id, DIAGRAMOBJ_NAME, new XMLCoords(this.getPosX(), this.getPosY(), this.getHeight(), this.getWidth()), new XMLText(this.getInputText()), null, null);
	}
	
	@Override
	public String getName() {
		return DIAGRAMOBJ_NAME;
	}

}
