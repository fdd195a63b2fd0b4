/*
 * Builds a right-click popup for diagram elements with entries for editing text, cut, copy, delete
 * and removing edge waypoints. init creates the items and attaches one listener to each.
 * mouseClicked then enables, disables, shows or hides entries according to the kind of selected
 * element and the diagram state, and opens the popup at the click point. The listeners read the
 * selectedElement and event fields only when an entry is chosen, so the setters change what later
 * actions work on. Cut and copy hand off to the session window, delete to the diagram.
 */
package de.telralia.gui.utilities;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractEdge;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.FinalNode;
import de.telralia.diagram.elements.InitialNode;
import de.telralia.diagram.elements.NodeSelectionDecorator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Kontextmenue zum Bearbeiten/Anzeigen von Diagrammelementen
 */
public class ElementContextMenu {

    private JPopupMenu popup;
    private JMenuItem edit, delete, copy, cut, deleteWaypoint, deleteAllWaypoints;
    /**
     * A single separator instance is created with the object; mouseClicked only toggles its
     * visibility to show or hide the waypoint section.
     */
    private JPopupMenu.Separator seperator = new JPopupMenu.Separator();
    private AbstractElement selectedElement;
    /**
     * The mouse event that opened the menu; its coordinates are reused to place the popup and to
     * find the waypoint under the click.
     */
    private MouseEvent event;
    private Diagram diagram;
    private Copy copyClass;
    private ResourceBundle captions;

    /**
     * Erzeugt ein Kontextmenue.
     *
     * Wird verwendet, um Text ausgewaehlter Elemente zu bearbeiten.
     *
     * Im Kontextmenue stehen folgende Optionen zur Verfuegung:
     * Text Bearbeiten, Element ausschneiden, Element kopieren, Element loeschen
     * und bei Kanten das Loeschen von Wegpunkten
     *
     * @param selectedElement das selektierte Element
     * @param event das ausgeloeste MouseEvent
     * @param d das Diagramm, in dem das Element selektiert wurde
     */
    public ElementContextMenu(AbstractElement selectedElement, MouseEvent event, Diagram d){
        this.selectedElement = selectedElement;
        this.event = event;
        this.diagram = d;
        // The diagram's Copy object is kept so getCopyClass can hand it out.
        this.copyClass = diagram.getToCopy();
        
        // init must run first, since mouseClicked reads the menu items it creates.
        init();
        mouseClicked();
    }

    /**
     * Erzeugt ein Kontextmenue, in dem Ausschneiden und Kopieren deaktiviert sind.
     *
     * @param d das Diagramm, in dem das Menue benutzt wird
     */
    public ElementContextMenu(Diagram d){
        // This form sets no element or event and does not open the popup; a caller must use
        // setSelectedElement and setEvent before mouseClicked, which needs a non-null event.
        this.diagram = d;
        this.copyClass = diagram.getToCopy();

        init();
        // The disabled state holds only until mouseClicked runs, which sets cut and copy again
        // from readyToCut.
        cut.setEnabled(false);
        copy.setEnabled(false);
    }

    /**
     * Erzeugt Menueeintraege und weist diesen Actionlisteners zu.
     */
    public void init(){

        // Captions come from the bundle for the default locale; getString throws
        // MissingResourceException if a key is missing.
        captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());

        popup = new JPopupMenu();
        edit   = new JMenuItem(captions.getString("edit_text"));
        copy   = new JMenuItem(captions.getString("copy_element"));
        delete = new JMenuItem(captions.getString("delete_element"));
        cut    = new JMenuItem(captions.getString("cut_element"));
        deleteWaypoint = new JMenuItem(captions.getString("delete_waypoint"));
        deleteAllWaypoints = new JMenuItem(captions.getString("delete_all_waypoints"));

        // The add order fixes the menu order: element actions first, then the separator, then the
        // two waypoint entries.
        popup.add(edit);
        popup.add(cut);
        popup.add(copy);
        popup.add(delete);
        popup.add(seperator);
        popup.add(deleteWaypoint);
        popup.add(deleteAllWaypoints);

        editElementMenuListener();
        copyElementMenuListener();
        deleteElementMenuListener();
        cutElementMenuListener();
        deleteWaypointMenuListener();
        deleteAllWaypointsMenuListener();
    }


    /**
     * Setzt das Element welches selektiert wurde.
     * @param selectedElement ist das selektierte Element
     */
    public void setSelectedElement(AbstractElement selectedElement){
        this.selectedElement = selectedElement;
    }

    /**
     * Setzt das Event der selektierten Maustaste.
     * @param event ist das Event der selektierten Maustaste
     */
    public void setEvent(MouseEvent event){
        this.event = event;
    }

    /**
     * Aktiviert das Contextmenu (mit der rechten Maustaste), abhaengig von dem
     * selektierten Element
     */
    public void mouseClicked(){
       // Only a right-button event with a selected element opens the menu; any other button or a
       // null element leaves it closed.
       if (event.getButton() == MouseEvent.BUTTON3 && selectedElement != null){
           // Final-/InitialNode
           if(selectedElement instanceof FinalNode || selectedElement instanceof InitialNode ||
              (selectedElement instanceof NodeSelectionDecorator &&
              (((NodeSelectionDecorator)selectedElement).getElement() instanceof FinalNode ||
               ((NodeSelectionDecorator)selectedElement).getElement() instanceof InitialNode))){
                // Initial and final nodes, bare or wrapped in a NodeSelectionDecorator, get text
                // editing disabled and the waypoint section hidden.
                edit.setEnabled(false);
                seperator.setVisible(false);
                deleteWaypoint.setVisible(false);
                deleteAllWaypoints.setVisible(false);
                // Cut and copy are always enabled or disabled together, following
                // diagram.readyToCut.
                if(diagram.readyToCut()){
                        cut.setEnabled(true);
                        copy.setEnabled(true);
                    }else{
                        cut.setEnabled(false);
                        copy.setEnabled(false);
                    }
                popup.show(event.getComponent(), event.getX(), event.getY());
            } else if(selectedElement instanceof AbstractNode){      // Knoten
                // Edit stays available for at most one selected node; with two or more selected
                // nodes it is disabled.
                if(diagram.getSelectedNodes().size() <= 1)
                    edit.setEnabled(true);
                else
                    edit.setEnabled(false);
                if(diagram.readyToCut()){
                    cut.setEnabled(true);
                    copy.setEnabled(true);
                }else{
                    cut.setEnabled(false);
                    copy.setEnabled(false);
                }
                seperator.setVisible(false);
                deleteWaypoint.setVisible(false);
                deleteAllWaypoints.setVisible(false);
                popup.show(event.getComponent(), event.getX(), event.getY());      
            } else if (selectedElement instanceof AbstractEdge) {   // Kante
                // The same count of selected nodes decides edit for an edge; selected edges are
                // not counted.
                if(diagram.getSelectedNodes().size() <= 1)
                    edit.setEnabled(true);
                else
                    edit.setEnabled(false);

                if(diagram.readyToCut()){
                    cut.setEnabled(true);
                    copy.setEnabled(true);
                }else{
                    cut.setEnabled(false);
                    copy.setEnabled(false);
                }
                // The waypoint section is shown only in this edge branch; since the items persist
                // across calls to mouseClicked, the node branches hide it again after an edge has
                // shown it.
                seperator.setVisible(true);
                deleteWaypoint.setVisible(true);
                deleteAllWaypoints.setVisible(true);
                AbstractEdge edge = (AbstractEdge)selectedElement;
                // The entry is enabled only if the click hits a waypoint: for an edge with three
                // waypoints, index -1 or 3 disables it, and index 0 to 2 enables it.
                int index = edge.getWaypointIndexAt(event.getX(), event.getY());
                if (index == -1 || index >= edge.getWaypoints().size()){
                    deleteWaypoint.setEnabled(false);
                }
                else{
                    deleteWaypoint.setEnabled(true);
                }
                popup.show(event.getComponent(), event.getX(), event.getY());
            }
        }
    }

    /**
     * Bearbeiten des Textes eines Elementes
     */
    public void editElementMenuListener(){
        edit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // When a connector is present and connected, the element's lock is requested for
                // this user before the dialog opens; a refused lock ends the action without
                // editing.
                if (diagram.getSessionWindow().getConnector() != null
                        && diagram.getSessionWindow().getConnector().isConnected()){
                    int userID = diagram.getSessionWindow().getConnector().getUserID();
                    if (!selectedElement.requestLock(userID)){
                        System.out.println("Lock refused - UsrID: " + userID + " ElemID: " + selectedElement.getId());
                        return;
                    } else {
                        System.out.println("Lock granted - UsrID: " + userID + " ElemID: " + selectedElement.getId());
                    }
                }
                // With null selection values the dialog shows a free text field prefilled with the
                // current text; it returns null when cancelled.
                String text = (String)JOptionPane.showInputDialog(diagram.getSessionWindow(),
                        captions.getString("edit_text_message"),
                        captions.getString("edit_text_message_title"),
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        null,
                        selectedElement.getInputText());

                if(text != null){     // Wenn etwas eingegeben wurde
                    selectedElement.setInputText(text);
                    // Observers receive an edit event after the text is set, and the repaint shows
                    // the new text.
                    selectedElement.notifyObservers(selectedElement.getEditEvent(true));
                    diagram.repaint();
                }
                // The lock is released whether or not the text changed, including when the dialog
                // was cancelled.
                if (diagram.getSessionWindow().getConnector() != null
                        && diagram.getSessionWindow().getConnector().isConnected()){
                    int userID = diagram.getSessionWindow().getConnector().getUserID();
                    selectedElement.releaseLock(userID);
                }
            }
        });
    }


    /**
     * Loeschen eines Elements
     */
    public void deleteElementMenuListener() {
        delete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The action does not use selectedElement; deletion is left entirely to the
                // diagram.
                diagram.confirmDeleteAllElements();
            }
        });
    }

    /**
     * Kopieren eines Elements
     */
    public void copyElementMenuListener(){
        copy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                toCopy();
            }
        });
    }

    /**
     * Loeschen eines Waypoints
     */
    public void deleteWaypointMenuListener() {
        deleteWaypoint.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The cast relies on this entry being visible only when an edge was selected in
                // mouseClicked.
                AbstractEdge edge = (AbstractEdge) selectedElement;
                // The index is recomputed from the stored event when the entry is chosen and
                // range-checked again, so nothing is removed if no waypoint matches; the repaint
                // happens either way.
                int index = edge.getWaypointIndexAt(event.getX(), event.getY());
                if (index > -1 && index < edge.getWaypoints().size()) {
                    edge.deleteWaypoint(index);
                    // Observers get an edit event for the changed edge, as they do for text edits.
                    edge.notifyObservers(edge.getEditEvent(true));
                }
                diagram.repaint();
            }
        });
    }

    /**
     * Loeschen aller Waypoints
     */
    public void deleteAllWaypointsMenuListener() {
        deleteAllWaypoints.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                AbstractEdge edge = (AbstractEdge) selectedElement;
                // Unlike single deletion, no index check is needed; every waypoint of the edge is
                // cleared.
                edge.deleteAllWaypoints();
                edge.notifyObservers(edge.getEditEvent(true));
                diagram.repaint();
            }
        });
    }

    /**
     * Startet das Kopieren eines Objektes
     */
    public void toCopy(){
        // Same as Edit > Copy: remembers the IDs, enables paste and cancels a pending cut.
        diagram.getSessionWindow().copySelectedElements();
    }

    /**
     * Gibt die Klasse zurueck, welche die Informationen fuers kopieren enthaelt
     * @return copyClass
     */
    public Copy getCopyClass(){
        return copyClass;
    }

    /**
     * Setzt die Klasse, welche die Informationen fuers Kopieren enthaelt
     * @param c Klasse, die zum Kopieren bentoigt wird
     */
    public void setCopyClass(Copy c){
        copyClass = c;
    }


    /**
     * Cut-Methode
     */
    private void cutElementMenuListener() {
        cut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
            toCut();
            }
        });
    }

    /**
     * Startet das ausschneiden eines Objektes
     */
    public void toCut(){
        // Cutting is delegated to the session window with no reference to selectedElement.
        diagram.getSessionWindow().cutSelected();
    }

}
