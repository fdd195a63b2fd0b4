package de.telralia.diagram.elements;

import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.XMLCoords;
import de.telralia.networking.xmlcommunication.XMLText;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * For splitting and joining the way of a flow a horizontal bar node is used.
 */
public class HBarNode extends AbstractBarNode {
	public static final String DIAGRAMOBJ_NAME = "HBarNode";

	public HBarNode() {
		super();
		// The height is fixed to the bar thickness and cannot change afterwards.
		this.height = AbstractBarNode.barThickness;
	}

	public HBarNode(int posX, int posY) {
		this();
		this.posX = posX;
		this.posY = posY;
	}

	public HBarNode(int posX, int posY, int width) {
		// The width is assigned directly here; the height still comes from this().
		this();
		this.posX = posX;
		this.posY = posY;
		this.width = width;
	}

	@Override
	public void setHeight(int height) {
		// do nothing - height stays the bar thickness
	}

	@Override
	public void setBounds(Integer x, Integer y, Integer w, Integer h) {
		// y is only changed when moving, not when resizing
		if (w != null || h != null) {
			// When resizing, the bar keeps its vertical position and only x and width can change.
			// When moving, both x and y apply.
			y = null;
		}

		// height can never be set
		h = null;

		super.setBounds(x, y, w, h);
	}

	@Override
	public Create getCreateEvent() {
		return new Create(
				this.id,
				HBarNode.DIAGRAMOBJ_NAME,
				new XMLCoords(this.getPosX(), this.getPosY(), this.getHeight(),
						this.getWidth()), new XMLText(this.getInputText()), null);
	}

	@Override
	public void paintText(Graphics2D g) {
		String text = getInputText();
		if (text != null && text.length() > 0) {
			FontMetrics fm = g.getFontMetrics(getTextFont());

			Rectangle2D textRect = fm.getStringBounds(text, g);
			g.setColor(getForegroundColor());
			// The label sits to the left of the bar with a 3 px gap. Its baseline is half the text
			// height below the bar's top.
			g.drawString(text, this.getPosX() - TEXT_DISTANCE - (int) textRect.getWidth(),
					this.getPosY() + (int) (textRect.getHeight() / 2));
		}
	}

	public String getName() {
		return HBarNode.DIAGRAMOBJ_NAME;
	}
}
