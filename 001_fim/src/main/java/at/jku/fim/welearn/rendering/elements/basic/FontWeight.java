/*
 * Type-safe enumeration of font weights numbered LIGHTER 0, NORMAL 1, BOLD 2 and BOLDER 3.
 * Equality and hash use that number, and readResolve swaps a deserialized object for the constant
 * with the same number.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class FontWeight implements Serializable {

	public static final FontWeight LIGHTER;
	public static final FontWeight NORMAL;
	public static final FontWeight BOLD;
	public static final FontWeight BOLDER;
	
	private static int count = 0;
	static {
		LIGHTER = new FontWeight(count++);
		NORMAL = new FontWeight(count++);
		BOLD = new FontWeight(count++);
		BOLDER = new FontWeight(count++);
	};
	private int value;
	/**
	 * Must list every constant, or readResolve keeps a separate instance for any weight left out.
	 */
	private static FontWeight knownWeights[] = { LIGHTER, NORMAL, BOLD, BOLDER };

	private FontWeight(int value) {
		this.value = value;
	}

	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		return value == ((FontWeight) o).value;
	}

	public int hashCode() {
		return value;
	}

	private Object readResolve() throws ObjectStreamException {

		for (int i = 0; i < knownWeights.length; i++) {
			if (knownWeights[i].value == value) {
				return knownWeights[i];
			}
		}
		return this;
	}
}
