package de.telralia.gui.utilities;

/**
 * Ein Paar aus zwei Werten.
 */
public class Pair<A, B> {
    public A first;
    public B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
