package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.networking.xmlcommunication.Create;
import de.telralia.networking.xmlcommunication.XMLCoords;
import de.telralia.networking.xmlcommunication.XMLText;

import java.awt.Graphics2D;

/**
 * Represents an object node in UML activity diagrams.
 * 
 */
public class ObjectNode extends AbstractNode {
	public static final String DIAGRAMOBJ_NAME = "ObjectNode";

	/**
	 * Constructs an ObjectNode instance.
	 */
	public ObjectNode() {
		// Width and height come from AbstractNode's constructor unless the four-argument
		// constructor sets them.
		super();
	}

	/**
	 * See {@link #ObjectNode()}
	 *
	 * @param posX
	 *            x position
	 * @param posY
	 *            y position
	 */
	public ObjectNode(int posX, int posY) {
		this();

		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * See {@link #ObjectNode(int, int)}
	 * 
	 * @param posX
	 *            x position
	 * @param posY
	 *            y position
	 * @param width
	 *            width
	 * @param height
	 *            height
	 */
	public ObjectNode(int posX, int posY, int width, int height) {
		// The position is set first, then the size overrides whatever the default constructor set.
		this(posX, posY);

		this.width = width;
		this.height = height;
	}

	@Override
	public void paint(Graphics2D g, Diagram d) {
		// Paint the object
		g.setColor(getBackgroundColor());
		// The fill comes before the outline so the border is not painted over. drawRect spans one
		// pixel more than fillRect in each direction.
		g.fillRect(getPosX(), getPosY(), getWidth(), getHeight());
		// The text is painted last so it stays on top of the box.
		g.setColor(getForegroundColor());
		g.drawRect(getPosX(), getPosY(), getWidth(), getHeight());

		// Paint the text
		paintText(g);
	}
	
	@Override
	public Create getCreateEvent() {
		// Height is passed before width, as in the other nodes.
		return new Create(
				id,
				DIAGRAMOBJ_NAME,
				new XMLCoords(getPosX(), getPosY(), getHeight(), getWidth()),
				new XMLText(getInputText()),
				null);
	}

	@Override
	public String getName() {
		return DIAGRAMOBJ_NAME;
	}
}
