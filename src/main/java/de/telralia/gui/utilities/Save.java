package de.telralia.gui.utilities;

import de.telralia.diagram.Diagram;
import de.telralia.networking.xmlcommunication.AbstractXMLSegment;
import de.telralia.networking.xmlcommunication.TelraLiaEvent;

import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;

/** Creates an XML file given by the path.
 * The document is created from the current state of the diagram.
 */
public class Save {
    
    private XMLEventWriter xmlOut;
    private FileOutputStream out;
    private XMLEventFactory xmlFactory = XMLEventFactory.newInstance();
    private Diagram diagram;
    /**
     * Constructor; saves the whole diagram to the given path.
     * File is given path.telralia
     *
     * @param s: path to the file
     * @param d: diagram to be saved
     */
    public Save(String s, Diagram d) throws Exception {
        try {
            diagram = d;

            // The suffix check is case-sensitive, so "x.TELRALIA" becomes "x.TELRALIA.telralia".
            if(!s.endsWith(".telralia"))
                out = new FileOutputStream(s+".telralia");
            else
                out = new FileOutputStream(s);
            // The stream is closed even when writing fails.
            try {
                createFile();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // The caller reports the failure to the user.
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Writes every event of the diagram's current state into a
     * "shundfile" root element.
     */
    
    private void createFile() throws Exception {
        try {
            // The output is encoded as UTF-8 regardless of the platform default.
            xmlOut = XMLOutputFactory.newInstance().createXMLEventWriter(out, "utf-8");
            xmlOut.add(xmlFactory.createStartDocument());
            xmlOut.add(xmlFactory.createStartElement("", null, "shundfile"));
            List<TelraLiaEvent> result = diagram.getCurrentState();
            Iterator<TelraLiaEvent> iterator = result.iterator();
            while (iterator.hasNext()) {
                    // Each event writes itself as a child of the root element, in the order
                    // returned by getCurrentState.
                    AbstractXMLSegment seg = iterator.next();
                    seg.write(xmlOut, xmlFactory);
            }
            xmlOut.add(xmlFactory.createEndElement("", null, "shundfile"));
            xmlOut.add(xmlFactory.createEndDocument());
            // Closing the writer flushes what it still buffers; the stream stays open.
            xmlOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
