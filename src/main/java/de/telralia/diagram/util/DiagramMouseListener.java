/*
 * Forwards mouse presses, releases, drags and moves on a diagram to the tool the diagram reports
 * as current. The tool is looked up again for each event, so a change of tool takes effect on the
 * next event without registering this listener again. Clicks, enters and exits fall through to the
 * adapter's empty defaults.
 */
package de.telralia.diagram.util;

import de.telralia.diagram.Diagram;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Mouse Listener for the Diagram.
 */
public class DiagramMouseListener extends MouseInputAdapter {
    /** Current Diagram. */
    private Diagram diagram;

    /**
     * Creates a MouseListener for a Diagram.
     * @param d Current Diagram
     */
    public DiagramMouseListener(final Diagram d) {
        diagram = d;
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        diagram.getCurrentTool().mousePressed(e);
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        diagram.getCurrentTool().mouseReleased(e);
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
        diagram.getCurrentTool().mouseDragged(e);

    }

    @Override
    public void mouseMoved(final MouseEvent e) {
        diagram.getCurrentTool().mouseMoved(e);
    }
}
