/*
 * Builds a text report of an object's access control list for the command line. doCommand(Execute)
 * first lets interpretParameters resolve the named object into sysobj, then reads its acl. It then
 * walks the groups folder and the users folder through the two showRights overloads. Every step
 * appends to the shared transient field result, which is handed back as the command's result.
 * Because sysobj and acl are instance fields, interpretParameters must run before the acl is read,
 * and acl must be set before either walk starts.
 */
package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.UsersFolder;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.Ace;
import at.jku.fim.welearn.system.rights.Acl;
import at.jku.fim.welearn.system.rights.Permission;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Show the acl of an object.
 */
public class ShowRights extends SystemObject {

    static final long serialVersionUID = 2162030604217618350L;
    private static final Logger logger = Logger.getLogger(ShowRights.class);
    public static final String DEFAULT_NAME = "showright";

    /**
     * Per-run state shared between doCommand, interpretParameters and the showRights walks, and
     * kept out of serialization.
     */
    transient SystemObject sysobj = null;
    transient Acl acl = null;
    /**
     * Grows across both walks; doCommand reassigns it before the walks, so text from an earlier
     * run is dropped.
     */
    transient String result = "";

    public void doCommand(Capabilities cap) {
	super.doCommand(cap);
	cap.setExecutable(true);
    }

    /**
     * The success flag is set true so interpretParameters can report a failure by clearing it. It
     * is then set false, so every early return below reports failure until the full report is
     * built.
     */
    public void doCommand(Execute exec) throws PersistenceException, AccessViolationException {
	exec.setSuccessful(true);

	interpretParameters(exec);

	if (exec.isSuccessful() == false) {
	    return;
	}

	exec.setSuccessful(false);

	// Reached when findObject returned null without throwing.
	if (sysobj == null) {
	    exec.setResult(usage(exec.getParameters()));
	    return;
	}

	acl = sysobj.getAcl();

	if (acl == null) {
	    exec.setResult("The given object has no acl.");
	    return;
	}

	PersistenceManager pm = PersistenceManager.instance();

	// The report opens with whether the acl is the object's own or inherited, followed by a blank
	// line.
	if (sysobj.hasOwnAcl()) {
	    result = "Object has its own acl.\n\n";
	} else {
	    result = "Object inherits the acl.\n\n";
	}

	// user and group folder
	Folder groups;
	UsersFolder users;

	result += "Rights for groups:\n\n";
	groups = (Folder) pm.load(ObjectIdentifier.GROUPS_FOLDER);
	this.showRights(groups);

	result += "\nRights for persons:\n\n";
	users = (UsersFolder) pm.load(ObjectIdentifier.USERS_FOLDER);
	this.showRights(users);

	exec.setSuccessful(true);
	exec.setResult(result);
    }

    /**
     * Walks a folder depth-first and writes one block per Group child. For each it writes granted
     * and denied permissions: the letters r, w, x and v run together, then ", chgRights", ", edit"
     * and ", attach". For example, READ, VISIBLE and EDIT give "rv, edit". An entry with none of
     * these gives an empty line, and a missing entry gives "-".
     */
    private void showRights(Folder folder) throws PersistenceException {
	Ace ace;
	Ace denied;
	SystemObjectIterator it = folder.getChildren().iterator();
	while (it.hasNext()) {
	    SystemObject so = it.next();
	    if (so instanceof Group) {
		result += "\n\t" + so.getName() + ": \n";
		result += "\t\tGranted: ";
		// The boolean picks the entry list: true is printed as Granted and false as Denied.
		ace = acl.getAce(so.getOid(), true);
		if (ace == null) {
		    result += "-\n";
		} else {
		    if (ace.checkPermission(Permission.READ)) {
			result += "r";
		    }
		    if (ace.checkPermission(Permission.WRITE)) {
			result += "w";
		    }
		    if (ace.checkPermission(Permission.EXECUTE)) {
			result += "x";
		    }
		    if (ace.checkPermission(Permission.VISIBLE)) {
			result += "v";
		    }
		    if (ace.checkPermission(Permission.CHANGE_RIGHTS)) {
			result += ", chgRights";
		    }
		    if (ace.checkPermission(Permission.EDIT)) {
			result += ", edit";
		    }
		    if (ace.checkPermission(Permission.ATTACH)) {
			result += ", attach";
		    }
		    result += "\n";
		}
		result += "\t\tDenied: ";
		denied = acl.getAce(so.getOid(), false);
		if (denied == null) {
		    result += "-\n";
		} else {
		    if (denied.checkPermission(Permission.READ)) {
			result += "r";
		    }
		    if (denied.checkPermission(Permission.WRITE)) {
			result += "w";
		    }
		    if (denied.checkPermission(Permission.EXECUTE)) {
			result += "x";
		    }
		    if (denied.checkPermission(Permission.VISIBLE)) {
			result += "v";
		    }
		    if (denied.checkPermission(Permission.CHANGE_RIGHTS)) {
			result += ", chgRights";
		    }
		    if (denied.checkPermission(Permission.EDIT)) {
			result += ", edit";
		    }
		    if (denied.checkPermission(Permission.ATTACH)) {
			result += ", attach";
		    }
		    result += "\n";
		}
	    } else {
		// Only reached for children that are not Groups, so a Group is printed and never descended
		// into. Children that are neither Groups nor Folders are skipped.
		if (so instanceof Folder) {
		    showRights((Folder) so);
		}
	    }
	}

    }

    /**
     * Same report format for Person children. This overload recurses only into UsersFolder
     * children, so people inside other folder types are not listed.
     */
    private void showRights(UsersFolder folder) throws PersistenceException {
	Ace ace;
	Ace denied;
	SystemObjectIterator it = folder.getChildren().iterator();
	while (it.hasNext()) {
	    SystemObject so = it.next();
	    if (so instanceof Person) {
		result += "\n\t" + so.getName() + ": \n";
		result += "\t\tGranted: ";
		ace = acl.getAce(so.getOid(), true);
		if (ace == null) {
		    result += "-\n";
		} else {
		    if (ace.checkPermission(Permission.READ)) {
			result += "r";
		    }
		    if (ace.checkPermission(Permission.WRITE)) {
			result += "w";
		    }
		    if (ace.checkPermission(Permission.EXECUTE)) {
			result += "x";
		    }
		    if (ace.checkPermission(Permission.VISIBLE)) {
			result += "v";
		    }
		    if (ace.checkPermission(Permission.CHANGE_RIGHTS)) {
			result += ", chgRights";
		    }
		    if (ace.checkPermission(Permission.EDIT)) {
			result += ", edit";
		    }
		    if (ace.checkPermission(Permission.ATTACH)) {
			result += ", attach";
		    }
		    result += "\n";
		}
		result += "\t\tDenied: ";
		denied = acl.getAce(so.getOid(), false);
		if (denied == null) {
		    result += "-\n";
		} else {
		    if (denied.checkPermission(Permission.READ)) {
			result += "r";
		    }
		    if (denied.checkPermission(Permission.WRITE)) {
			result += "w";
		    }
		    if (denied.checkPermission(Permission.EXECUTE)) {
			result += "x";
		    }
		    if (denied.checkPermission(Permission.VISIBLE)) {
			result += "v";
		    }
		    if (denied.checkPermission(Permission.CHANGE_RIGHTS)) {
			result += ", chgRights";
		    }
		    if (denied.checkPermission(Permission.EDIT)) {
			result += ", edit";
		    }
		    if (denied.checkPermission(Permission.ATTACH)) {
			result += ", attach";
		    }
		    result += "\n";
		}
	    } else {
		if (so instanceof UsersFolder) {
		    showRights((UsersFolder) so);
		}
	    }
	}

    }

    /**
     * The first parameter is taken as the command name and skipped. The second is the object path,
     * and any further parameters are ignored.
     */
    private void interpretParameters(Execute exec) throws PersistenceException {
	PersistenceManager pm = PersistenceManager.instance();
	UsersFolder root = (UsersFolder) pm.load(ObjectIdentifier.USERS_FOLDER);
	SystemPath path = exec.getCurrentPath();
	List<?> parms = exec.getParameters();
	Iterator<?> it = parms.iterator();
	String name;
	int count = 0;

	if (it.hasNext()) {
	    it.next(); // skip, command name
	}

	if (it.hasNext()) {
	    name = (String) it.next();

	    try {
		// Resolves the path relative to the caller's current path. A bad path clears success and
		// sets the usage text instead of propagating the exception.
		sysobj = path.findObject(name, true);
	    } catch (InvalidPathException e) {
		exec.setSuccessful(false);
		exec.setResult(usage(parms));
	    }
	} else {
	    exec.setSuccessful(false);
	    exec.setResult(usage(parms));
	}
    }

    /**
     * Takes the command name from the first parameter for the usage line. A null list, an empty
     * list or a non-string first entry makes the lookup fail, and cmd falls back to DEFAULT_NAME.
     * For example, with ["showrights"] the result is "Usage:\nshowrights OBJECT".
     */
    private String usage(List<?> parms) {
	String cmd = null;

	if (parms != null) {
	    try {
		cmd = (String) parms.get(0);
	    } catch (Exception e) {
	    }
	}
	if (cmd == null) {
	    cmd = DEFAULT_NAME;
	}
	return "Usage:\n" + cmd + " OBJECT";
    }
}
