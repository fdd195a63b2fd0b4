package de.telralia.gui.utilities;

import de.telralia.ObjectLibrary;
import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractEdge;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.networking.xmlcommunication.Create;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse stellt die Funktion bereit, ein Create-Segment in ein diagramm einzufuegen.
 * Desweiteren bietet sie die Moeglichkeit, eine Liste von IDs-Paaren zu erhalten. Diese
 * werdem benutzt, um festzustellen, welche Elemente erzeugt wurden. Ein IDs-Paar besteht
 * aus der ID aus dem Create-Segment und der beim Einfuegen im Diagramm vergebenen ID.
 *
 */
public class CreateHandle {

    private Diagram d;
    /**
     * Each pair is (ID from the Create segment, ID after insertion into the diagram), stored in
     * insertion order.
     */
    private List<Pair<Integer, Integer>> ids;
    private ObjectLibrary objlib = ObjectLibrary.getInstance();

    public CreateHandle (Diagram d) {
        this.d = d;
        ids = new ArrayList<Pair<Integer, Integer>>();
    }
    /**
     * Fuegt das uebergebene Create-Segment in das Diagramm ein. Dabei werden die
     * temporaeren Id`s auf 0 gesetzt und der Liste ids hinzugefuegt.
     *
     * @param create das zu pruefende Create-Segment
     */
    public void handleCreate(Create create) {
        AbstractElement neuesElement = objlib.getNewDiagramObject(create, d);
        // The segment ID is saved before it is reset to 0. The ID read after addElement is
        // recorded as the new one.
        int oldId = neuesElement.getId();
        neuesElement.setId(0);
        //Ermittlung der Startelemente
        if (neuesElement instanceof AbstractEdge){
        // Endpoints are matched only against elements created earlier through this handle, so a
        // Create must come after the Creates of its endpoints. The start is looked up among nodes
        // only.
        for (Pair<Integer, Integer> p : ids) {
                if (create.endpoints.start == p.first){
                    List<AbstractNode> nodeList = d.getNodeList();
                    for(AbstractNode nd : nodeList ){
                        if (nd.getId() == p.second){
                            ((AbstractEdge) neuesElement).setStartElement(nd);
                        }
                    }
                }
            }
        //Ermittlung des Endelementes
            for (Pair<Integer, Integer> p : ids) {
                if (create.endpoints.end == p.first){
                        //Ermittlung direkt ueber die Diagrammvariablen
                        List<AbstractNode> nodeList = d.getNodeList();
                        List<AbstractEdge> edgeList = d.getEdgeList();
                        // The flag marks a node match, and edges are searched for the end element
                        // only when no node has that ID.
                        boolean flag = false;
                        for(AbstractNode nd : nodeList){
                            if(nd.getId() == p.second){
                                flag = true;
                                ((AbstractEdge) neuesElement).setEndElement(nd);
                            }
                        }
                        if (flag != true){
                        for(AbstractEdge ed : edgeList){
                            if (ed.getId() == p.second){
                                ((AbstractEdge) neuesElement).setEndElement(ed);
                            }
                        }
                    }
                }
            }
        }
        //Eintrag in das Diagramm
        d.addElement(neuesElement, false);
        //Merken der alten und neuen ID
        int newId = neuesElement.getId();
        ids.add(new Pair<Integer, Integer>(oldId, newId));
    }

    /**
     * Liefert die aktuelle liste der IDs von allen Elementen in diesem Handle
     * 
     * @return liste der ids
     */
    public List<Pair<Integer, Integer>> getIds() {
        // This returns the live list, so later handleCreate calls keep extending it.
        return ids;
    }



}
