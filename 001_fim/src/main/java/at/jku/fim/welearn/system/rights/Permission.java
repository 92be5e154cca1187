package at.jku.fim.welearn.system.rights;

import java.io.Serializable;

/**
 * Represents a permission of the system.<br>
 * The permission class contains permission objects for all rights which could be required to
 * activate a feature. It has to be guaranteed that no constructor for the permission class is called
 * outside this class. So this class provides a fixed set of instances for the features (e.g. read, write, ...) which
 * might be used.
 * 
 */
public class Permission implements Serializable {
	/**
	 * The serial version UID to ensure compatibility to the serialized counterpart.
	 */
	static final long serialVersionUID = 528123206375229953L;

	/**
	 * Numbers the constants in declaration order: READ 0, WRITE 1, EXECUTE 2, VISIBLE 3,
	 * CHANGE_RIGHTS 4, EDIT 5, ATTACH 6. Reordering or inserting constants shifts the values held
	 * by serialized aces.
	 */
	private static int count = 0;

	/** The permission for reading an object */
	public static final Permission READ = new Permission(count++);
	/** The permission for writing an object */
	public static final Permission WRITE = new Permission(count++);
	/** The permission for executing an object */
	public static final Permission EXECUTE = new Permission(count++);
	/** The permission for viewing an object */
	public static final Permission VISIBLE = new Permission(count++);
	/** The permission for changing the rights on an object */
	public static final Permission CHANGE_RIGHTS = new Permission(count++);
	/** The permission for editing an object */
	public static final Permission EDIT = new Permission(count++);
	/** The permission for attaching to an object */
	public static final Permission ATTACH = new Permission(count++);

	private int value;

	private Permission(int value) {
		this.value = value;
	}

	/**
	 * Equality is by value, not identity, so a deserialized copy equals the matching constant and
	 * hashCode agrees.
	 */
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass())
			return false;
		Permission p = (Permission) o;
		return value == p.value;
	}

	public int hashCode() {
		return value;
	}
}
