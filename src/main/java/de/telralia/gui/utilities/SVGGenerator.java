package de.telralia.gui.utilities;

import de.telralia.diagram.Diagram;

import java.awt.Dimension;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Use Batiks SVGGraphics to generate SVGFile.
 */
public class SVGGenerator {

    private Diagram diagram;
    private String s;
    private Document doc;

    /**
     * Constructor; calls method {@link #saveSVG()}
     * @param s: path to file
     * @param d: diagram to be saved
     */

    public SVGGenerator(String s, Diagram d) {
        try {
            diagram = d;
            this.s = s;
            // The selection is cleared before painting, so the file shows the diagram unselected.
            diagram.deselectAll();
            saveSVG();

        } catch (IOException ex) {

            // A failure is logged and shown to the user, as the PNG and JPG export do.
            Logger.getLogger(SVGGenerator.class.getName()).log(Level.SEVERE, null, ex);
            ResourceBundle captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
            JOptionPane.showMessageDialog(diagram, captions.getString("generating_image_error"),
                    captions.getString("generating_image_error_title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Paints the diagram into an SVG document and writes it to the file,
     * appending ".svg" to the path if it is missing.
     * @throws IOException if the file can not be written
     */
    public void saveSVG() throws IOException {
        FileWriter fileWriter = null;
        try {
            DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
            String svgNS = SVGDOMImplementation.SVG_NAMESPACE_URI;
            doc = impl.createDocument(svgNS, "svg", null);
            SVGGraphics2D g = new SVGGraphics2D(doc);
            // The SVG canvas has the current pixel size of the diagram component.
            g.setSVGCanvasSize(new Dimension(diagram.getWidth(), diagram.getHeight()));
            diagram.paint(g);

            // The suffix check is case-sensitive, so "a.SVG" is written as "a.SVG.svg".
            if (!s.endsWith(".svg")) {
                fileWriter = new FileWriter(s + ".svg");
            } else {
                fileWriter = new FileWriter(s);
            }

            // false makes Batik write styling as attributes instead of CSS style properties.
            g.stream(fileWriter, false);
            fileWriter.close();

        } catch (SVGGraphics2DIOException ex) {
            Logger.getLogger(SVGGenerator.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(SVGGenerator.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            // Closing again after a successful close does no harm.
            if (fileWriter != null) {
                fileWriter.close();
            }
        }

    }
}
