/*
 * A system object that launches a configurable GenericService: it stores a service class name and
 * string parameters, and on an Operate command builds the application's main window through that
 * service. Every setter locks the object inside a PersistenceManager transaction and sets complete
 * only after the field change, so a failed lock ends the transaction with false. Setter failures
 * are logged, not thrown, so callers never see them. Operate builds the main window once per
 * application, falls back to an error window, and always passes the command on to CommandManager.
 */
package at.jku.fim.welearn.system.genericservice;

import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class GenericServiceStarter extends SystemObject {

	static final long serialVersionUID = -1037609827676416482L;
	private static final transient Logger logger = Logger.getLogger(at.jku.fim.welearn.system.genericservice.GenericServiceStarter.class);

	private String serviceClassName = null;
	private Map params = null;

	public GenericServiceStarter() {
		this.params = new HashMap();
	}

	public GenericServiceStarter(String serviceClassName) {
		this();
		setServiceClassName(serviceClassName);
	}

	public String getServiceClassName() {
		return serviceClassName;
	}
	
	public void setServiceClassName(String serviceClassName) {
		// An empty name, a class that is not a GenericService, or a class that cannot be loaded
		// raises an exception that is caught and logged at once, so the previous class name stays
		// in place.
		try {
			if (serviceClassName != null && serviceClassName.length() > 0) {
				if ((GenericService.class).isAssignableFrom(Class.forName(serviceClassName))) {
					// change intern
					PersistenceManager manager = PersistenceManager.instance();
					manager.beginTransaction();
					boolean complete = false;
					try {
						manager.lock(this);
						this.serviceClassName = serviceClassName;
						complete = true;
					} finally {
						manager.endTransaction(complete);
					}
				} else {
					throw new RuntimeException("Service class must be of type GenericService!");
				}
			} else {
				throw new RuntimeException("No service class specified!");
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * The text splits at the first '=': "lang=de=x" gives name "lang" and value "de=x". Text
	 * without '=', or with an empty name or value, is ignored, and a repeated name overwrites the
	 * earlier value.
	 */
	public void setParam(String param) {
		if (param.indexOf("=") < 0) {
			return;
		}
		String name = param.substring(0, param.indexOf("="));
		String value = param.substring(param.indexOf("=") + 1, param.length());
		if (name != null && name.length() > 0 && value != null && value.length() > 0) {
			try {
				// change intern
				PersistenceManager manager = PersistenceManager.instance();
				manager.beginTransaction();
				boolean complete = false;
				try {
					manager.lock(this);
					this.params.put(name, value);
					complete = true;
				} finally {
					manager.endTransaction(complete);
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Shows the map in HashMap text form, for example "{lang=de}".
	 */
	public String getParam() {
		return this.params.toString();
	}

	/**
	 * Null, blank or "_ALL_" (any letter case) clears every parameter. Any other name removes only
	 * that key, and a key that is absent opens no transaction.
	 */
	public void setClearParams(String name) {
		boolean all = false;
		if (name == null || name.trim().length() == 0 || name.equalsIgnoreCase("_ALL_")) {
			all = true;
		}
		if (all == true || this.params.containsKey(name)) {
			try {
				// change intern
				PersistenceManager manager = PersistenceManager.instance();
				manager.beginTransaction();
				boolean complete = false;
				try {
					manager.lock(this);
					if (all == true) {
						this.params.clear();
					} else {
						this.params.remove(name);
					}
					complete = true;
				} finally {
					manager.endTransaction(complete);
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	public String getClearParams() {
		return "DUMMY";
	}

	public void doCommand(Capabilities command) {
		super.doCommand(command);
		command.setOperable(true);
	}

	/**
	 * The main window is created only while the application has none, so later Operate commands
	 * reuse it and the service is not asked again.
	 */
	public void doCommand(Operate command) {
		// get application
		CommandManager commandManager = CommandManager.fromSession(command.getSession());
		Application application = commandManager.getApplication(command, this);
		if (application.getMainWindow() == null) { // if not already set

			// get service
			GenericService service = null;
			if (serviceClassName != null && serviceClassName.length() > 0) {
				try {
					// The service is built with its no-argument constructor. A load or
					// instantiation failure leaves service null and leads to the default window.
					service = (GenericService) Class.forName(serviceClassName).newInstance();
				} catch (InstantiationException e) {
					logger.error(e);
				} catch (IllegalAccessException e) {
					logger.error(e);
				} catch (ClassNotFoundException e) {
					logger.error(e);
				}
			}
			// use service to set the main window of the application
			boolean setDefaultMainWindow = false;
			if (service != null) {
				// The service gets the live parameter map, not a copy.
				Window window = service.createMainWindow(application, command, params); 
				if (window != null) {
					application.setMainWindow(window);
				} else {
					setDefaultMainWindow = true;
				}
			} else {
				setDefaultMainWindow = true;
			}
			// Reached when no class name is set, the class could not be created, or the service
			// returned a null window.
			if (setDefaultMainWindow) {
				// default
				Window window = new Window("WeLearn Service Starter");
				window.addComponent(new Label("An error occurred while the system tried to initialize the requested service."
								+ "Please contact the Administrator; The error is included within the WeLearn log."));
				application.setMainWindow(window);
			}
		}
		// Runs whether the window was just built or already existed.
		commandManager.handle(command, this);
	}

	public void doCommand(GetStream command) {
		CommandManager commandManager = CommandManager.fromSession(command.getSession());
		commandManager.handle(command, this);
	}

	/**
	 * The argument must be a MyMemento from getMemento. This class's fields are restored before
	 * the wrapped superclass memento is passed up.
	 */
	public void setMemento(Memento memento) {
		MyMemento myMemento = (MyMemento) memento;
		myMemento.restore(this);
		super.setMemento(myMemento.memento);
	}

	public Memento getMemento() {
		Memento memento = super.getMemento();
		return new MyMemento(this, memento);
	}

	private static class MyMemento implements Memento {
		private String serviceClassName;
		private Map params;
		private Memento memento;

		private MyMemento(GenericServiceStarter object, Memento memento) {
			this.memento = memento;
			this.serviceClassName = object.serviceClassName;
			// Keeps a copy of the object's params map, so later put and remove calls on the
			// object do not show through the memento.
			this.params = new HashMap(object.params);
		}

		private void restore(GenericServiceStarter object) {
			object.serviceClassName = this.serviceClassName;
			// Restores from a new copy, so one memento can be applied several times without later
			// edits to the object reaching it.
			object.params = new HashMap(this.params);
		}
	}
}
