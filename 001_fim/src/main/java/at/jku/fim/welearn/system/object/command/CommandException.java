package at.jku.fim.welearn.system.object.command;

/**
 * Base class for all exceptions while processing commands.
 */
public class CommandException extends Exception
{
	/**
	 * Carries no message; use the String constructor to pass a reason along.
	 */
	public CommandException()
	{
	}

	public CommandException(String message)
	{
		super(message);
	}
}
