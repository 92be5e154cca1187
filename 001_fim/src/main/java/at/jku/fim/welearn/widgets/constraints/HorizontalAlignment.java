package at.jku.fim.welearn.widgets.constraints;

/**
 * The horizontal alignment of the components in the cells of a layout.
 * <p>
 * The renderers read the numeric value (see {@code RenderingUtils}).
 */
public class HorizontalAlignment {

	/**
	 * Places at the left.
	 */
	public static final HorizontalAlignment LEFT = new HorizontalAlignment(100);

	/**
	 * Places at the centre.
	 */
	public static final HorizontalAlignment CENTER = new HorizontalAlignment(200);

	/**
	 * Places at the right.
	 */
	public static final HorizontalAlignment RIGHT = new HorizontalAlignment(300);

	/**
	 * The numeric value the renderers read.
	 */
	private final int value;

	private HorizontalAlignment(int value) {
		this.value = value;
	}

	/**
	 * Returns the numeric value the renderers read.
	 */
	public int getValue() {
		return value;
	}

}
