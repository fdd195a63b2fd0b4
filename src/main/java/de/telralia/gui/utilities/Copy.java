package de.telralia.gui.utilities;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractEdge;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.EdgeSelectionDecorator;
import de.telralia.diagram.elements.NodeSelectionDecorator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Klasse, die das Verhalten von Copy/Paste realisiert.
 */
public class Copy {
    // Veränderliche Werte
    private boolean toCopy;
    /**
     * This holds the IDs of the selected nodes first, followed by the IDs of the selected edges.
     */
    private List<Integer> copyID;
    // Sonstiges
    private Diagram diagram;


    /**
     * Konstruktor der Copy-Klasse.
     * @param  d das Diagramm, dessen Elemente kopiert werden sollen
     */
    public Copy(Diagram d){
        toCopy = false;
        diagram = d;
        copyID = new ArrayList<Integer>();
    }


    /**
     * Fügt die IDs aller selektierten Elemente in eine Liste ein.
     */
    public void rememberID(){
        toCopy = true;
        // The previous IDs are cleared so that each call reflects only the current selection.
        removeCopyID();

        List<AbstractNode> nodeList = diagram.getNodeList();
        // Locking on the list object only guards against writers that synchronize on the same list
        // instance.
        synchronized (nodeList) {
            Iterator<AbstractNode> itNode = nodeList.iterator();
            while(itNode.hasNext()){
                AbstractNode ac = itNode.next();
                // A node counts as selected when it is wrapped in a NodeSelectionDecorator. The ID
                // is read through the decorator.
                if(ac instanceof NodeSelectionDecorator)
                    copyID.add(ac.getId());
            }
            // Wenn die toCopy-Liste ganz leer geblieben ist, wird toCopy = false gesetzt.
            if(copyID.isEmpty())
                toCopy= false;
        }

        // Edges are added after the emptiness check, so a selection of edges only leaves toCopy
        // false.
        List<AbstractEdge> edgeList = diagram.getEdgeList();
        synchronized (edgeList) {
            Iterator<AbstractEdge> itEdge = edgeList.iterator();
            while(itEdge.hasNext()){
                AbstractEdge ac = itEdge.next();
                if(ac instanceof EdgeSelectionDecorator)
                    copyID.add(ac.getId());
            }
        }
    }


    /**
     * Setzt den Zustand, ob Elemente kopiert oder ausgeschnitten werden sollen.
     * @param b der übergebene Zustand
     */
    public void setToCopy(boolean b){
        toCopy = b;
    }


    /**
     * Gibt den aktuellen Zustand zurück.
     * @return der aktuelle Zustand
     */
    public boolean getToCopy(){
        return toCopy;
    }


    /**
     * Gibt die Liste der zu kopierenden Elemente zurück.
     * @return die Liste der zu kopierenden Elemente
     */
    public List<Integer> getCopyID(){
        // This returns the live list. A later rememberID or removeCopyID empties it in place.
        return copyID;
    }


    /**
     * Löscht alle Einträge aus der Liste.
     */
    public void removeCopyID(){
        copyID.removeAll(copyID);
    }

}
