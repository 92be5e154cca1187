/*
 * Type-safe enumeration of horizontal alignments numbered STANDARD 0, LEFT 1, CENTER 2, RIGHT 3
 * and JUSTIFY 4. STANDARD is what Cell uses when no alignment is given. Equality and hash rely on
 * the number, and readResolve maps a deserialized object back to its constant.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class HorizontalAlign implements Serializable {

	public static final HorizontalAlign STANDARD;
	public static final HorizontalAlign LEFT;
	public static final HorizontalAlign CENTER;
	public static final HorizontalAlign RIGHT;
	public static final HorizontalAlign JUSTIFY;

	private static int count = 0;
	static {
		STANDARD = new HorizontalAlign(count++);
		LEFT = new HorizontalAlign(count++);
		CENTER = new HorizontalAlign(count++);
		RIGHT = new HorizontalAlign(count++);
		JUSTIFY = new HorizontalAlign(count++);
	};

	private int value;
	private static HorizontalAlign knownAligns[] = { STANDARD, LEFT, CENTER, RIGHT, JUSTIFY };

	private HorizontalAlign(int value) {
		this.value = value;
	}

	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		return value == ((HorizontalAlign) o).value;
	}

	public int hashCode() {
		return value;
	}

	private Object readResolve() throws ObjectStreamException {

		// Linear scan over the five known entries; a number with no match leaves the deserialized
		// object as it is.
		for (int i = 0; i < knownAligns.length; i++) {
			if (knownAligns[i].value == value) {
				return knownAligns[i];
			}
		}
		return this;
	}
}
