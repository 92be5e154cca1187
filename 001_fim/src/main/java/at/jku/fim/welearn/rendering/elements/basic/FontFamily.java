/*
 * Fixed set of named font families in the type-safe enumeration style. The private constructor
 * means only the constants declared here exist, and each name string is the family text that gets
 * output. During deserialization, readResolve finds the known constant with the same name and
 * returns it, so a deserialized ARIAL becomes the ARIAL instance. An unknown name keeps the new
 * object.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class FontFamily implements Serializable {

	public static final FontFamily ARIAL = new FontFamily("Arial");
	public static final FontFamily HELVETICA = new FontFamily("Helvetica");
	public static final FontFamily SAN_SERIF = new FontFamily("sans-serif");

	/**
	 * The single quotes are part of the stored name and are carried along as is.
	 */
	public static final FontFamily TIMES_NEW_ROMAN = new FontFamily("'Times New Roman'");
	public static final FontFamily TIMES = new FontFamily("Times");
	public static final FontFamily SERIF = new FontFamily("serif");

	public static final FontFamily TAHOMA = new FontFamily("Tahoma");

	private String name;

	/**
	 * Lookup table for readResolve; a constant missing from it would not be resolved back to
	 * itself.
	 */
	private static FontFamily knownFamilies[] = { ARIAL, HELVETICA, SAN_SERIF, TIMES_NEW_ROMAN, TIMES, SERIF, TAHOMA };

	private FontFamily(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// ---- Serializable --------------

	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		return name == ((FontFamily) o).name;
	}

	public int hashCode() {
		return name.hashCode();
	}

	private Object readResolve() throws ObjectStreamException {

		for (int i = 0; i < knownFamilies.length; i++) {
			if (knownFamilies[i].name.equals(name)) {
				return knownFamilies[i];
			}
		}
		return this;
	}
}
