package at.jku.fim.welearn.widgets.constraints;

/**
 * The vertical alignment of the components in the cells of a layout.
 * <p>
 * The renderers read the numeric value (see {@code RenderingUtils}).
 */
public class VerticalAlignment {

	/**
	 * Places at the top.
	 */
	public static final VerticalAlignment TOP = new VerticalAlignment(100);

	/**
	 * Places at the middle.
	 */
	public static final VerticalAlignment MIDDLE = new VerticalAlignment(200);

	/**
	 * Places at the bottom.
	 */
	public static final VerticalAlignment BOTTOM = new VerticalAlignment(300);

	/**
	 * The numeric value the renderers read.
	 */
	private final int value;

	private VerticalAlignment(int value) {
		this.value = value;
	}

	/**
	 * Returns the numeric value the renderers read.
	 */
	public int getValue() {
		return value;
	}

}
