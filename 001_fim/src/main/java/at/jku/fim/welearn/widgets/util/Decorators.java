/*
 * Table column decorators, shared by all tables; each writes a non-breaking space into the cell
 * when the value is not of the type it expects.
 */
package at.jku.fim.welearn.widgets.util;

import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.widgets.ui.Table;

import java.util.Date;

/**
 * Column decorators of tables.
 */
public class Decorators {

	/**
	 * Shows a size in bytes (a <code>Number</code>) in bytes, KB or MB.
	 */
	public static final Table.ColumnDecorator SIMPLE_FILE_SIZE = new Table.ColumnDecorator() {
		public void render(Cell cell, Object value) {
			if (!(value instanceof Number)) {
				cell.addElement(SpecialCharacter.NBSP);
				return;
			}
			long size = ((Number) value).longValue();
			if (size < 1024) {
				cell.addElement(new Text(size + " B"));
			} else if (size < 1024 * 1024) {
				// Adding half a KB before the integer division rounds to the nearest KB, e.g. 1536
				// bytes gives (1536 + 512) / 1024 = 2 KB.
				cell.addElement(new Text(((size + 512) / 1024) + " KB"));
			} else {
				// Keeps one decimal: 1572864 bytes gives round(15.0) / 10.0 = 1.5 MB.
				cell.addElement(new Text(Math.round(size * 10.0 / (1024 * 1024)) / 10.0 + " MB"));
			}
		}
	};

	/**
	 * Shows a date (a <code>Date</code>, or a <code>Number</code> of milliseconds) with its time.
	 */
	public static final Table.ColumnDecorator SIMPLE_DATE = new Table.ColumnDecorator() {
		public void render(Cell cell, Object value) {
			// A Number counts as milliseconds since the epoch; any other value, null included,
			// yields no date.
			Date date = value instanceof Number ? new Date(((Number) value).longValue()) : (Date) (value instanceof Date ? value : null);
			if (date == null) {
				cell.addElement(SpecialCharacter.NBSP);
				return;
			}
			// The format object is shared, so it is used only under its own lock.
			synchronized (Formats.DATE_AND_TIME) {
				cell.addElement(new Text(Formats.DATE_AND_TIME.format(date)));
			}
		}
	};

	private Decorators() {
	}

}
