/*
 * Implements a shell-style command that edits the access control list of one system object. It can
 * make the object inherit its parent's ACL, give it a private copy of that ACL, or grant, deny or
 * reset single permissions for one person or group. Marking the object executable lets Execute
 * commands reach it. Each Execute first runs interpretParameters, which parses the argument list
 * into the transient fields; doCommand then acts on those fields after checking that the current
 * user may change rights on the object. Outcomes go into the command's result text and success
 * flag, and permission edits and ACL copies run inside a persistence transaction.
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
import at.jku.fim.welearn.system.object.command.Duplicate;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.Acl;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.PermissionException;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An object that allows to change permissions for security objects.
 */
public class ChangeRight extends SystemObject {

    static final long serialVersionUID = 7347843372272176195L;
    private static final Logger logger = Logger.getLogger(ChangeRight.class);

    public static final String DEFAULT_NAME = "chgright";

    /**
     * Per-permission action parsed from -grant, -deny or -reset; DONT_SET leaves that permission
     * untouched.
     */
    private static final int DONT_SET = 0;
    private static final int GRANT = 1;
    private static final int DENY = 2;
    private static final int RESET = 3;

    /**
     * Written by interpretParameters and read by doCommand(Execute); being transient, they are not
     * serialized with the object.
     */
    transient int setReadable = DONT_SET;
    transient int setWriteable = DONT_SET;
    transient int setExecutable = DONT_SET;
    transient int setVisible = DONT_SET;
    transient int setChangeRights = DONT_SET;
    transient int setEdit = DONT_SET;
    transient int setAttach = DONT_SET;

    /**
     * inheritAcl and ownAcl select the two ACL modes. sysobj is the -what target, parent is the
     * directory holding it, and who is the person or group whose entries are edited.
     */
    transient boolean inheritAcl = false;
    transient boolean ownAcl = false;
    transient SystemObject sysobj = null;
    transient SystemObject parent = null;
    transient SystemObject who = null;


    public void doCommand(Capabilities command) {
        super.doCommand(command);
        command.setExecutable(true);
    }

    public void doCommand(Execute command) throws PersistenceException, AccessViolationException {
        PersistenceManager pmgr = PersistenceManager.instance();
        // The rights folder receives the duplicated ACL when -ownacl is used.
        SystemObject rightsFolder = pmgr.load(ObjectIdentifier.RIGHTS_FOLDER, true);

        // Success is set before parsing, so a false flag right afterwards comes from
        // interpretParameters reporting a parse error.
        command.setSuccessful(true);
        interpretParameters(command);
        if (!command.isSuccessful())
            return;
        command.setSuccessful(true);

        // A -what path that did not resolve, or no -what at all, leaves sysobj null.
        if (sysobj == null) {
            command.setResult("The object doesn't exist\n"
                              + usage(command.getParameters()));
            command.setSuccessful(false);
            return;
        }

        // The mode is chosen by priority: -inheritacl wins over -ownacl, which wins over
        // permission edits, and edits need a resolved who. With none of the three, the command
        // fails as if the person or group were unknown.
        if (inheritAcl || ownAcl || who != null) {
            RightsManager rmgr = RightsManager.instance();
            Person currentUser = (Person) pmgr.load(command.getUserId());
            // Nothing changes unless the current user, loaded from the command's user id, passes
            // checkChangeRights on the target object.
            if (rmgr.checkChangeRights(currentUser, sysobj)) {
                Acl acl = sysobj.getAcl();
                if (inheritAcl) {
                    // Inheriting is allowed when the object has no ACL or has its own one. An
                    // object already using an inherited ACL is reported as such, but the command
                    // is not marked unsuccessful.
                    if (acl == null || sysobj.hasOwnAcl()) {
                        // The object is linked to the parent itself, not to a copy of the parent's
                        // ACL.
                        if (parent != null && parent.getAcl() != null)
                            sysobj.setAcl(parent);
                        else {
                            command.setResult("The object can't inherit the acl, parent doesn't exist or doesn't have an acl.\n");
                            command.setSuccessful(false);
                        }
                    } else
                        command.setResult("The object inherits the acl already\n");
                } else if (ownAcl) {
                    // Only an object without its own ACL gets a copy; both refusal messages here
                    // leave the success flag true.
                    if (!sysobj.hasOwnAcl()) {
                        if (parent != null && parent.getAcl() != null) {
                            // Duplicating the parent's ACL into the rights folder and attaching
                            // the copy share one transaction. success is set only after setAcl
                            // returns, so any exception ends the transaction with false.
                            pmgr.beginTransaction();
                            boolean success = false;
                            try {
                                Acl parentsAcl = parent.getAcl();
                                Duplicate dup = new Duplicate(rightsFolder);
                                parentsAcl.doCommand(dup);
                                Acl childsAcl = (Acl) pmgr.load(dup.getDuplicateOid());
                                sysobj.setAcl(childsAcl);
                                success = true;
                            }
                            finally {
                                pmgr.endTransaction(success);
                            }
                       } else
                            command.setResult("The object can't get a copy of the parent's acl, parent doesn't exist or doesn't have an acl.\n");
                    } else
                        command.setResult("The object has already its own acl.\n");
                } else {
                    // Single permissions may only be edited on an object whose ACL is its own or
                    // absent; an inherited ACL must first be replaced using -ownacl.
                    if (acl == null || sysobj.hasOwnAcl()) {
                        boolean success = false;
                        pmgr.beginTransaction();
                        try {
                            try {
                                // All seven permissions are handled the same way. GRANT stores a
                                // positive entry for who, DENY stores a negative entry, RESET
                                // removes both the positive and the negative entry, and DONT_SET
                                // skips the permission. For example, "-deny w -person LOGIN" only
                                // calls setPermission(who, sysobj, WRITE, false).
                                if (setReadable == GRANT) {
                                    rmgr.setPermission(who, sysobj, Permission.READ, true);
                                } else if (setReadable == DENY) {
                                    rmgr.setPermission(who, sysobj, Permission.READ, false);
                                } else if (setReadable == RESET) {
                                    rmgr.removePermission(who, sysobj, Permission.READ, true);
                                    rmgr.removePermission(who, sysobj, Permission.READ, false);
                                }

                                if (setWriteable == GRANT) {
                                    rmgr.setPermission(who, sysobj, Permission.WRITE, true);
                                } else if (setWriteable == DENY) {
                                    rmgr.setPermission(who, sysobj, Permission.WRITE, false);
                                } else if (setWriteable == RESET) {
                                    rmgr.removePermission(who, sysobj, Permission.WRITE, true);
                                    rmgr.removePermission(who, sysobj, Permission.WRITE, false);
                                }

                                if (setExecutable == GRANT) {
                                    rmgr.setPermission(who, sysobj, Permission.EXECUTE, true);
                                } else if (setExecutable == DENY) {
                                    rmgr.setPermission(who, sysobj, Permission.EXECUTE, false);
                                } else if (setExecutable == RESET) {
                                    rmgr.removePermission(who, sysobj, Permission.EXECUTE, true);
                                    rmgr.removePermission(who, sysobj, Permission.EXECUTE, false);
                                }

                                if (setVisible == GRANT) {
                                    rmgr.setPermission(who, sysobj, Permission.VISIBLE, true);
                                } else if (setVisible == DENY) {
                                    rmgr.setPermission(who, sysobj, Permission.VISIBLE, false);
                                } else if (setVisible == RESET) {
                                    rmgr.removePermission(who, sysobj, Permission.VISIBLE, true);
                                    rmgr.removePermission(who, sysobj, Permission.VISIBLE, false);
                                }

                                if (setChangeRights == GRANT) {
                                    rmgr.setPermission(who, sysobj, Permission.CHANGE_RIGHTS, true);
                                } else if (setChangeRights == DENY) {
                                    rmgr.setPermission(who, sysobj, Permission.CHANGE_RIGHTS, false);
                                } else if (setChangeRights == RESET) {
                                    rmgr.removePermission(who, sysobj, Permission.CHANGE_RIGHTS, true);
                                    rmgr.removePermission(who, sysobj, Permission.CHANGE_RIGHTS, false);
                                }

                                if (setEdit == GRANT) {
                                    rmgr.setPermission(who, sysobj, Permission.EDIT, true);
                                } else if (setEdit == DENY) {
                                    rmgr.setPermission(who, sysobj, Permission.EDIT, false);
                                } else if (setEdit == RESET) {
                                    rmgr.removePermission(who, sysobj, Permission.EDIT, true);
                                    rmgr.removePermission(who, sysobj, Permission.EDIT, false);
                                }

                                if (setAttach == GRANT) {
                                    rmgr.setPermission(who, sysobj, Permission.ATTACH, true);
                                } else if (setAttach == DENY) {
                                    rmgr.setPermission(who, sysobj, Permission.ATTACH, false);
                                } else if (setAttach == RESET) {
                                    rmgr.removePermission(who, sysobj, Permission.ATTACH, true);
                                    rmgr.removePermission(who, sysobj, Permission.ATTACH, false);
                                }

                                // Reached only when every requested change succeeded, so only then
                                // is the transaction ended with true.
                                success = true;
                            } catch (PermissionException e) {
                                // A PermissionException from any step marks the command failed and
                                // is rethrown as AccessViolationException. Because success stays
                                // false, the finally block ends the transaction with false for the
                                // whole batch, including changes made earlier in it.
                                command.setSuccessful(false);
                                throw new AccessViolationException("Rights could not be changed.\n");
                            }
                        }
                        finally {
                            pmgr.endTransaction(success);
                        }
                    } else {
                        command.setResult("The object inherits the acl, it can't be changed; you have to set an " +
                                     "own acl for this object first.\n"
                                     + usage(command.getParameters()));
                        command.setSuccessful(false);
                    }
                }
            } else {
                command.setResult("The current user is not allowed to change the rights for the specified object.");
                command.setSuccessful(false);
                return;
            }
        } else {
            command.setResult(
                "The person/group doesn't exist\n" + usage(command.getParameters()));
            command.setSuccessful(false);
        }
    }

    /**
     * Walks the argument list left to right, skips the first entry (the command name) and stops at
     * the first error. A later flag for the same permission overrides an earlier one, so "-grant r
     * -deny r" leaves setReadable at DENY. Unknown tokens, a flag missing its value, or fewer than
     * two arguments fail the command with the usage text.
     */
    private void interpretParameters(Execute command) throws PersistenceException {
        PersistenceManager pmgr = PersistenceManager.instance();
        UsersFolder usersFolder = (UsersFolder) pmgr.load(ObjectIdentifier.USERS_FOLDER);
        SystemPath currentDir = command.getCurrentPath();
        List parameters = command.getParameters();
        Iterator parameterEnum = parameters.iterator();
        boolean foundError = false;

        if (parameterEnum.hasNext())
            parameterEnum.next();

        while (parameterEnum.hasNext() && !foundError) {
            String curParam = (String) parameterEnum.next();
            if ("-grant".equals(curParam)) {
                if (parameterEnum.hasNext()) {
                    String rstring = (String) parameterEnum.next();
                    // Keywords are checked before the letter scan; otherwise "chgrights", which
                    // contains an r, would also set read. Any other value is scanned for the
                    // letters r, w, x and v, and each letter found sets its permission. So "rx"
                    // sets read and execute to GRANT, while a value with none of these letters
                    // changes nothing.
                    if ("chgrights".equals(rstring)) {
                        setChangeRights = GRANT;
                    } else if ("edit".equals(rstring)) {
                        setEdit = GRANT;
                    } else if ("attach".equals(rstring)) {
                        setAttach = GRANT;
                    } else {
                        if (rstring.indexOf('r') != -1)
                            setReadable = GRANT;
                        if (rstring.indexOf('w') != -1)
                            setWriteable = GRANT;
                        if (rstring.indexOf('x') != -1)
                            setExecutable = GRANT;
                        if (rstring.indexOf('v') != -1)
                            setVisible = GRANT;
                    }
                } else
                    foundError = true;
            } else if ("-deny".equals(curParam)) {
                if (parameterEnum.hasNext()) {
                    String rstring = (String) parameterEnum.next();
                    if ("chgrights".equals(rstring)) {
                        setChangeRights = DENY;
                    } else if ("edit".equals(rstring)) {
                        setEdit = DENY;
                    } else if ("attach".equals(rstring)) {
                        setAttach = DENY;
                    } else {
                        if (rstring.indexOf('r') != -1)
                            setReadable = DENY;
                        if (rstring.indexOf('w') != -1)
                            setWriteable = DENY;
                        if (rstring.indexOf('x') != -1)
                            setExecutable = DENY;
                        if (rstring.indexOf('v') != -1)
                            setVisible = DENY;
                    }
                } else
                    foundError = true;
            } else if ("-reset".equals(curParam)) {
                if (parameterEnum.hasNext()) {
                    String rstring = (String) parameterEnum.next();
                    if ("chgrights".equals(rstring)) {
                        setChangeRights = RESET;
                    } else if ("edit".equals(rstring)) {
                        setEdit = RESET;
                    } else if ("attach".equals(rstring)) {
                        setAttach = RESET;
                    } else {
                        if (rstring.indexOf('r') != -1)
                            setReadable = RESET;
                        if (rstring.indexOf('w') != -1)
                            setWriteable = RESET;
                        if (rstring.indexOf('x') != -1)
                            setExecutable = RESET;
                        if (rstring.indexOf('v') != -1)
                            setVisible = RESET;
                    }
                } else
                    foundError = true;
            } else if ("-inheritacl".equals(curParam)) {
                // These flags take no value; their presence alone selects the mode in doCommand.
                inheritAcl = true;
            } else if ("-ownacl".equals(curParam)) {
                ownAcl = true;
            } else if ("-what".equals(curParam)) {
                if (parameterEnum.hasNext()) {
                    String whatstring = (String) parameterEnum.next();
                    try {
                        // The target is resolved with the command's environment. An unresolvable
                        // path is a parse error, but the parent lookup below still runs.
                        sysobj = currentDir.findObject(whatstring, true, command.getEnvironment());
                    } catch (InvalidPathException e) {
                        foundError = true;
                    }

                    // The parent is looked up from the path that SystemPath.extractPath returns,
                    // or taken as the current directory when that is null. A failed lookup leaves
                    // parent null, which later blocks -inheritacl and -ownacl without failing the
                    // parse.
                    whatstring = SystemPath.extractPath(whatstring);
                    try {
                        if (whatstring != null)
                            parent = currentDir.findObject(whatstring);
                        else
                            parent = currentDir.currentDirectory();
                    } catch (InvalidPathException e) {
                        parent = null;
                    }
                } else
                    foundError = true;
            }
            else if ("-person".equals(curParam)) {                
                if (parameterEnum.hasNext()) {
                    String whostring = (String) parameterEnum.next();
                    // No error is raised here. If the lookup yields null, who stays null and
                    // doCommand later reports an unknown person or group unless an ACL mode was
                    // chosen.
                    who = usersFolder.findUser(whostring);
                } else
                    foundError = true;
            } else if ("-group".equals(curParam)) {
                if (parameterEnum.hasNext()) {
                    String whostring = (String) parameterEnum.next();
                    try {
                        // The path must resolve to a Group; anything else is a parse error.
                        who = currentDir.findObject(whostring, true);
                        if (!(who instanceof Group))
                            foundError = true;
                    } catch (InvalidPathException e) {
                        foundError = true;
                    }
                } else
                    foundError = true;
            } else if ("-owner".equals(curParam)) {
                // Takes no value and targets whatever user the users folder finds under the login
                // "owner".
                who = usersFolder.findUser("owner");
            } else
                foundError = true;
        }

        // Fewer than two entries means nothing beyond the command name was given, which is refused
        // even when the loop found no error.
        if (foundError || parameters.size() < 2) {
            command.setSuccessful(false);
            command.setResult(usage(parameters));
        }
    }

    /**
     * Builds the help text using the first argument as the command name. A null list, an empty
     * list or a failing first entry falls back to DEFAULT_NAME, because any exception from get or
     * the cast is swallowed.
     */
    private String usage(List command) {
        String cmdName = null;

        if (command != null) {
            try {
                cmdName = (String) command.get(0);
            } catch (Exception e) {
            }
        }
        if (cmdName == null)
            cmdName = DEFAULT_NAME;
        return ("Usage:\n"
                + cmdName
                + " [-deny r|w|x|v|chgrights|edit|attach] [-grant r|w|x|v|chgrights|edit|attach] [-reset r|w|x|v|chgrights|edit|attach] -what OBJECT [-person LOGIN | -group GROUP | -owner]\n"
                + cmdName
                + " -inheritacl -what OBJECT\n"
                + cmdName
                + " -ownacl -what OBJECT\n");
    }
}
