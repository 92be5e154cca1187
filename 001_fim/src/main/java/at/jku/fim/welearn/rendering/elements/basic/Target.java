/*
 * Four named link-target constants with values 0 to 3, plus custom targets that carry their own
 * name and the value CUSTOM. For custom targets, equality and hashing also compare the name; for
 * the others only the int value counts.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import java.io.ObjectStreamException;

public class Target {

    private static int count = 0;
    public static final Target BLANK = new Target(count++, "_blank");
    public static final Target PARENT = new Target(count++, "_parent");
    public static final Target SELF = new Target(count++, "_self");
    /**
     * There is no post-increment here, so TOP takes the counter's current value, 3, which is still
     * distinct from 0 to 2.
     */
    public static final Target TOP = new Target(count, "_top");

    private static final int CUSTOM = -1;

    private static Target[] constants = new Target[]{BLANK, PARENT, SELF, TOP};

    private int value;
    private String targetName;

    /**
     * Public, so callers can create any value with a null name; for example, new Target(2) equals
     * SELF even though its name is null.
     */
    public Target(int value) {
        this.value = value;
    }

    public Target(int value, String targetName) {
        this.value = value;
        this.targetName = targetName;
    }

    public Target(String targetName) {
        this(CUSTOM);
        this.targetName = targetName;
    }

    public String getTargetName() {
        return targetName;
    }

    public boolean equals(Object o) {
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        Target t = (Target) o;
        // Example: two instances of new Target("main") are equal because both are CUSTOM with
        // equal names, but neither equals SELF, whose value is 2.
        return this.value == t.value && (value != CUSTOM || (targetName == null ? t.targetName == null : targetName.equals(t.targetName)));
    }

    public int hashCode() {
        // A custom target with a null name hashes to -1, which stays consistent with equals
        // treating two null-named custom targets as equal.
        return (value == CUSTOM && targetName != null) ? targetName.hashCode() : value;
    }

    private Object readResolve() throws ObjectStreamException {
        // map a deserialized instance back to its shared constant
        int i;
        // Custom targets, with value -1, match no constant and are returned unchanged.
        for (i = 0; i < constants.length; i++) {
            if (constants[i].value == value) {
                return constants[i];
            }
        }
        return this;
    }
}
