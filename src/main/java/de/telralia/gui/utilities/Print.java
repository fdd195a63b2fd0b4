package de.telralia.gui.utilities;

import de.telralia.diagram.Diagram;

/**
 * Simple class to print the JComponent of a Diagram
 */

public class Print {
    
    public Print(Diagram diagram) {
        // Printing starts as soon as the object is constructed.
        PrintUtilities.printComponent(diagram);
    }
    
}
