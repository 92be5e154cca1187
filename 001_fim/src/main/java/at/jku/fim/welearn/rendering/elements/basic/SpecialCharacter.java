/*
 * A type-safe enumeration of special characters. Each constant gets an int ordinal from a static
 * counter while the class initialises. equals and hashCode use only that ordinal, so two instances
 * with the same value are equal.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.ObjectStreamException;
import java.io.PrintWriter;

public class SpecialCharacter extends AbstractOutputElement {

    private static int count = 0;
    public static final SpecialCharacter NBSP = new SpecialCharacter(count++);
    public static final SpecialCharacter COPYRIGHT = new SpecialCharacter(count++);
    
    private int value;

    /**
     * Must stay below the constants, because static initialisers run top to bottom; declared
     * earlier, the array would hold nulls.
     */
    private static SpecialCharacter[] constants = new SpecialCharacter[]{NBSP, COPYRIGHT};

    private SpecialCharacter(int value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        if((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        return this.value == ((SpecialCharacter) o).value;
    }

    public int hashCode() {
        return value;
    }

    private Object readResolve() throws ObjectStreamException {
        // map a deserialized instance back to its shared constant
        int i;
        // A linear scan by ordinal; a value that matches no constant falls through and keeps the
        // read object.
        for (i = 0; i < constants.length; i++) {
            if(constants[i].value == value)
                return constants[i];
        }
        return this;
    }

    public void accept(Renderer renderer, PrintWriter out) {
        renderer.render(this, out);
    }
}
