/*
 * Prints one component on a single page. print() gets the platform printer job and registers this
 * object as its Printable. It starts the job only if the user confirms the print dialog. The job
 * then calls the three-argument print for each page index, which draws the component moved into
 * the imageable area and shrunk to fit. A PrinterException is shown as an error dialog over the
 * component, with its caption taken from the L10N/Messages bundle.
 */
package de.telralia.gui.utilities;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Druckt eine Komponente auf einer Seite, nachdem der Benutzer den Druckdialog
 * bestaetigt hat.
 */
public class PrintUtilities implements Printable {
    private Component component;

    public PrintUtilities(Component component) {
        this.component = component;
    }

    public static void printComponent(Component component) {
        new PrintUtilities(component).print();
    }

    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                ResourceBundle captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
                JOptionPane.showMessageDialog(component, ex.getLocalizedMessage(),
                        captions.getString("error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        // Die ganze Komponente steht auf der ersten Seite, wenn noetig verkleinert.
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        // The smaller ratio makes both sides fit, and the outer min stops enlarging: a 1000 by 500
        // component on a 468 by 648 area gets 0.468, while a small one keeps 1.
        double scale = Math.min(1, Math.min(pageFormat.getImageableWidth() / component.getWidth(),
                pageFormat.getImageableHeight() / component.getHeight()));
        g2d.scale(scale, scale);
        component.print(g2d);
        return PAGE_EXISTS;
    }
}
