package de.telralia.gui;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * Button des Symbolleisten.
 */
@SuppressWarnings("serial")
public class JIconButton extends JToggleButton {
    private static final long serialVersionUID = 652342344535435234L;
    
    /**
     *
     * @param file das Symbol, welches dem Button zugeordnet werden soll.
     */
    public JIconButton(final String file) {
        // The path is resolved relative to this class's package unless it starts with a slash; a
        // missing file makes getResource return null.
        super(new ImageIcon(JIconButton.class.getResource(file)));

    }
}
