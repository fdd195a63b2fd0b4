package de.telralia.diagram.util;

import de.telralia.diagram.Diagram;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key Listener for the Diagram.
 */
public class DiagramKeyListener extends KeyAdapter {
    /** Current diagram. */
    private Diagram diagram;
    /** Control key pressed? */
    private boolean modifierCtrl;

    /**
     * Creates a KeyListener for a diagram.
     * @param d Diagram
     */
    public DiagramKeyListener(final Diagram d) {
        diagram = d;
        modifierCtrl = false;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        // Each key event goes to whichever tool is current at that moment, so switching tools
        // changes handling without registering new listeners.
        diagram.getCurrentTool().keyPressed(e);
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        diagram.getCurrentTool().keyReleased(e);
    }

    @Override
    public void keyTyped(final KeyEvent e) {
        diagram.getCurrentTool().keyTyped(e);
    }

}
