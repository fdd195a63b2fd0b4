package de.telralia.gui.utilities;

import de.telralia.ObjectLibrary;
import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.gui.SessionWindow;
import de.telralia.networking.xmlcommunication.AbstractXMLSegment;
import de.telralia.networking.xmlcommunication.Create;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Diese Klasse wird verwendet, um das Laden und Importieren von ".Telralia"-Files zu handhaben.
 */
public class Load {

    private ObjectLibrary objlib = ObjectLibrary.getInstance();
    private XMLEventReader xmlIn;
    private FileInputStream input;
    private SessionWindow session;
    private ResourceBundle captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
    private CreateHandle handle;
    private boolean load;
    private Diagram d;

    /**
     * Konstruktor der Klasse Load.
     * Es findet erst alles Notwendige fuer die Ausfuehrung statt.
     * Die Nutzung dieses Konstruktors kann sowohl fuer das Laden als auch fuer das Importieren benutzt werden.
     *
     * @param path Speicherpfad des Files
     * @param fileName Name des zu oeffnenden Files
     * @param d Das Diagram, in dem das File eingefuegt wird
     * @param isLoad TRUE wenn Laden, FALSE wenn Importieren
     */
    public Load(String path, String fileName, Diagram d, boolean isLoad) {
        // The path is concatenated without a separator, so it must end with one. For example,
        // "/home/x/" + "a.telralia".
        String s = path + fileName;
            try {
                load = isLoad;
                this.d = d;
                input = new FileInputStream(s);
                // Loading opens a new SessionWindow and fills its diagram. Importing inserts into
                // the given diagram instead.
                if (load) {
                    session = new SessionWindow();
                    handle = new CreateHandle(session.getDiagram());
                    session.setSavedBefore(s);
                    session.setTitle(fileName + " - " + session.getWindowName());
                    session.setAktFileName(fileName);
                } else {
                    handle = new CreateHandle(this.d);
                }
                //  Handling wenn das richtige fileformat nicht da ist.
                if (!s.endsWith(".telralia")) {

                    if(load)
                        JOptionPane.showMessageDialog(session,
                            captions.getString("load_notTelraliaFile"),
                            captions.getString("load_notTelraliaFile_title"),
                            JOptionPane.ERROR_MESSAGE);
                     else
                        JOptionPane.showMessageDialog(this.d.getSessionWindow(),
                            captions.getString("import_invalid_file"),
                            captions.getString("import_invalid_file_title"),
                            JOptionPane.ERROR_MESSAGE);
                } else {

                    // Everything is deselected before an import so that only the imported elements
                    // end up selected.
                    if (!load) {
                        this.d.deselectAll();
                    }

                    loadFile();

                    if (!load) {
                        // Imported elements are selected by their new diagram IDs, the second
                        // value of each pair.
                        List<Pair<Integer, Integer>> list = handle.getIds();
                        for (Pair<Integer, Integer> p : list) {
                            AbstractElement e = this.d.getElementbyID(p.second);
                            this.d.selectItem(e);
                        }
                    }
                }
                // The stream is closed only on this path. The catch blocks do not close it.
                input.close();
            } catch (FileNotFoundException ex) {
                JOptionPane.showMessageDialog(this.d.getSessionWindow(),
                                captions.getString("import_fileNotFound"),
                                captions.getString("import_fileNotFound_title"),
                                JOptionPane.ERROR_MESSAGE);
            } catch (IOException ex) {
                if(load){
                    JOptionPane.showMessageDialog(session,
                            captions.getString("import_fileNotFound"),
                            captions.getString("import_fileNotFound_title"),
                            JOptionPane.ERROR_MESSAGE);
                }
                else {
                   JOptionPane.showMessageDialog(this.d.getSessionWindow(),
                                captions.getString("import_fileNotFound"),
                                captions.getString("import_fileNotFound_title"),
                                JOptionPane.ERROR_MESSAGE); 
                }
                    
            } catch (Exception ex) {
                // When importing, session is null, so this dialog has no owner window.
                JOptionPane.showMessageDialog(session,
                        captions.getString("load_notTelraliaFile"),
                        captions.getString("load_notTelraliaFile_title"),
                        JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Auslegung des Einlesens des Files, welches in einem
     * input stream gehaelt wird.
     */
    private void loadFile() throws Exception {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // Keine externen Entities und DTDs aus der Datei verarbeiten
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            // The file is always decoded as UTF-8, whatever encoding it declares.
            xmlIn = factory.createXMLEventReader(input, "utf-8");
            XMLEvent evt = xmlIn.nextEvent();
            // The first event must be the start of the document and the next one the root element
            // "shundfile".
            AbstractXMLSegment.expectStartofDocument(evt);

            //  Start des File-Tags
            evt = xmlIn.nextEvent();
            AbstractXMLSegment.enterStartElement(evt, "shundfile");

            //  Auslegen aller Tags und alle Elemente in das Diagramm/Session Eintragen
            while (xmlIn.hasNext()) {
                // peek is used instead of nextEvent so that Create.parse gets the reader
                // positioned at the create start tag.
                evt = xmlIn.peek();
                // The first end element at this level ends reading, and anything after it is
                // ignored.
                if (evt instanceof EndElement) {
                    return;
                } else if (evt instanceof StartElement) {
                    String tag = ((StartElement) evt).getName().getLocalPart();
                    //  Wenn es ein Create Tag ist
                    if (tag.equals("create")) {
                        handle.handleCreate(Create.parse(xmlIn));
                    } else {
                        JOptionPane.showMessageDialog(session,
                                captions.getString("load_notValidFile"),
                                captions.getString("load_notValidFile_title"),
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } else {
                    JOptionPane.showMessageDialog(session,
                            captions.getString("load_notValidFile"),
                            captions.getString("load_notValidFile_title"),
                            JOptionPane.ERROR_MESSAGE);
                    //escaping while loop
                    return;
                }
            }
        } catch (XMLStreamException ex) {
            // Parse errors are logged and handed on; the constructor reports them.
            Logger.getLogger(Load.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } catch (Exception ex) {
            Logger.getLogger(Load.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }
}
