package de.telralia.gui.utilities;

import de.telralia.diagram.Diagram;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Klasse zum Erzeugen eines PNGs aus einem Diagramm
 */
public class PNGGenerator {

// Sonstiges
    private Diagram diagram;
    private ResourceBundle captions;


    /**
     * Erzeugt die PNG-Datei
     * @param  savePath  der Speicherpfad für das PNG-File 
     * @param  diagram  das Diagramm, welches als PNG-File gespeichert werden soll
     */
    public PNGGenerator(String savePath, Diagram diagram){
        captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
        RenderedImage rendImage;
        // Haengt die Endung an den Dateinamen an, wenn sie fehlt
        if(!savePath.endsWith(".png"))
                savePath += ".png";

        this.diagram = diagram;
        rendImage = createImage();

        try{
            File file = new File(savePath);
            ImageIO.write(rendImage, "png", file);
        }catch (IOException e){
            // Error Message wird dem User mit passender Meldung angezeigt
            JOptionPane.showMessageDialog(this.diagram,
                    captions.getString("generating_image_error"),
                    captions.getString("generating_image_error_title"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Methode zum "drucken" des Diagramms auf ein neues Image
     *
     * @return gerenderte Image
     */
    private RenderedImage createImage() {
        // A width or height of 0 makes the BufferedImage constructor throw
        // IllegalArgumentException.
        int width = diagram.getWidth();
        int height = diagram.getHeight();
        // With TYPE_INT_ARGB and no background fill, areas the diagram does not paint stay fully
        // transparent in the PNG.
        BufferedImage bufferedImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = bufferedImage.createGraphics();

        diagram.paint(g2d);
        // The graphics context is released once painting is done. The image stays valid.
        g2d.dispose();

        return bufferedImage;
    }

}
