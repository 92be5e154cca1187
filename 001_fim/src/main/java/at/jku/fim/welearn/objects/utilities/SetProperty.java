package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This object changes properties of system objects - kind of a roboter.
 */
public class SetProperty extends SystemObject {

	static final long serialVersionUID = -4926198147534536268L;
	
	private static final Logger logger = Logger.getLogger(SetProperty.class);	

	/** name of the system object */
	public static final String DEFAULT_NAME = "setprop";

	/**
	 * do the capabilities which are regular for all system objects
	 * and SetProperty the capability to be executed. 
	 * 
	 * @param caps    Capabilities for the currently running command
	 */
	public void doCommand(Capabilities caps) {
		super.doCommand(caps);
		caps.setExecutable(true);
	}
	
	

	/**
	 * executes the command - therefore it has to check
	 * for notation mistakes itself 
	 * 
     * @param exec the command with its parameter list and current path
	 * @throws PersistenceException
	 * @throws AccessViolationException
	 */
	public void doCommand(Execute exec) throws PersistenceException, AccessViolationException {
		PersistenceManager.instance();
		List params = exec.getParameters();
		exec.setSuccessful(false);
		String objectString,property,newValue;
		try {
			objectString = (String)params.get(1);
			property = (String)params.get(2);
			newValue = (String)params.get(3);
		} catch(Exception ex) {
			exec.setResult(usage(params));
			return;
		}
		SystemPath sp = exec.getCurrentPath();
		SystemObject obj;
		try {
			obj = sp.findObject(objectString, true);
		} catch(InvalidPathException ex) {
			exec.setResult(ex.getMessage());
			return;
		}
		if(obj == null) {
			exec.setResult("object "+objectString + " not found"); 
			return;
		}		
		String methName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		Method meth;
		Class clazz = obj.getClass();
		Class[] argTypes = {String.class};
		Object[] args = {newValue};
		try {
			meth = clazz.getMethod(methName,argTypes);
		} catch(NoSuchMethodException ex) {
			//	try for a systemobject parameter...
			argTypes[0] = SystemObject.class;
			try {
				meth = clazz.getMethod(methName,argTypes);
				args[0] = sp.findObject(newValue);
				if(args[0] == null) {
					exec.setResult("parameter object not found");
					return;
				}
			} catch(NoSuchMethodException ey) {
				// for improved handling of icons	
				argTypes[0] = Pictogram.class;
				try {
					meth = clazz.getMethod(methName,argTypes);
					args[0] = sp.findObject(newValue);
					if(args[0] == null) {
						exec.setResult("parameter object not found");
						return;
					}
					if(!(args[0] instanceof Pictogram)) {
						exec.setResult("parameter is not a icon");
						return;
					}
				// finally give the error to the user
				} catch(NoSuchMethodException ez) {
					exec.setResult("property not found");
					return;
				} catch(InvalidPathException ez) {
					exec.setResult(ez.getMessage());
					return;
				}
			} catch(InvalidPathException ey) {
				exec.setResult(ey.getMessage());
				return;
			}
		}
		try {
			meth.invoke(obj,args);
		} catch(IllegalAccessException ex) {
			logger.error(ex);
			exec.setResult("Failed to call the set method for the specified property");
			return;
		} catch(InvocationTargetException ex) {
			logger.error(ex);
			exec.setResult("Failed to call the set method for the specified property");
			return;
		}
		exec.setSuccessful(true);
	}
	
	/**
	 * @param params the command parameters, the first being the command name
	 * @return the usage text for this command
	 */
	private String usage(List params) {
		String temp = null;
		if(params != null)
			try { temp = (String) params.get(0);
			} catch (Exception ex) {} 
		if(temp == null)
			temp = DEFAULT_NAME;
		return "Usage: "+temp+" OBJECT PROPERTY_NAME NEW_VALUE";
	}
}
