/*
 * A drawing tool for vertical bar nodes. Construction replaces the diagram cursor with a custom
 * bar image. Each mouse press places a new VBarNode centered on the click and adds it to the
 * diagram. Unless the diagram's current tool has its toolbar lock set, the press then switches the
 * diagram to a PointerTool and selects the pointer button, so one node is placed per activation.
 * Movement, drag, release, key and paint events do nothing.
 */
package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.ActivityNode;
import de.telralia.diagram.elements.VBarNode;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

/**
 * diese Klasse erzeugt die GUI-Elemente fuer das Erzeugen von VBarNodes
 *
 */
public class VBarNodeTool extends AbstractTool
{
    /**
     * Konstruktor, der den Cursor fuer das Erzeugen von VBarNodes setzt
     * @param diagram ist die Zeichenfläche
     */
    public VBarNodeTool (Diagram diagram)
    {
        super(diagram);

        Image img = new ImageIcon(ActivityNode.class.getResource("/cursors/vbar_c.png")).getImage();
        // The hotspot new Point() is (0, 0), which is the top-left corner of the cursor image.
        Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(), "ActivityNode");
        diagram.setCursor(c);
    }

    @Override
    public void mousePressed (MouseEvent e)
    {
        AbstractNode node = new VBarNode();
        // Half the node size is subtracted so the click lands on the node's center; for example, a
        // click at x 100 with a width of 20 gives posX 90.
        node.setPosX(e.getX() - node.getWidth()/2);
        node.setPosY(e.getY() - node.getHeight()/2);
        diagram.addElement(node);

        // Ohne toolbarLock auf PointerTool umschalten
        if ((!diagram.getCurrentTool().isToolbarLock())) {
        diagram.setCurrentTool(new PointerTool(diagram));
        diagram.getSessionWindow().getToolBar().getPointerToolButton().setSelected(true);
        }
    }

    @Override
    public void mouseReleased (MouseEvent e)
    {}

    @Override
    public void mouseDragged (MouseEvent e)
    {}

    @Override
    public void mouseMoved (MouseEvent e)
    {}

    @Override
    public void paint (Graphics2D g)
    {}
    @Override
    public void cleanup ()
    {
        diagram.setCursor(diagram.getCursor());
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

}
