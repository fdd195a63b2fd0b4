package de.telralia.gui.tools;

import de.telralia.diagram.Diagram;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Loescht beim Erzeugen die aktuelle Auswahl (nach Bestaetigung), wie die
 * Entf-Taste und Bearbeiten > Loeschen. Die Toolbar ersetzt das Werkzeug sofort
 * wieder durch den PointerTool.
 */
public class DeleteTool extends AbstractTool {

	public DeleteTool(Diagram diagram) {
		super(diagram);
		this.diagram.confirmDeleteAllElements();
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void paint(Graphics2D g) {
	}

	@Override
	public void cleanup() {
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
