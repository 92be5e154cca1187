/*
 * Implements the member command, which adds a person to a group or, with -r, removes them.
 * interpretParameters resolves -g to a Group through the current path and -l to a Person through
 * the users folder, storing both in transient fields. doCommand then checks write rights on the
 * group and changes its membership on mutable instances. The shared fields are reset at the start
 * of every parse, so each run depends only on its own parameters.
 */
package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.UsersFolder;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Adds a person to a group or removes it from the group.
 */
public class GroupMember extends SystemObject {
	
	static final long serialVersionUID = -1375227805252588165L;
	
	private static final Logger logger = Logger.getLogger(GroupMember.class);
	
	public static final String DEFAULT_NAME = "member";
	
	transient boolean remove = false;
	transient Group group = null;
	transient Person person = null;
	
	/**
	 * Marks this command as executable.
	 */
	public void doCommand(Capabilities caps) {
		super.doCommand(caps);
		caps.setExecutable(true);
	}
	
	/**
	 * add or remove the group member.
	 */
	public void doCommand(Execute exec) throws PersistenceException, AccessViolationException {
		// Set to true first so interpretParameters can signal a parse error simply by setting it
		// to false; it is reset to false right after the check.
		exec.setSuccessful(true);
		interpretParameters( exec );
		if( !exec.isSuccessful() ) return;
		
		exec.setSuccessful(false);
		
		if( group != null && person != null ) {
			RightsManager rm = RightsManager.instance();
			if( !rm.checkWrite(exec.getUserId(), group) ) {
				exec.setResult("The current user is not allowed to change the members of this group.");
				return;
			}
			// Membership is changed on mutable instances of the group and the person.
			group = (Group)group.mutableInstance();
			person = (Person)person.mutableInstance();
			if( remove )
				group.removeMember(person);
			else 
				group.addMember(person);
		
			exec.setSuccessful(true);
		} else
			exec.setResult("Group or person does not exist.\n" + usage(exec.getParameters()));
	}
	
	/**
	 * interprets parameters and sets status to false if user input is not correct
	 * @param exec
	 * @throws PersistenceException
	 */
	private void interpretParameters( Execute exec ) throws PersistenceException {
		// Options may come in any order after the command name; for example "member -r -g G -l L"
		// sets remove, group and person. A -g path that fails or is not a Group, a flag without
		// its value, or an unknown option stops parsing and sets the usage message.
		remove = false; group = null; person = null;
		PersistenceManager pm = PersistenceManager.instance();
		UsersFolder usersFolder = (UsersFolder) pm.load(ObjectIdentifier.USERS_FOLDER);
		SystemPath currPath = exec.getCurrentPath();
		List params = exec.getParameters();
		Iterator it = params.iterator();
		boolean invalidOption = false;
		if( it.hasNext() ) it.next();
		String tmp;
		while (it.hasNext() && !invalidOption) {
			String opt = (String)it.next();
			if ("-g".equals(opt)) {
				if( it.hasNext() ) {
					tmp = (String)it.next(); 
					try {
						SystemObject obj = currPath.findObject(tmp, true);
						if( obj instanceof Group )
							group = (Group)obj;
						else
							invalidOption = true;
					}
					catch( InvalidPathException ex )
						{ invalidOption = true; }
				} else invalidOption = true; 
			} else if ("-l".equals(opt)) {
				if( it.hasNext() ) {
					tmp = (String)it.next();
					person = usersFolder.findUser(tmp);
				} else invalidOption = true;
			} else if ("-r".equals(opt)) 
				remove = true;
			else 
				invalidOption = true;
		}
		// With fewer than two parameters, only the command name is present, so there is nothing to
		// act on.
		if( invalidOption || params.size() < 2 ) {
			exec.setSuccessful( false );
			exec.setResult( usage( params ) );
		}
	}
	
	/**
	 * usage
	 * @param params
	 * @return
	 */
	private String usage(List params) {
		String name = null;
		if (params != null) {
			try {
			name = (String) params.get(0);
			} catch (Exception ex) { }
		}
		if (name == null) {
			name = DEFAULT_NAME;
		}	
		
		return "Usage: " + name + " [-r] -g GROUP -l LOGIN";
	}

}
