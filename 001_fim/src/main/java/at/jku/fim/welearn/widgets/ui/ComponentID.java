package at.jku.fim.welearn.widgets.ui;

/**
 * The identifier of a component, unique among all components of the running system.
 * <p>
 * Its string form is {@code "c"} followed by decimal digits, so the renderers can append the suffixes they use
 * ({@code "_value"}, {@code "-year"}, {@code "pageselection_top"}, the monikers) and the component can tell its own
 * parameters from those of a component whose number merely starts with the same digits.
 */
public class ComponentID {

	/**
	 * The number the next identifier gets.
	 */
	private static long nextNumber = 1;

	/**
	 * The string form of this identifier.
	 */
	private final String stringForm;

	/**
	 * Creates a new identifier that differs from all that were created before.
	 */
	public ComponentID() {
		synchronized (ComponentID.class) {
			stringForm = "c" + nextNumber++;
		}
	}

	/**
	 * Returns the string form, which the renderers use in parameter names.
	 */
	public String toStringForm() {
		return stringForm;
	}

	public String toString() {
		return stringForm;
	}

}
