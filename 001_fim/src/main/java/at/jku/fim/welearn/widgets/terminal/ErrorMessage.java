package at.jku.fim.welearn.widgets.terminal;

/**
 * An error that can be attached to a component and is shown next to it.
 * <p>
 * The level selects the icon the renderer shows: 1000 information, 2000 warning, 3000 error, 4000 critical error,
 * 5000 internal error.
 */
public interface ErrorMessage {

	/**
	 * Level of an ordinary error.
	 */
	public static final int ERROR = 3000;

	/**
	 * Level of an internal error of the system.
	 */
	public static final int SYSTEMERROR = 5000;

	/**
	 * Returns the level of this error.
	 *
	 * @return one of the levels 1000 to 5000
	 */
	public int getErrorLevel();

}
