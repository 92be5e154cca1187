package at.jku.fim.welearn.widgets.constraints;

/**
 * An anchor places a component within its cell of a layout.
 * <p>
 * The renderers read the numeric value (see {@code RenderingUtils}).
 */
public class Anchor {

	/**
	 * Places at the top centre.
	 */
	public static final Anchor NORTH = new Anchor(100);

	/**
	 * Places at the bottom centre.
	 */
	public static final Anchor SOUTH = new Anchor(200);

	/**
	 * The numeric value the renderers read.
	 */
	private final int value;

	private Anchor(int value) {
		this.value = value;
	}

	/**
	 * Returns the numeric value the renderers read.
	 */
	public int getValue() {
		return value;
	}

}
