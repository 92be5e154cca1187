/*
 * Base for pages that route an Operate request to a registered WLCommand, chosen by the value of
 * the parameter named WLPageUtilities.DEFAULT_COMMAND_MONIKER. handle stores the calling page
 * manager in pageManager only while dispatch runs, so commands can reach it. initialize and unload
 * forward to overridable hooks.
 */
package at.jku.fim.welearn.objects.pages;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public abstract class AbstractPage implements WLPage, WLCommandDispatcher {
	Logger logger = Logger.getLogger(AbstractPage.class);
	/**
	 * Maps command name to WLCommand; adding the same name again replaces the earlier command.
	 */
	private Hashtable mappings = new Hashtable();
	protected WLPageManager pageManager = null;

	protected static final String METHOD_POST = "POST";
	protected static final String METHOD_GET = "GET";

	protected AbstractPage() {
	}

	final public void addMapping(String command, WLCommand invokeable) {
		mappings.put(command, invokeable);
	}
	/**
	 * Removal is keyed by command name only; the invokeable argument is not compared.
	 */
	final public void removeMapping(String command, WLCommand invokeable) {
		if (mappings.containsKey(command)) {
			mappings.remove(command);
		}
	}

	/**
	 * Returns false when the request has no command name, when the name has no mapping, or when
	 * the command throws WLCommandException.
	 */
	final public boolean dispatch(Operate command) {
		String commandString = command.getParameter(
			WLPageUtilities.DEFAULT_COMMAND_MONIKER
		);
		if (commandString == null) {
			return false;
		}
		WLCommand invokeable = (WLCommand)mappings.get(commandString);
		if (invokeable == null) {
			return false;
		}
		// wrap the invoker call in a try block that catches WLCommandExceptions
		try {
			invokeable.invoke(command);
		} catch (WLCommandException e) {
			logger.error("Error occured while dispatching a command", e);
			return false;
		}
		// if we got here, return true
		return true;
	}

	/**
	 * pageManager is null again after dispatch returns, so show cannot rely on it.
	 */
	final public boolean handle(WLPageManager manager, Operate command) {
		// store the pagemanager
		pageManager = manager;
		// dispatch the command
		boolean rc = dispatch(command);
		// deregister the pagemanager
		pageManager = null;
		// return the result
		return rc;
	}
	
	final public void initialize() {
		onInitialize();
	}
	final public void unload() {
		onUnload();
	}

	abstract public OutputElement show(Operate context) throws PersistenceException, AccessViolationException;

	protected void onInitialize() {
	}

	protected void onUnload() {
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.objects.pages.WLPage#handle(at.jku.fim.welearn.objects.pages.WLPageManager, at.jku.fim.welearn.system.object.command.GetStream)
	 */
	public boolean handle(WLPageManager manager, GetStream command) {
		// Returning false lets the page manager offer the stream request to the next page.
		return false;
	}

}
