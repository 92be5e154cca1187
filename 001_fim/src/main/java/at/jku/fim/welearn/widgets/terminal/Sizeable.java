package at.jku.fim.welearn.widgets.terminal;

/**
 * A component with a width and a height, each measured in a unit given by its code.
 * <p>
 * A unit code is an index into {@link #UNIT_SYMBOLS}; sizes of zero or less are left to the browser.
 */
public interface Sizeable {

	/**
	 * The unit code of pixels.
	 */
	public static final int UNITS_PIXELS = 0;

	/**
	 * The CSS symbols of the units, indexed by unit code.
	 */
	public static final String[] UNIT_SYMBOLS = { "px", "em", "ex", "mm", "cm", "in", "pt", "pc", "%" };

	public int getWidth();

	public int getHeight();

	public int getWidthUnits();

	public int getHeightUnits();

}
