package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.objects.ReorderableChildren;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * This object is used to set the position of a child inside
 * a container manually - which means by naming the position-number
 */
public class SetPositionInContainer extends SystemObject {
	
	static final long serialVersionUID = -1342342432424242343L;
	
	private static final Logger logger = Logger.getLogger(SetPositionInContainer.class);	
	
	/** name of the system object */
	public static final String DEFAULT_NAME = "setpos";

	/**
	 * do the capabilities which are regular for all system objects
	 * and SetPositionInContainer the capability to be executed. 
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
		SystemPath sp;
		SystemObject container;
		String containerId,object,position;
		int posNum = -1;	
		exec.setSuccessful(false);
		try {
			containerId = (String) params.get(1);
			object = (String) params.get(2);
			position = (String) params.get(3);
		} catch (Exception ex) {
			exec.setResult(usage(params));
			return;
		}
		
		// check for container
		sp = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		try {
			sp.changeDirectory(containerId);
		} catch(Exception ex) {
			exec.setResult("Not a valid container!");
			exec.setSuccessful(false);
			return;
		}		
		container = sp.currentDirectory();
		
		// check for correct container 
		
		if (container == null || !ReorderableChildren.class.isAssignableFrom(container.getClass())) {
			exec.setResult("Invalid container");
			exec.setSuccessful(false);
			return;
		}
		
		// check for object		
		try {
			if(sp.findObject(object) == null) {
				exec.setResult("Invalid object");
				exec.setSuccessful(false);
				return;
			}
		} catch (Exception ex) {
			exec.setResult("Not a valid object!");
			exec.setSuccessful(false);
			return;
		}
		
		// check for valid position number
		if(position != null) {
			if("L".equalsIgnoreCase(position)) 
				posNum = -1;
			else 
				try {
					posNum = Integer.parseInt(position);				
				} catch (Exception ex) {
					exec.setResult("not a valid position");
					exec.setSuccessful(false);
					return;
				}
		} else {
			exec.setResult("No valid position specified");
			exec.setSuccessful(false);
			return;
		}
		
		// everything ok? - execute!	
		((ReorderableChildren) container).setPosOfObject(object,posNum);				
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
		return "Usage: "+temp+" CONTAINER OBJECT POSITION";
	}
	
	
}
