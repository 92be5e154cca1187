/*
 * Value holder for font settings: colour, style, size and weight, plus an optional ordered list of
 * families. The constructors are shortcuts that call the matching setters, and any property not
 * passed stays null. Families are collected in an ArrayList created on the first addFamily call.
 * They are read back through a typed FontFamilyIterator that wraps the list's own iterator.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import java.util.ArrayList;
import java.util.Collection;

public class Font {

	private Color color;
	private FontStyle style;
	private FontSize size;
	private FontWeight weight;
	private Collection families;

	public Font() {
	}

	public Font(FontStyle style) {
		setStyle(style);
	}

	public Font(FontSize size) {
		setSize(size);
	}

	public Font(Color color) {
		setColor(color);
	}

	public Font(FontWeight weight) {
		setWeight(weight);
	}

	public Font(Color color, FontWeight weight) {
		setColor(color);
		setWeight(weight);
	}

	public Font(Color color, FontWeight weight, FontSize size) {
		setColor(color);
		setWeight(weight);
		setSize(size);
	}

	public void addFamily(FontFamily family) {
		// Null families are skipped, so the list never contains null.
		if (family == null) {
			return;
		}
		if (families == null) {
			families = new ArrayList();
		}
		families.add(family);
	}

	public FontFamilyIterator iterator() {
		// Returns null rather than an empty iterator when no family has been added, so callers
		// must check before looping.
		if (families == null) {
			return null;
		}
		return new Iterator(families.iterator());
	}

	// ---- Property Accessors --------

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public FontStyle getStyle() {
		return style;
	}

	public void setStyle(FontStyle style) {
		this.style = style;
	}

	public FontSize getSize() {
		return size;
	}

	public void setSize(FontSize size) {
		this.size = size;
	}

	public FontWeight getWeight() {
		return weight;
	}

	public void setWeight(FontWeight weight) {
		this.weight = weight;
	}

	// ---- Iterator implementation ----

	private class Iterator implements FontFamilyIterator {

		private java.util.Iterator myIterator;

		private Iterator(java.util.Iterator myIterator) {
			this.myIterator = myIterator;
		}

		public boolean hasNext() {
			return myIterator.hasNext();
		}

		/**
		 * The cast cannot fail, because addFamily is the only writer and takes only FontFamily.
		 */
		public FontFamily next() {
			return (FontFamily) myIterator.next();
		}

		/**
		 * Removes from this Font's own family list, not from a copy.
		 */
		public void remove() {
			myIterator.remove();
		}
	}
}
