/*
 * Type-safe enumeration of font sizes in which each constant takes the next number from a static
 * counter, from XX_SMALL at 0 to LARGER at 8. Equality and hashCode use that number.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class FontSize implements Serializable {

	/**
	 * Must be declared above the constants, because their initializers read and increment it in
	 * textual order.
	 */
	private static int count = 0;

	public static final FontSize XX_SMALL = new FontSize(count++);
	public static final FontSize X_SMALL = new FontSize(count++);
	public static final FontSize SMALL = new FontSize(count++);
	public static final FontSize MEDIUM = new FontSize(count++);
	public static final FontSize LARGE = new FontSize(count++);
	public static final FontSize X_LARGE = new FontSize(count++);
	public static final FontSize XX_LARGE = new FontSize(count++);
	public static final FontSize SMALLER = new FontSize(count++);
	public static final FontSize LARGER = new FontSize(count++);

	private int value;

	/**
	 * Must contain every constant for readResolve to map a deserialized size back to it.
	 */
	private static FontSize knownSizes[] = { XX_SMALL, X_SMALL, SMALL, MEDIUM, LARGE, X_LARGE, XX_LARGE, SMALLER, LARGER };

	private FontSize(int value) {
		this.value = value;
	}

	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		return value == ((FontSize) o).value;
	}

	public int hashCode() {
		return value;
	}

	/**
	 * Maps a deserialized size to the constant with the same number, so value 3 resolves to MEDIUM
	 * and each size keeps a single instance.
	 */
	private Object readResolve() throws ObjectStreamException {

		for (int i = 0; i < knownSizes.length; i++) {
			if (knownSizes[i].value == value) {
				return knownSizes[i];
			}
		}
		return this;
	}
}
