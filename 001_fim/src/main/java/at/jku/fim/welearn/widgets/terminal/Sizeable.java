package at.jku.fim.welearn.widgets.terminal;

/**
 * A component with a width and a height, each measured in one of the units below.
 * <p>
 * A unit code is an index into {@link #UNIT_SYMBOLS}; sizes of zero or less are left to the browser.
 */
public interface Sizeable {

	public static final int UNITS_PIXELS = 0;

	public static final int UNITS_EM = 1;

	public static final int UNITS_EX = 2;

	public static final int UNITS_MM = 3;

	public static final int UNITS_CM = 4;

	public static final int UNITS_INCH = 5;

	public static final int UNITS_POINTS = 6;

	public static final int UNITS_PICAS = 7;

	public static final int UNITS_PERCENTAGE = 8;

	/**
	 * The CSS symbols of the units, indexed by unit code.
	 */
	public static final String[] UNIT_SYMBOLS = { "px", "em", "ex", "mm", "cm", "in", "pt", "pc", "%" };

	public int getWidth();

	public int getHeight();

	public int getWidthUnits();

	public int getHeightUnits();

}
