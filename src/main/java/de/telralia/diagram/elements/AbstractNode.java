package de.telralia.diagram.elements;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.util.NodePart;
import de.telralia.networking.xmlcommunication.Edit;
import de.telralia.networking.xmlcommunication.XMLCoords;
import de.telralia.networking.xmlcommunication.XMLText;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

/**
 * Die AbstractNode-Klasse dient als Basisklasse fuer alle Knoten innerhalb
 * des Diagramms.
 * 
 */
public abstract class AbstractNode extends AbstractElement {

	public static final int MINWIDTH = 10;

	public static final int MINHEIGHT = 10;

	public static final int TEXT_SPACING = 5;

	/**
	 * Position des Objekts im Diagramm (x-Koordinate)
	 */
	protected int posX = 0;

	/**
	 * Position des Objekts im Diagramm (y-Koordinate)
	 */
	protected int posY = 0;

	/**
	 * Breite des Objekts im Diagramm
	 */
	protected int width = 100;

	/**
	 * Hoehe des Objekts im Diagramm
	 */
	protected int height = 50;

	public AbstractNode() {
		super();
	}

	public AbstractNode(int posX, int posY) {
		this();
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * Width and height are assigned directly here, without the MINWIDTH/MINHEIGHT clamp of the
	 * setters.
	 */
	public AbstractNode(int posX, int posY, int width, int height) {
		this(posX, posY);
		this.width = width;
		this.height = height;
	}

	@Override
	public Point getCenter() {
		// Integer division rounds down, so a width of 101 at x=0 gives a center x of 50.
		return new Point(getPosX() + getWidth() / 2,
				getPosY() + getHeight() / 2);
	}

	/**
	 * Gibt den Schnittpunkt der Linie von point zum Mittelpunkt mit dem Rand
	 * des Objekts zurueck
	 * 
	 * @param point
	 *            Ausgangspunkt der Linie
	 * @return Schnittpunkt / Mittelpunkt, wenn kein Schnittpunkt existiert
	 */
	public Point getBorderIntersection(Point point) {
		// The top, right, bottom and left sides are tested in that order, and the first crossing
		// wins, so at a corner the earlier side decides. A point inside the node gives a line that
		// reaches no side, and the center is returned.
		Line2D line = new Line2D.Double(point, this.getCenter());
		Point ret = getLineIntersection(line, new Line2D.Double(getPosX(),
				getPosY(), getPosX() + getWidth(), getPosY()));
		if (ret == null) {
			ret = getLineIntersection(line, new Line2D.Double(getPosX()
					+ getWidth(), getPosY(), getPosX() + getWidth(), getPosY()
					+ getHeight()));
		}
		if (ret == null) {
			ret = getLineIntersection(line, new Line2D.Double(getPosX()
					+ getWidth(), getPosY() + getHeight(), getPosX(), getPosY()
					+ getHeight()));
		}
		if (ret == null) {
			ret = getLineIntersection(line, new Line2D.Double(getPosX(),
					getPosY() + getHeight(), getPosX(), getPosY()));
		}
		if (ret == null) {
			ret = getCenter();
		}
		return ret;
	}

	/**
	 * Gibt den Schnittpunkt zweier Linien zurueck
	 * 
	 * @param line1
	 *            erste Linie
	 * @param line2
	 *            zweite Linie
	 * @return Schnittpunkt / null, wenn leer
	 */
	protected static Point getLineIntersection(Line2D line1, Line2D line2) {
		Point ret = null;
		// This is segment intersection in parameter form: u1 runs along line1 and u2 along line2.
		// Both must lie in [0,1] for the segments themselves to meet. A zero denominator also
		// covers collinear lines.
		double denominator = ((line2.getY2() - line2.getY1()) * (line1.getX2() - line1
				.getX1()))
				- ((line2.getX2() - line2.getX1()) * (line1.getY2() - line1
						.getY1()));
		double numerator1 = ((line2.getX2() - line2.getX1()) * (line1.getY1() - line2
				.getY1()))
				- ((line2.getY2() - line2.getY1()) * (line1.getX1() - line2
						.getX1()));
		double numerator2 = ((line1.getX2() - line1.getX1()) * (line1.getY1() - line2
				.getY1()))
				- ((line1.getY2() - line1.getY1()) * (line1.getX1() - line2
						.getX1()));
		// Parallele Linien haben keinen Schnittpunkt
		if (denominator != 0) {
			double u1 = numerator1 / denominator;
			double u2 = numerator2 / denominator;
			if (u1 >= 0 && u1 <= 1 && u2 >= 0 && u2 <= 1) {
				// Point.setLocation with double arguments rounds to the nearest int.
				ret = new Point();
				// Setting the X Y values in the Point representation
				ret.setLocation(line1.getX1() + u1
						* (line1.getX2() - line1.getX1()), line1.getY1() + u1
						* (line1.getY2() - line1.getY1()));
			}
		}
		return ret;
	}

	/**
	 * Gibt an, ob das Diagramm-Objekt einen bestimmten Punkt innhält
	 */
	@Override
	public boolean contains(int x, int y) {
		// Rectangle.contains excludes the right and bottom edges, so x = posX + width is outside.
		Rectangle r = new Rectangle(getPosX(), getPosY(), getWidth(),
				getHeight());
		return r.contains(x, y);
	}

	/**
	 * Gibt den Teil der Node zurueck, der in einem Punkt (x,y) liegt.
	 */
	public NodePart getPart(int x, int y) {
		NodePart part = NodePart.None;
		if (this.contains(x, y)) {
			part = NodePart.Object;
		}
		return part;
	}

	/**
	 * Gibt X-Position des Diagramm-Objekts zurueck.
	 */
	public int getPosX() {
		return posX;
	}

	/**
	 * Setzt X-Position des Diagramm-Objekts auf den gegebenen Wert
	 */
	public void setPosX(int posX) {
		this.posX = posX;
	}

	/**
	 * Gibt Y-Position des Diagramm-Objekts zurueck.
	 */
	public int getPosY() {
		return posY;
	}

	/**
	 * Setzt Y-Position des Diagramm-Objekts auf den gegebenen Wert
	 */
	public void setPosY(int posY) {
		this.posY = posY;
	}

	/**
	 * Gibt die Breite des Diagramm-Objekts zurueck
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Setzt Breite des Diagramm-Objekts auf den gegebenen Wert, mindestens
	 * aber auf MINWIDTH
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		if (width >= MINWIDTH) {
			this.width = width;
		} else {
			this.width = MINWIDTH;
		}
	}

	/**
	 * Gibt die Hoehe des Diagramm-Objekts zurueck
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Setzt Hoehe des Diagramm-Objekts auf den gegebenen Wert, mindestens
	 * aber auf MINHEIGHT
	 * 
	 * @param height
	 */
	public void setHeight(int height) {
		if (height >= MINHEIGHT) {
			this.height = height;
		} else {
			this.height = MINHEIGHT;
		}
	}

	/*
	 * Setzt Bounds, ein Null-Wert bedeutet, dass die Bound nicht gesetzt werden
	 * soll
	 */
	public void setBounds(Integer x, Integer y, Integer w, Integer h) {
		// A size below the minimum is dropped together with its coordinate, so a resize from the
		// left or top edge stops at the minimum instead of moving the node.
		if (w != null) {
			if (w < MINWIDTH) {
				w = null;
				x = null;
			} else {
				setWidth(w);
			}
		}
		if (h != null) {
			if (h < MINHEIGHT) {
				h = null;
				y = null;
			} else {
				setHeight(h);
			}
		}
		// Man achte auf die Reihung von x und y !
		if (x != null)
			setPosX(x);
		if (y != null)
			setPosY(y);
	}

	/**
	 * Zeichnet den Text des Diagramm-Objekts zentriert in den Textbereich
	 * 
	 * @param g
	 */
	public void paintText(Graphics2D g) {
		// Two passes break the text into the same lines. The first only measures the height of the
		// lines that fit; the second draws them, shifted down to center them vertically.
		if (getInputText() != null && getInputText().length() > 0) {
			Rectangle2D rect = this.getTextRect();
			double topPosition = 0;
			FontRenderContext frc = g.getFontRenderContext();
			AttributedString as = new AttributedString(getInputText());
			as.addAttribute(TextAttribute.FONT, getTextFont());
			as.addAttribute(TextAttribute.FOREGROUND, getForegroundColor());
			AttributedCharacterIterator aci = as.getIterator();
			LineBreakMeasurer lbm = new LineBreakMeasurer(aci, frc);
			while (lbm.getPosition() < getInputText().length()) {
				TextLayout layout = lbm.nextLayout((float) rect.getWidth());
				topPosition += layout.getAscent();
				// The line that would overflow the rect ends the pass and is never drawn. In the
				// second pass the continuation icon takes its place.
				if (topPosition + layout.getDescent() > rect.getHeight()) {

					topPosition += layout.getDescent() + layout.getLeading();
					break;
				}
				topPosition += layout.getDescent() + layout.getLeading();
			}
			int dy = 0;
			if (topPosition < rect.getHeight()) {
				// dy is the vertical offset. Example: a rect height of 40 and lines totalling 20
				// give dy 10. Text taller than the rect gets no offset.
				dy += (int) ((rect.getHeight() - topPosition) / 2);
			}
			topPosition = 0;
			// The measurer is rewound so the drawing pass breaks lines exactly as the measuring
			// pass did.
			lbm.setPosition(0);
			while (lbm.getPosition() < getInputText().length()) {
				TextLayout layout = lbm.nextLayout((float) rect.getWidth());
				topPosition += layout.getAscent();
				if (topPosition + layout.getDescent() > rect.getHeight()) {
					paintContinousTextIcon(g,
							(int) (rect.getX() + rect.getWidth() - 10),
							(int) (rect.getY() + rect.getHeight() - 5));
					topPosition += layout.getDescent() + layout.getLeading();
					break;
				}
				// Each line is centered horizontally. The y passed is the baseline, which is why
				// the ascent is added before drawing.
				layout.draw(g, (float) rect.getX() + (float) (rect.getWidth() - layout
						.getAdvance()) / 2.0f, (float) (topPosition + dy + rect
						.getY()));
				topPosition += layout.getDescent() + layout.getLeading();
			}
		}
	}

	@Override
	public Edit getEditEvent(boolean mandatory) {

		// XMLCoords takes height before width.
		return new Edit(id, mandatory, new XMLCoords(this.getPosX(),
				this.getPosY(), this.getHeight(), this.getWidth()),
				new XMLText(this.inputText), null, null);

	}

	/**
	 * Fuehrt anhand eines Edit-Events die empfangenen Aenderungen durch
	 * 
	 * @param edit
	 */
	@Override
	public void performChanges(Edit edit, Diagram parent) {
		if (this.getId() == edit.id) {
			// Sizes go through the clamping setters. edit.koordinaten and edit.text must both be
			// present, whereas AbstractEdge skips a missing text.
			this.setHeight(edit.koordinaten.h);
			this.setWidth(edit.koordinaten.w);
			this.setPosX(edit.koordinaten.x);
			this.setPosY(edit.koordinaten.y);
			this.setInputText(edit.text.text);
			parent.repaint();
		} else {
			throw new UnsupportedOperationException(
					"Dieses Edit war nicht fuer mich gedacht \n Meine ID: "
							+ this.getId() + " versus " + edit.id);
		}
	}

	@Override
	public String toString() {
		return "Eine Node. ID: " + id;
	}

	public abstract String getName();

	/**
	 * Gibt ein Rectangle zurueck, das den Bereich beschreibt, in dem der Text
	 * des Objektes liegt.
	 */
	protected Rectangle2D getTextRect() {
		// The node is inset by TEXT_SPACING on each side. A node at the minimum 10x10 would give
		// 0x0, so each side is kept at least 1.
		Rectangle result = new Rectangle(this.getPosX() + TEXT_SPACING,
				this.getPosY() + TEXT_SPACING, this.getWidth() - 2
						* TEXT_SPACING, this.getHeight() - 2 * TEXT_SPACING);
		if (result.getWidth() < 1) {
			result.setSize(1, (int) result.getHeight());
		}
		if (result.getHeight() < 1) {
			result.setSize((int) result.getWidth(), 1);
		}
		return result;
	}

	protected void paintContinousTextIcon(Graphics2D g, int posx, int posy) {
		// This is a downward triangle 10 wide and 5 high; paintText places it in the bottom right
		// corner of the text rect.
		Polygon poly = new Polygon();
		poly.addPoint(posx, posy);
		poly.addPoint(posx + 10, posy);
		poly.addPoint(posx + 5, posy + 5);
		g.setColor(this.getBackgroundColor());
		g.fillPolygon(poly);
		g.setColor(this.getForegroundColor());
		g.drawPolygon(poly);
	}
}
