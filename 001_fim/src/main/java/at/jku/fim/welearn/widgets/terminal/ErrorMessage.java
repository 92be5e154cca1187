package at.jku.fim.welearn.widgets.terminal;

/**
 * An error that can be attached to a component and is shown next to it.
 * <p>
 * The level selects the icon the renderer shows.
 */
public interface ErrorMessage {

	/**
	 * Level of a purely informative message.
	 */
	public static final int INFORMATION = 1000;

	/**
	 * Level of a warning.
	 */
	public static final int WARNING = 2000;

	/**
	 * Level of an ordinary error.
	 */
	public static final int ERROR = 3000;

	/**
	 * Level of a critical error.
	 */
	public static final int CRITICAL = 4000;

	/**
	 * Level of an internal error of the system.
	 */
	public static final int SYSTEMERROR = 5000;

	/**
	 * Returns the level of this error.
	 *
	 * @return one of the level constants of this interface
	 */
	public int getErrorLevel();

}
