package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;
import at.jku.fim.welearn.rendering.elements.RequiredImportsList;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;

/**
 * You can add arbitrary numbers of rows and cells to a table.
 */
public class Table extends AbstractOutputElement {

    /**
     * Defaults are border 0, cellpadding 1 and cellspacing 2. Width, height, colors, alignment and
     * CSS class stay null until set.
     */
    public static final int NO_BORDER = 0;
    public static final int STANDARD_CELLPADDING = 1;
    public static final int STANDARD_CELLSPACING = 2;
    private Collection rows = new ArrayList();
    private String width;
    private String height;
    private int cellspacing = STANDARD_CELLSPACING;
    private int cellpadding = STANDARD_CELLPADDING;
    private int border = NO_BORDER;
    private Color backgroundColor;
    private Color borderColor;
    private String backgroundImageUrl;
    /**
     * Unlike Paragraph, the alignment has no default and stays null.
     */
    private HorizontalAlign horizAlign;
    private String cssClass;

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    /**
     * A null row is ignored, so rows holds only Row objects and the iterator's cast holds.
     */
    public void addRow(Row row) {
        if (row != null) {
            rows.add(row);
        }
    }

    public String getWidth() {
        return width;
    }

    /**
     * Sets the width of the table in pixels or/and in percent.<br>
     * E.g. you want your table to have a width of 100% -&gt;
     * setWidth("100%");<br>
     * E.g. you want your table to have a width of 250 pixels -&gt;
     * setWidth("250");
     *
     * @param width the width in pixels or/and in percent
     */
    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    /**
     * Sets the height of the table in pixels or/and in percent.<br>
     * E.g. you want your table to have a height of 100% -&gt;
     * setHeight("100%");<br>
     * E.g. you want your table to have a height of 250 pixels -&gt;
     * setHeight("250");
     *
     * @param height the height in pixels or/and in percent
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public RowIterator iterator() {
        return new Iterator(rows.iterator());
    }

    public int getCellpadding() {
        return cellpadding;
    }

    public void setCellpadding(int cellpadding) {
        this.cellpadding = cellpadding;
    }

    public int getCellspacing() {
        return cellspacing;
    }

    public void setCellspacing(int cellspacing) {
        this.cellspacing = cellspacing;
    }

    public int getBorder() {
        return border;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void accept(Renderer renderer, PrintWriter out) {
        renderer.render(this, out);
    }

    public void setHorizontalAlign(HorizontalAlign horizAlign) {
        this.horizAlign = horizAlign;
    }

    public HorizontalAlign getHorizontalAlign() {
        return horizAlign;
    }

    public String getCssClass() {
        return cssClass;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    /**
     * Adds the imports required by this table and all of its cells to the
     * given list.
     *
     * @param importsList the list to add the required imports to
     */
    public void requiredImports(RequiredImportsList importsList) {
        // Collects this table's own imports first, then those of every cell, row by row. Rows
        // without cells add nothing.
        super.requiredImports(importsList);
        for (RowIterator i = iterator(); i.hasNext();) {
            for (CellIterator j = i.next().iterator(); j.hasNext();) {
                Cell cell = j.next();
                cell.requiredImports(importsList);
            }
        }
    }

    /**
     * Typed view over the row list. Calling remove deletes the row from this table itself.
     */
    private class Iterator implements RowIterator {

        private java.util.Iterator myIterator;

        private Iterator(java.util.Iterator myIterator) {
            this.myIterator = myIterator;
        }

        public boolean hasNext() {
            return myIterator.hasNext();
        }

        public Row next() {
            return (Row) myIterator.next();
        }

        public void remove() {
            myIterator.remove();
        }
    }
}
