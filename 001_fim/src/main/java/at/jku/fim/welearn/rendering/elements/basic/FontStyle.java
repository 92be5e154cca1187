/*
 * Type-safe enumeration of font styles that a static counter numbers NORMAL 0, ITALIC 1 and
 * OBLIQUE 2. Styles are compared by that number and resolved back to these constants after
 * deserialization.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class FontStyle implements Serializable {

	public static final FontStyle NORMAL;
	public static final FontStyle ITALIC;
	public static final FontStyle OBLIQUE;
	private static int count = 0;
	static {
		NORMAL = new FontStyle(count++);
		ITALIC = new FontStyle(count++);
		OBLIQUE = new FontStyle(count++);
	};
	private int value;
	private static FontStyle knownStyles[] = { NORMAL, ITALIC, OBLIQUE };

	private FontStyle(int value) {
		this.value = value;
	}

	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		return value == ((FontStyle) o).value;
	}

	public int hashCode() {
		return value;
	}

	private Object readResolve() throws ObjectStreamException {

		for (int i = 0; i < knownStyles.length; i++) {
			if (knownStyles[i].value == value) {
				return knownStyles[i];
			}
		}
		return this;
	}
}
