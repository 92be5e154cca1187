package at.jku.fim.welearn.objects.pages;

import at.jku.fim.welearn.system.object.command.Operate;

/**
 * @see Defines an interface that all commands need to implement
 * @see Can be referenced by a command name using addMapping / removeMapping
 * of WLCommandDispatcher.
 */
public interface WLCommand {
	/**
	 * Failures should be thrown as WLCommandException; AbstractPage.dispatch logs them and reports
	 * false.
	 */
	public void invoke(Operate command) throws WLCommandException;
}
