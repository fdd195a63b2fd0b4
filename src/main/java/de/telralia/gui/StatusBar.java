package de.telralia.gui;

import java.awt.Dimension;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Statusleiste im unteren Bereich des Main Frames.
 */
@SuppressWarnings("serial")
public class StatusBar extends JLabel {
    private ResourceBundle captions;

    /** Initialisiert die Statusleiste. */
    public StatusBar() {
        captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
        // Only the 17 pixel height matters here; the layout may stretch the 100 pixel width.
        setPreferredSize(new Dimension(100, 17));
        setBorder(BorderFactory.createLoweredBevelBorder());
        setMessage(captions.getString("statusbar"));
    }

    /**
     * Setzt den Text der Statusleiste.
     * @param message Text der Statusleiste
     */
    public void setMessage(final String message) {
        // The leading space keeps the text off the bevel border.
        setText(" " + message);
    }
}
