/*
 * Stores a rectangle as x, y, width and height, all set in the constructor; with no setters, a
 * changed rectangle needs a new instance.
 */
package de.telralia.gui.utilities;

/**
 * Das Auswahlrechteck (Gummiband) des PointerTools.
 */
public class SelectionArea {
    private int x;
    private int y;
    private int width;
    private int height;

    public SelectionArea(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
