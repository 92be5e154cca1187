/*
 * Stores Cell objects in a raw ArrayList and exposes them through a typed CellIterator wrapper.
 * The row also carries a font, a background colour and a CSS class, each null until set.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Collects cells together with the row's font, background color and CSS class.
 */
public class Row {

    private Collection cells = new ArrayList();
    private Font font;
    private Color backgroundColor;
    private String cssClass;

    public Row() {
    }

    public Row(Cell cell) {
        addCell(cell);
    }

    /**
     * Null cells are dropped silently, so a row built with new Row(null) stays empty.
     */
    public void addCell(Cell cell) {
        if (cell != null) {
            cells.add(cell);
        }
    }

    /**
     * Each call wraps a fresh iterator over the live list, so remove on it deletes the cell from
     * this row.
     */
    public CellIterator iterator() {
        return new Iterator(cells.iterator());
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public String getCssClass() {
        return cssClass;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    private class Iterator implements CellIterator {

        private java.util.Iterator myIterator;

        private Iterator(java.util.Iterator myIterator) {
            this.myIterator = myIterator;
        }

        public boolean hasNext() {
            return myIterator.hasNext();
        }

        public Cell next() {
            // The cast cannot fail because addCell is the only way into the private list and it
            // accepts only Cell.
            return (Cell) myIterator.next();
        }

        public void remove() {
            myIterator.remove();
        }
    }
}
