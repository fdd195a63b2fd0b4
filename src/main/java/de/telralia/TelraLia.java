/*
 * Starts the program: main queues the creation of one SessionWindow on the Swing event dispatch
 * thread and returns at once.
 */
package de.telralia;

import de.telralia.gui.SessionWindow;

import javax.swing.SwingUtilities;

/**
 * Startklasse: oeffnet ein SessionWindow im Event-Dispatch-Thread.
 */
public class TelraLia {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new SessionWindow();
            }
        });
    }
}
