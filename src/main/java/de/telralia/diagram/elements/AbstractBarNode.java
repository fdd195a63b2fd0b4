/*
 * Paints a bar node as a rectangle filled in foreground color, then its text.
 */
package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;

import java.awt.Graphics2D;

public abstract class AbstractBarNode extends AbstractNode {
	public static final int TEXT_DISTANCE = 3;
	
	protected static int barThickness = 10;

    @Override
    public void paint(Graphics2D g, Diagram d) {
    	g.setColor(getForegroundColor());
    	// The +1 matches the span a same-size drawRect outline covers.
    	g.fillRect(getPosX(), getPosY(), getWidth() + 1, getHeight() + 1);
    	paintText(g);
    }

}
