/*
 * Models a table as an ordered list of Row objects, plus a width string and a headline flag for
 * the renderer to read. Rows come back through a private RowIterator that casts each element from
 * the raw list. requiredImports walks every cell of every row, so imports needed by nested
 * elements are gathered too.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;
import at.jku.fim.welearn.rendering.elements.RequiredImportsList;
import at.jku.fim.welearn.rendering.elements.basic.CellIterator;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.RowIterator;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A simple table made of rows, with an optional headline and width.
 * 
 */
public class ListTable extends AbstractOutputElement {

	private Collection rows = new ArrayList();

	private String width;

	private boolean headlined;

	/**
	 * Null rows are dropped silently, so the iterator never yields null.
	 */
	public void addRow(Row row) {
		if (row != null) {
			rows.add(row);
		}
	}

	public RowIterator iterator() {
		return new Iterator(rows.iterator());
	}

	/**
	 * @return Returns the headlined.
	 */
	public boolean isHeadlined() {
		return headlined;
	}

	/**
	 * @param headlined
	 *                The headlined to set.
	 */
	public void setHeadlined(boolean headlined) {
		this.headlined = headlined;
	}

	/**
	 * @return Returns the width.
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * @param width
	 *                The width to set.
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	public void accept(Renderer renderer, PrintWriter output) {
		renderer.render(this, output);
	}

	/**
	 * Adapts the raw list iterator to RowIterator; remove deletes the row from this table's list.
	 */
	private class Iterator implements RowIterator {

		private java.util.Iterator myIterator;

		private Iterator(java.util.Iterator iterator) {
			myIterator = iterator;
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
	
	/**
	 * Adds this table's own imports through super first, then asks each cell in each row for its
	 * imports. A table without rows, or rows without cells, adds nothing beyond the super call.
	 */
	public void requiredImports(RequiredImportsList requiredImports) {
		super.requiredImports(requiredImports);
		RowIterator myRowIterator = iterator();
		while (myRowIterator.hasNext()) {
			Row myRow = myRowIterator.next();
			CellIterator myCellIterator = myRow.iterator();
			while (myCellIterator.hasNext()) {
				myCellIterator.next().requiredImports(requiredImports);
			}
		}	
	}
}
