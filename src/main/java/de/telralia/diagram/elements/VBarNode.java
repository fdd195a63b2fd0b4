package de.telralia.diagram.elements;

import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.XMLCoords;
import de.telralia.networking.xmlcommunication.XMLText;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Represents a vertical bar node in UML activity diagrams.
 * 
 */
public class VBarNode extends AbstractBarNode {
	public static final String DIAGRAMOBJ_NAME = "VBarNode";
	
	public VBarNode() {
		// The width is fixed to barThickness. The height keeps the superclass default unless the
		// three-argument constructor sets it.
		width = barThickness;
	}

	public VBarNode(int posX, int posY) {
		this();

		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * @param posX
	 *            x position
	 * @param posY
	 *            y position
	 * @param height
	 *            height
	 */
	public VBarNode(int posX, int posY, int height) {
		this(posX, posY);

		this.height = height;
	}

	/**
	 * Ignores the given value.
	 */
	@Override
	public void setWidth(int width) {
	}

	/**
	 * Ignores the given width value; the x position is kept when resizing.
	 */
	@Override
	public void setBounds(Integer x, Integer y, Integer w, Integer h) {
		// When resizing (w or h given), x is dropped so the bar keeps its horizontal position. A
		// pure move still passes x.
		if (w != null || h != null) {
			x = null;
		}
		// The width is always discarded, so only y and h can change besides x on moves.
		w = null;
		super.setBounds(x, y, w, h);
	}

	@Override
	public Create getCreateEvent() {
		return new Create(
				id,
				DIAGRAMOBJ_NAME,
				new XMLCoords(getPosX(), getPosY(), getHeight(), getWidth()),
				new XMLText(getInputText()),
				null);
	}

	@Override
	public void paintText(Graphics2D g) {
		String text = getInputText();
		
		// Null or empty text paints nothing.
		if (text != null && text.length() > 0) {
			// Determine height and width of the text to be written
			FontMetrics fm = g.getFontMetrics(getTextFont());
			Rectangle2D textRect = fm.getStringBounds(text, g);

			// Paint the text
			g.setColor(getForegroundColor());
			// The text is centered horizontally over the bar, with its baseline above the top.
			// Example: text 40 wide on a 5 px bar gives posX - 17. With text 16 high, the baseline
			// is posY - 11.
			g.drawString(
					text,
					getPosX() - ((int) textRect.getWidth() - getWidth()) / 2, 
					getPosY() - TEXT_DISTANCE - (int) (textRect.getHeight() / 2));
		}
	}

	@Override
	public String getName() {
		return DIAGRAMOBJ_NAME;
	}

}
