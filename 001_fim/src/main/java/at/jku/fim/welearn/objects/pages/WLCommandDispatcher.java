package at.jku.fim.welearn.objects.pages;

import at.jku.fim.welearn.system.object.command.Operate;

/**
 * @see Defines an interface for all objects that dispatch commands.
 * @see Each object that supports a hierarchical command structure should implement
 * this interface.
 */
public interface WLCommandDispatcher {
	/**
	 * @see adds a command mapping, the next command to dispatch to will be the WLCommand object passed
	 * here, if the commandName is specified in Operate.
	 * @param commandName the identifier of the command (e.g. b1)
	 * @param newCmd a WLCommand instance.
	 */
	public void addMapping(String commandName, WLCommand newCmd);
	/**
	 * @see removes the command mapping for the given command name. if command name is not defined,
	 * nothing is changed in the internal datastructure.
	 * @param commandName the identifier of the command (e.g. b1)
	 * @param newCmd a WLCommand instance
	 */	
	public void removeMapping(String commandName, WLCommand newCmd);
	
	/**
	 * @see looks up the internal datastructure that holds the mappings between commandMoniker and WLCommand instance
	 * and tries to find the responsible command for the Operate instance passed to this method
	 * @param command is the operate instance that could have performed an event (clicking on a link, selecting
	 * and item, ...)
	 * @return true if a command was found and dispatched to, otherwise false
	 */
	public boolean dispatch(Operate command);
}
