package de.telralia.gui.utilities;

import de.telralia.diagram.Diagram;

import java.awt.Color;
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
 * Klasse zum Erzeugen eines JPGs aus einem Diagramm
 */
public class JPGGenerator {
    
// Sonstiges
    private Diagram diagram;
    private ResourceBundle captions;


    /**
     * Erzeugt die JPEG-Datei
     * @param  savePath  der Speicherpfad für das JPEG-File 
     * @param  diagram  das Diagramm, welches als JPEG-File gespeichert werden soll
     */
    public JPGGenerator(String savePath, Diagram diagram){
        captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
        RenderedImage rendImage;
        // Haengt die Endung an den Dateinamen an, wenn sie fehlt
        if(!savePath.endsWith(".jpg"))
                savePath += ".jpg";

        this.diagram = diagram;
        rendImage = createImage();

        try{
            File file = new File(savePath);
            ImageIO.write(rendImage, "jpg", file);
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
        // The image takes the current component size. A width or height of 0 makes the
        // BufferedImage constructor throw IllegalArgumentException.
        int width = diagram.getWidth();
        int height = diagram.getHeight();
        // TYPE_INT_RGB has no alpha channel and a new image starts black. The white fill gives
        // unpainted areas a white background.
        BufferedImage bufferedImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bufferedImage.createGraphics();
        
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, width, height);

        diagram.paint(g2d);
        // The graphics context is released once painting is done. The image stays valid.
        g2d.dispose();

        return bufferedImage;
    }

}
