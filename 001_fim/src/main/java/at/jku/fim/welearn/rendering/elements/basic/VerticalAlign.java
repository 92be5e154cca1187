/*
 * A serializable type-safe enumeration of vertical alignments. Each constant gets an int ordinal
 * from a static counter: STANDARD 0, TOP 1, MIDDLE 2, BASELINE 3 and BOTTOM 4. Equality and
 * hashing use only that ordinal.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class VerticalAlign implements Serializable {

    private static int count = 0;
    public static final VerticalAlign STANDARD = new VerticalAlign(count++);
    public static final VerticalAlign TOP = new VerticalAlign(count++);
    public static final VerticalAlign MIDDLE = new VerticalAlign(count++);
    public static final VerticalAlign BASELINE = new VerticalAlign(count++);
    public static final VerticalAlign BOTTOM = new VerticalAlign(count++);
    private int value;

    /**
     * Must stay below the constants, because static initialisers run in textual order; declared
     * earlier, the array would hold nulls.
     */
    private static VerticalAlign[] constants = new VerticalAlign[]{STANDARD, TOP, MIDDLE, BASELINE, BOTTOM};

    private VerticalAlign(int value) {
        this.value = value;
    }

    /**
     * Compares ordinals only, so an instance read from a stream equals its constant even without
     * readResolve.
     */
    public boolean equals(Object o) {
        if((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        return this.value == ((VerticalAlign) o).value;
    }

    public int hashCode() {
        return value;
    }

    /**
     * Without this method, deserialization would yield a new object, and == checks against the
     * constants would fail; an unknown ordinal keeps the read object.
     */
    private Object readResolve() throws ObjectStreamException {
        // map a deserialized instance back to its shared constant
        int i;
        for (i = 0; i < constants.length; i++) {
            if(constants[i].value == value)
                return constants[i];
        }
        return this;
    }
}
