package at.jku.fim.welearn.util;

import at.jku.fim.utils.zip.ZipEntry;
import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.HardLink;
import at.jku.fim.welearn.objects.filemanager.FileManager;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.utilities.AddUser;
import at.jku.fim.welearn.objects.utilities.ChangeRight;
import at.jku.fim.welearn.objects.utilities.GroupMember;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.rendering.engine.html.StandardDesign;
import at.jku.fim.welearn.system.Environment;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Destroy;
import at.jku.fim.welearn.system.object.command.Duplicate;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.Acl;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Helper class to encapsulate frequently used operations.
 * 
 */
public class SystemObjectHelper {

	private static final Logger LOGGER = Logger.getLogger(SystemObjectHelper.class);

	/* folders whose whole subtree is protected against deletion and renaming */
	protected static List protectedPaths = new ArrayList();

	protected static List protectedObjects = new ArrayList();

	protected static List unprotectedPaths = new ArrayList();

	protected static List unprotectedObjects = new ArrayList();

	static {
		protectedPaths.add("/system/bin");
		protectedPaths.add("/system/sbin");
		protectedPaths.add("/system/icons");
		protectedPaths.add("/system/topmenu/Control Panel");

		// Each protected subtree root is itself a protected object as well.
		protectedObjects.addAll(protectedPaths);
		protectedObjects.add("/system");
		protectedObjects.add("/system/cli");
		protectedObjects.add("/system/winman");
		protectedObjects.add("/system/startup");
		protectedObjects.add("/system/topmenu");
		protectedObjects.add("/system/templates");
		protectedObjects.add("/system/topmenu/Login");
		protectedObjects.add("/system/topmenu/Explorer");
		protectedObjects.add("/system/topmenu/Control Panel");
		protectedObjects.add("/system/topmenu/My Settings");
		protectedObjects.add("/system/announcements");
		protectedObjects.add("/system/update");
		protectedObjects.add("/system/runOnce");
		protectedObjects.add("/system/runOnce/objects");
		protectedObjects.add("/system/FileSettings");
		protectedObjects.add("/system/version");
		protectedObjects.add("/system/cli");
		protectedObjects.add("/system/StatisticsDataManager");
		protectedObjects.add("/FileSettings");

		// Carves a subtree out of the protected "Control Panel" path. Both objects and folders
		// below it may be deleted and renamed.
		unprotectedPaths.add("/system/topmenu/Control Panel/System Statistics/Custom Statistics");
	}

	/* not instantiable */
	private SystemObjectHelper() {
		super();
	}

	/**
	 * Tries to add the <code>object</code> to the <code>folder</code>. If an object in the folder already has the
	 * same name, (number) is added to the name until a unique name is found.
	 * 
	 * @param folder
	 *            object assigned to this folder
	 * @param object
	 *            to assign to the folder
	 * @param name
	 *            the preferred name of the object
	 * @return new name
	 * @throws PersistenceException
	 * @throws AccessViolationException
	 */
	public static final synchronized String addWithUniqueName(SystemObject folder, SystemObject object, String name)
			throws PersistenceException, AccessViolationException {

		// synchronization happens on the folder instance that was passed in
		SystemObject lockTarget = folder;
		if (folder.isImmutable()) {
			folder = folder.mutableInstance();
		}
		if (object.isImmutable()) {
			object = object.mutableInstance();
		}

		PersistenceManager manager = PersistenceManager.instance();

		// The monitor is the folder instance the caller passed in, not the mutable instance
		// obtained above. The method is also static synchronized, so all calls run one at a time.
		synchronized (lockTarget) {
			manager.beginTransaction();
			boolean commit = false;
			try {
				manager.lock(folder);

				String base = name;
				String realName = name;
				int count = 1;

				// Tries "Report", then "Report (1)", "Report (2)" and so on. Running past the
				// counter limit throws, commit stays false and nothing is added.
				while (folder.findChild(realName) != null) {
					realName = base + " (" + count++ + ")";
					if (count > 9999) {
						throw new PersistenceException("Could not find a unique name for the new object.");
					}
				}

				object.setName(realName);

				folder.addChild(object);
				commit = true;
				return realName;
			} finally {
				// Reached on return and on exception alike. The transaction is committed only if
				// the child was added.
				manager.endTransaction(commit);
			}
		}
	}

	/**
	 * Checks if <code>name</code> is a valid name for a <code>SystemObject</code>. If <code>name</code> is
	 * not valid, this method returns <code>false</code> and a corresponding error message is added to the
	 * <code>messages</code> collection.
	 * 
	 * A valid name must not contain a '/' or a space character other than ' ', and must begin with a letter or a
	 * number. It may not end with a space character. It must not be empty.
	 * 
	 * 
	 * @param name
	 *            to check
	 * @param messages
	 *            to store error messages
	 * @return <code>true</code>, if <code>name</code> is a valid object name, <code>false</code> if not
	 */
	public static boolean checkSystemObjectName(String name, Collection messages) {

		if (name == null || name.length() == 0) {
			messages.add("Name cannot be empty");
			return false;
		}
		// The first character must be a Unicode identifier start or a digit. "2nd try" is accepted
		// and "-draft" is rejected.
		if (Character.isUnicodeIdentifierStart(name.charAt(0)) == false && Character.isDigit(name.charAt(0)) == false) {
			messages.add("Invalid character encountered at the beginning of the name ('" + name.charAt(0)
					+ "'). Names must start with a letter or a number.");
			return false;
		}
		// Index 0 was checked above. '/' is the path separator, and among space characters only
		// the plain space is allowed, so a no-break space is rejected. Positions in the message
		// are 1-based.
		for (int i = 1; i < name.length(); i++) {
			char ch = name.charAt(i);
			if (ch == '/' || (Character.isSpaceChar(ch) && ch != ' ')) {
				messages.add("Invalid character encountered at position " + (i + 1) + " of the name ('" + ch + "').");
				return false;
			}
		}
		// Leading spaces were already excluded by the first-character check, so only a trailing
		// space remains to test.
		char ch = name.charAt(name.length() - 1);
		if (ch == ' ') {
			messages.add("Invalid character encountered at position " + name.length() + " of the name ('" + ch
					+ "')." + " Names cannot end in a space character.");
			return false;
		}
		return true;
	}

	/**
	 * Creates the path to the specified <code>object</code>.
	 * 
	 * @param object
	 * @return path to the object. If the path cannot be created, <code>null</code> is returned.
	 * @throws PersistenceException
	 *             if an unexpected exception occurs
	 */
	public static SystemPath createPath(SystemObject object) throws PersistenceException {
		ObjectIdentifier rootOid = ObjectIdentifier.ROOT_FOLDER;
		SystemObject currentParent = null;
		Stack parentNames = new Stack();
		// Collects names from the object up to the root. The stack reverses them, so for "c" in
		// "b" in "a" the pushes are c, b, a and the pops build "/a/b/c". The root itself yields an
		// empty stack and the root path.
		for (currentParent = object; currentParent != null && rootOid.equals(currentParent.getOid()) == false; currentParent = currentParent
				.getParent()) {
			parentNames.push(currentParent.getName());
		}

		// The chain of parents ended before reaching the root, so the object is not attached to
		// the tree.
		if (currentParent == null) {// Can't go up any further in the hierarchy -> can't find root object
			return null;
		}

		SystemPath path = new SystemPath(rootOid);
		while (parentNames.isEmpty() == false) {
			try {
				path.changeDirectory((String) parentNames.pop());
			} catch (Exception e) {
				LOGGER.error(e);
				return null;
			}
		}
		return path;
	}

	/**
	 * Moves <code>sourcePath</code> to <code>targetPath</code>, thereby renaming the object if
	 * <code>targetPath</code> is not the <code>Oid</code> of an <code>SystemObject</code> and the where path part
	 * denotes the same folder and the name path part denotes a valid name. <code>currentPath</code> denotes the target
	 * folder. This path also has to contain a <code>Oid</code> at its root. <br>
	 * <br>
	 * This method throws an <code>InvalidPathException</code> if the source or target paths do not denote an object in
	 * the <code>currentPath</code>, respectively. An <code>IllegalArgumentException</code> will be thrown if the
	 * targetPath is not browsable (case: targetPath is an Oid), or if <code>sourcePath</code> or
	 * <code>targetPath</code> is <code>null</code>. This method also throws an
	 * <code>IllegalArgumentException</code> if the source object to be moved is actually an ancestor of the target
	 * folder (or the target folder itself). The new name is always ensured to be unique in the target folder.
	 * 
	 * The specified user must have write access to <code>sourcePath</code> and <code>targetPath</code> and read access
	 * to the source object itself, which is to be moved.
	 * 
	 * It changes the database and sets the <code>Acl</code> of the moved object if necessary.
	 * 
	 * @param sourcePath
	 * @param targetPath
	 *            may denote an object (name of object will stay the same) or a path with a new name
	 * @param currentPath
	 * @throws InvalidPathException
	 * @throws IllegalArgumentException
	 * @throws AccessViolationException
	 * @throws PersistenceException
	 */
	public static void moveSystemObject(String sourcePath, String targetPath, SystemPath currentPath, Person person)
			throws PersistenceException, InvalidPathException, AccessViolationException {

		PersistenceManager pm = PersistenceManager.instance();
		if (targetPath == null || sourcePath == null) {
			throw new IllegalArgumentException("Source and target paths cannot be null");
		}

		SystemObject sourceParent = null;
		SystemObject source = null;
		SystemObject target = null;
		String newName = null;
		source = currentPath.findObject(sourcePath, true);
		target = currentPath.findObject(targetPath, true);
		if (source == null) {
			throw new InvalidPathException("Source path cannot be found");
		}

		// An existing target must be a folder, and the object keeps its name. Otherwise the last
		// path segment is the new name and the rest is the parent folder, which defaults to the
		// current directory.
		if (target != null) {
			Capabilities c = new Capabilities();
			target.doCommand(c);
			if (c.isBrowsable() == false) {
				throw new IllegalArgumentException("Target path is not browsable");
			}

		} else {// targetPath should include a new name for the object
			newName = SystemPath.extractObjectName(targetPath);
			String parentPath = SystemPath.extractPath(targetPath);
			if (parentPath != null) {
				try {
					target = currentPath.findObject(parentPath, true);
				} catch (InvalidPathException e) {
					// ok
				}
			} else {
				target = currentPath.currentDirectory().mutableInstance();
			}
			if (target == null) {
				throw new InvalidPathException("Target path cannot be found");
			}
		}
		String sourceParentPath = SystemPath.extractPath(sourcePath);

		if (sourceParentPath != null) {
			try {
				sourceParent = currentPath.findObject(sourceParentPath, true);
			} catch (InvalidPathException e) {
				// ok
			}
		} else {
			sourceParent = currentPath.currentDirectory().mutableInstance();
		}

		// Moving an object into itself or into its own subtree would create a cycle and detach it
		// from the root.
		if (source.isAncestor(target) || source.getOid().equals(target.getOid())) {
			throw new IllegalArgumentException(
					"Source can't be moved to target path, because target path is descendent of source path");
		}

		RightsManager rm = RightsManager.instance();
		if (rm.checkWrite(person, sourceParent) && rm.checkWrite(person, target) && rm.checkRead(person, source)) {
			pm.beginTransaction();
			boolean success = false;
			try {
				// A move to a different folder detaches the object, adjusts its ACL and re-adds it
				// under a unique name. Within the same folder only the name changes, and only when
				// a new name was given.
				if (sourceParent.getOid().equals(target.getOid()) == false) {
					pm.lock(sourceParent);
					pm.lock(target);
					sourceParent.removeChild(source);
					// Objects that inherit their ACL take the target folder's ACL, so they get the
					// rights of their new location.
					if (source.hasOwnAcl() == false) {
						source.setAcl(target);
					}
					addWithUniqueName(target, source, newName == null ? source.getName() : newName);
				} else {
					if (newName != null) {
						pm.lock(source);
						source.setName(newName);
					}
				}
				success = true;
			} finally {
				pm.endTransaction(success);
			}

		} else {
			throw new AccessViolationException(
					"The current user is not allowed to move the specified object to the specified destination");
		}
	}

	/**
	 * Creates a shortcut to <code>sourcePath</code> and moves it to <code>targetPath</code>, thereby adding a new name
	 * to the just created <code>HardLink</code> if <code>targetPath</code> is not the <code>Oid</code> of an
	 * <code>SystemObject</code> and the where path part denotes the same folder and the name path part denotes a valid
	 * name. <code>currentPath</code> denotes the target folder. This path also has to contain a <code>Oid</code> at its
	 * root. <br>
	 * <br>
	 * This method throws an <code>InvalidPathException</code> if the source or target paths do not denote an object in
	 * the <code>currentPath</code>, respectively. An <code>IllegalArgumentException</code> will be thrown if the
	 * targetPath is not browsable (case: targetPath is an Oid), or if <code>sourcePath</code> or
	 * <code>targetPath</code> is <code>null</code>. The new name is always ensured to be unique in the target
	 * folder. <br>
	 * <br>
	 * The value of the name property of the newly created HardLink object will be "Shortcut to <sourceObjectName>".
	 * 
	 * 
	 * The specified user must have write access to <code>targetPath</code> and read access to the source object
	 * itself, which is to be linked.
	 * 
	 * It changes the database and sets the <code>Acl</code> of the created shortcut object.
	 * 
	 * @param sourcePath
	 * @param targetPath
	 *            may denote an object (name of object will stay the same) or a path with a new name
	 * @param currentPath
	 * @throws InvalidPathException
	 * @throws IllegalArgumentException
	 * @throws AccessViolationException
	 * @throws PersistenceException
	 */
	public static void createSystemObjectShortcut(String sourcePath, String targetPath, SystemPath currentPath,
			Person person) throws PersistenceException, AccessViolationException, InvalidPathException {
		if (targetPath == null || sourcePath == null) {
			throw new IllegalArgumentException("Source and target paths cannot be null");
		}

		SystemObject source = null;
		SystemObject target = null;
		String newName = null;
		source = currentPath.findObject(sourcePath, true);
		target = currentPath.findObject(targetPath, true);
		if (source == null) {
			throw new InvalidPathException("Source path cannot be found");
		}

		if (target != null) {
			Capabilities c = new Capabilities();
			target.doCommand(c);
			if (c.isBrowsable() == false) {
				throw new IllegalArgumentException("Target path is not browsable");
			}

		} else {// targetPath should include a new name for the object
			newName = SystemPath.extractObjectName(targetPath);
			String parentPath = SystemPath.extractPath(targetPath);
			if (parentPath != null) {
				try {
					target = currentPath.findObject(parentPath, true);
				} catch (InvalidPathException e) {
					// ok
				}
			} else {
				target = currentPath.currentDirectory().mutableInstance();
			}
			if (target == null) {
				throw new InvalidPathException("Target path cannot be found");
			}
		}

		RightsManager rm = RightsManager.instance();
		if (rm.checkWrite(person, target) && rm.checkRead(person, source)) {
			HardLink link = new HardLink();
			// The prefix is applied to the new name as well. A target ".../Notes" yields a link
			// named "Shortcut to Notes".
			String name = "Shortcut to ";
			if (newName != null) {
				name = name + newName;
			} else {
				name = name + source.getName();
			}
			link.setObject(source);
			// The link inherits the target folder's rights and is owned by the creating person.
			link.setAcl(target);
			link.setOwner(person);
			addWithUniqueName(target, link, name);

		} else {
			throw new AccessViolationException(
					"The current user is not allowed to create a link to the specified object in the specified folder");
		}
	}

	/**
	 * Creates a deep copy of the source <code>SystemObject</code> at the specified <code>targetPath</code>.
	 * 
	 * The target path may refer to a target folder or a path plus a new name. If the target does not include a new
	 * name, the original name of the source object is used.
	 * 
	 * The current user must have read visible access to all objects of the source objects subtree.
	 * Besides, the current user must have write access to the target folder.
	 * 
	 * This method will also copy the ACL object of the source object (if the <code>keepAcl</code> property is set to
	 * true), so that the copy will have the same access rights as the original object.
	 * 
	 * This method will throw an <code>IllegalArgumentException</code> if the target path denotes a
	 * non-folder object.
	 * 
	 * @param originalSourcePath
	 * @param targetPath
	 * @param newOwner
	 *            anticipates the owner of the copy, if this property may differ from the original owners;
	 *            <code>null</code> otherwise, what will cause <code>user</code> to receive the ownership rights of the
	 *            copy
	 * @param keepAcl
	 *            flag indicating if the ACL object of the original system object will be kept on the copy the created
	 * @param currentPath
	 * @param user
	 *            the user who wants to copy the objects
	 * @return the copy of the source object
	 * @throws PersistenceException
	 *             in case of a persistence error
	 * @throws InvalidPathException
	 *             if either the source or target path does not exist in the <code>currentPath</code>
	 * @throws AccessViolationException
	 *             if the user lacks the required rights
	 * @throws IllegalArgumentException
	 *             if the target is the source itself or lies in the subtree of the source
	 */
	public static SystemObject copySystemObject(String originalSourcePath, String targetPath, Person newOwner,
			boolean keepAcl, SystemPath currentPath, Person user) throws PersistenceException, InvalidPathException,
			AccessViolationException {

		if (targetPath == null || originalSourcePath == null) {
			throw new IllegalArgumentException("Source and target paths cannot be null");
		}

		SystemObject source = null;
		SystemObject target = null;
		String newName = null;
		source = currentPath.findObject(originalSourcePath, true);
		target = currentPath.findObject(targetPath, true);
		if (source == null) {
			throw new InvalidPathException("Source path cannot be found");
		}

		if (target != null) {
			Capabilities c = new Capabilities();
			target.doCommand(c);
			if (c.isBrowsable() == false) {
				throw new IllegalArgumentException("Target path is not browsable");
			}

		} else {// targetPath should include a new name for the object
			newName = SystemPath.extractObjectName(targetPath);
			String parentPath = SystemPath.extractPath(targetPath);
			if (parentPath != null) {
				try {
					target = currentPath.findObject(parentPath, true);
				} catch (InvalidPathException e) {
					// ok
				}
			} else {
				target = currentPath.currentDirectory().mutableInstance();
			}
			if (target == null) {
				throw new InvalidPathException("Target path cannot be found");
			}
		}

		if (source.isAncestor(target) || source.getOid().equals(target.getOid())) {
			throw new IllegalArgumentException(
					"Source can't be copied to target path, because target path is descendent of source path");
		}

		RightsManager rm = RightsManager.instance();
		if (rm.checkWrite(user, target) && rm.checkRead(user, source) && rm.checkVisible(user, source)) {

			PersistenceManager pm = PersistenceManager.instance();
			pm.beginTransaction();
			boolean commit = false;
			try {
				Duplicate d = new Duplicate(target);
				if (newName != null) {
					d.setName(newName);
				}
				// The Duplicate command creates the copy under target and exposes only its oid, so
				// the copy is loaded afterwards.
				source.doCommand(d);

				SystemObject copy = pm.load(d.getDuplicateOid());

				if (newOwner != null) {
					copy.setOwner(newOwner);
				} else { // new owner to user
					copy.setOwner(user);
				}

				// Without keepAcl the copy takes the target folder's ACL. With keepAcl the source
				// ACL is duplicated into the rights folder, so the copy gets its own ACL and later
				// changes to one do not affect the other.
				if (keepAcl == false) {
					copy.setAcl(target);
				} else {
					// If the source has no ACL of its own, the copy keeps whatever ACL the
					// Duplicate command gave it.
					if (source.getAcl() != null) {
						SystemObject rightsFolder = pm.load(ObjectIdentifier.RIGHTS_FOLDER).mutableInstance();
						Duplicate aclDuplicate = new Duplicate(rightsFolder);
						source.getAcl().doCommand(aclDuplicate);
						copy.setAcl((Acl) pm.load(aclDuplicate.getDuplicateOid()));
					}
				}

				// now do a recursive deep copy of all children of <code>source</code>
				if (source instanceof HardLink == false) {
					SystemObjectIterator children = source.getChildren().iterator();
					while (children.hasNext()) {
						copy(children.next(), copy, newOwner, user);
					}
				}
				// onCopy runs after the whole subtree has been copied, so it sees the complete
				// copy.
				source.onCopy(copy);
				// The entire recursive copy runs in this one transaction, so a failure anywhere
				// leaves commit false and ends the transaction without committing.
				commit = true;
				return copy;
			} finally {
				pm.endTransaction(commit);
			}

		} else {
			throw new AccessViolationException(
					"The current user is not allowed to copy the specified object to the specified destination");
		}
	}

	/**
	 * Creates a copy of <code>source</code> and adds the new copy to the <code>targetParent</code>. If
	 * <code>source</code> has directly or transitively children, copies of these objects will also be added
	 * subordinated to the new copy of <code>source</code>.
	 * 
	 * If <code>source</code> is a HardLink, its children are not copied.
	 * 
	 * This method simply returns, if <code>source</code> is not readable (read access) or visible (visible access) for
	 * <code>user</code>. This check is also done for all sub objects of the object tree of <code>source</code>.
	 * 
	 * @param source
	 *            to be copied
	 * @param targetParent
	 *            will be the parent of the copied tree's root node
	 * @param newOwner
	 *            owner of the copies, or <code>null</code> to make <code>user</code> the owner
	 * @param user
	 *            who wants to copy the objects
	 * @throws AccessViolationException
	 */
	private static void copy(SystemObject source, SystemObject targetParent, Person newOwner, Person user)
			throws PersistenceException, AccessViolationException {

		RightsManager rm = RightsManager.instance();
		// Unreadable or invisible objects are skipped silently along with their whole subtree, and
		// no exception is raised.
		if (rm.checkRead(user, source) == false || rm.checkVisible(user, source) == false) {
			return;
		}

		PersistenceManager pm = PersistenceManager.instance();
		Duplicate d = new Duplicate(targetParent);
		source.doCommand(d);

		SystemObject copy = null;
		copy = pm.load(d.getDuplicateOid());
		// Below the top level, copies always inherit the new parent's ACL, whatever keepAcl was
		// for the root of the copy.
		copy.setAcl(targetParent);
		if (newOwner != null) {
			copy.setOwner(newOwner);
		} else { // new owner to user
			copy.setOwner(user);
		}

		if (source instanceof HardLink == false) {
			// do a recursive deep copy of all children of <source>
			SystemObjectIterator children = source.getChildren().iterator();
			while (children.hasNext()) {
				copy(children.next(), copy, newOwner, user);
			}
		}
		source.onCopy(copy);
	}

	/**
	 * Deletes <code>object</code> from the current directory of <code>path</code>. If <code>object</code> has
	 * directly or transitively more children objects, these objects will also be deleted, since no object of it's sub
	 * tree can exist without its ancestor.
	 * 
	 * The current user must have write access to the parent object of <code>object</code>.
	 * 
	 * @param object
	 *            to be deleted
	 * @param path
	 *            in the file system to <code>object</code>
	 * @param userId
	 *            session's user ID
	 * @throws PersistenceException
	 *             if deletion fails
	 * @throws AccessViolationException
	 *             if access rights are not sufficient
	 */
	public static void deleteSystemObject(SystemObject object, SystemPath path, ObjectIdentifier userId)
			throws PersistenceException, AccessViolationException {
		deleteSystemObject(object, path, (Person) PersistenceManager.instance().load(userId));
	}

	/**
	 * Deletes <code>object</code> from the current directory of <code>path</code>. If <code>object</code> has
	 * directly or transitively more children objects, these objects will also be deleted, since no object of it's sub
	 * tree can exist without its ancestor.
	 * 
	 * The current user must have write access to the parent object of <code>object</code>.
	 * 
	 * @param object
	 *            to be deleted
	 * @param path
	 *            in the file system to <code>object</code>
	 * @param user
	 *            session's user
	 * @throws PersistenceException
	 *             if deletion fails
	 * @throws AccessViolationException
	 *             if access rights are not sufficient
	 */
	public static void deleteSystemObject(SystemObject object, SystemPath path, Person user)
			throws PersistenceException, AccessViolationException {

		RightsManager rm = RightsManager.instance();
		SystemObject parent = path.currentDirectory().mutableInstance();

		// Ensures the object really is the child of that name in the current directory before
		// anything is removed.
		SystemObject test = parent.findChild(object.getName());
		if (object.equals(test) == false) {
			throw new PersistenceException("Unable to access the object to delete: " + object.getName());
		}

		// Protected objects are refused before the write check, so even a user with write access
		// cannot delete them.
		if (isSpecialObject(object, user)) {
			throw new PersistenceException("The object '" + object.getName() + "' is a system object and "
					+ "cannot be deleted");
		}

		if (rm.checkWrite(user, parent)) {
			// The object is unlinked from its parent before it is destroyed. Both steps happen
			// outside any transaction opened here.
			parent.mutableInstance().removeChild(object.mutableInstance());
			Destroy destroy = new Destroy();
			object.mutableInstance().doCommand(destroy);
		} else {
			throw new PersistenceException("The current user is not allowed to delete objects within the folder: "
					+ path.toString());
		}
	}

	/**
	 * Checks whether an object can be renamed.
	 * 
	 * @param object
	 * @param user
	 * @return
	 */
	public static boolean canRename(SystemObject object, Person user) {
		return isSpecialObject(object, user) == false;
	}

	/**
	 * Checks whether an object is protected against being deleted or renamed.
	 * 
	 * @param object
	 * @param user
	 * @return
	 */
	private static boolean isSpecialObject(SystemObject object, Person user) {
		// The system user is never restricted by this check.
		if (ObjectIdentifier.USER_SYSTEM.equals(user.getOid())) { // allows "system" to delete all objects, even those
			// that can't be deleted otherwise
			return false;
		}

		ObjectIdentifier oid = object.getOid();
		if (oid.equals(ObjectIdentifier.FILE_SETTINGS) || oid.equals(ObjectIdentifier.GROUPS_FOLDER)
				|| oid.equals(ObjectIdentifier.RIGHTS_FOLDER) || oid.equals(ObjectIdentifier.ROOT_FOLDER)
				|| oid.equals(ObjectIdentifier.USER_EVERYBODY) || oid.equals(ObjectIdentifier.USER_OWNER)
				|| oid.equals(ObjectIdentifier.USER_SYSTEM) || oid.equals(ObjectIdentifier.USERS_FOLDER)) {
			return true;
		}

		if (object instanceof Person && "admin".equals(((Person) object).getLogin())) {
			return true;
		}

		if (object instanceof Group) {
			String name = object.getName();
			if ("Users".equals(name) || "Administrators".equals(name)) {
				return true;
			}
		}

		try {
			SystemPath path = createPath(object);
			if (path == null) {
				// An object whose chain of parents does not reach the root has no path and is not
				// protected.
				return false;
			}

			// Listed unprotected objects are tested first, so an entry here overrides
			// protectedObjects.
			if (unprotectedObjects.contains(path.toString())) {
				return false;
			}
			if (protectedObjects.contains(path.toString())) {
				return true;
			}
			// Objects not listed by name are protected when their parent folder lies in a
			// protected subtree. For "/system/bin/ls" the parent path "/system/bin" matches.
			return isProtectedFolder(object.getParent(), user);
		} catch (PersistenceException e) {
			LOGGER.error(e);
			// A persistence error counts as protected, so a failed lookup blocks deletion and
			// renaming instead of allowing it.
			return true;
		}
	}

	public static boolean isProtectedFolder(SystemObject object, Person user) {
		if (ObjectIdentifier.USER_SYSTEM.equals(user.getOid())) { // allows "system" to delete all objects, even those
			// that
			// can't be deleted otherwise
			return false;
		}

		try {
			SystemPath root = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
			SystemPath path = createPath(object);
			if (root == null || path == null) {
				return false;
			}

			if (path == null) {
				return false;
			}

			// Walks from this folder up towards the root, and a match at any level decides. At
			// each level unprotectedPaths are tested before protectedPaths, so an unprotected
			// prefix wins. For example, ".../Control Panel/System Statistics/Custom Statistics/x"
			// is not protected, while ".../Control Panel/Users" is.
			while (path.equals(root) == false) {
				Iterator iterator = unprotectedPaths.iterator();
				while (iterator.hasNext()) {
					String unprotected = (String) iterator.next();
					if (path.toString().equals(unprotected) || path.toString().startsWith(unprotected + "/")) {
						return false;
					}
				}

				iterator = protectedPaths.iterator();
				boolean protect = false;
				while (iterator.hasNext()) {
					String protectedPath = (String) iterator.next();
					if (path.toString().equals(protectedPath) || path.toString().startsWith(protectedPath + "/")) {
						protect = true;
						break;
					}
				}

				if (protect) {
					return true;
				}

				try {
					path.changeDirectory("..");
				} catch (InvalidPathException e) {
					LOGGER.error(e);
				}
			}
		} catch (PersistenceException e) {
			LOGGER.error(e);
			return false;
		}

		return false;
	}

	/**
	 * Creates a new user.
	 * 
	 * @param login
	 * @param password
	 * @param firstName
	 * @param lastName
	 * @param homeDirectory
	 * @param skelDirectory
	 * @param creator
	 * @return the new user object
	 * @throws PersistenceException
	 *             if something goes wrong while creating the user
	 * @throws AccessViolationException
	 *             creator has insufficient rights
	 */
	public static Person createUser(String login, String password, String firstName, String lastName,
			String homeDirectory, String skelDirectory, Person creator) throws PersistenceException,
			AccessViolationException {
		PersistenceManager persistenceManager = PersistenceManager.instance();

		if (RightsManager.instance().checkWrite(creator,
				persistenceManager.load(ObjectIdentifier.USERS_FOLDER)) == false) {
			throw new AccessViolationException("The current user does not have permission to create new users.");
		}

		Environment environment = new Environment();
		environment.setUserId(creator.getOid());
		Execute execute = new Execute();
		execute.setEnvironment(environment);
		execute.setCurrentPath(new SystemPath(ObjectIdentifier.ROOT_FOLDER));
		// Starts as successful, so only a failure reported by the command makes the check below
		// fail.
		execute.setSuccessful(true);

		ArrayList parameters = new ArrayList();
		parameters.add("void");
		parameters.add("-login");
		parameters.add(login);
		parameters.add("-pwd");
		parameters.add(password);
		parameters.add("-l");
		parameters.add(lastName);
		parameters.add("-f");
		parameters.add(firstName);
		// Home and skeleton directories are optional. They are passed trimmed and omitted when
		// blank.
		if (homeDirectory != null && homeDirectory.trim().length() > 0) {
			parameters.add("-home");
			parameters.add(homeDirectory.trim());
		}
		if (skelDirectory != null && skelDirectory.trim().length() > 0) {
			parameters.add("-skel");
			parameters.add(skelDirectory.trim());
		}

		execute.setParameters(parameters);
		new AddUser().doCommand(execute);

		if (execute.isSuccessful() == false) {
			throw new PersistenceException("Error occured while adding user '" + login + "' to the system: "
					+ execute.getResult());
		}

		Person user = null;
		// After a successful command, the new user is looked up by login in the users folder. If
		// it is not there, the call still fails.
		user = (Person) persistenceManager.load(ObjectIdentifier.USERS_FOLDER).findChild(login);
		if (user == null) {
			throw new PersistenceException("Unknown error occured while adding user '" + login + "' to the system.");
		}
		return user;
	}

	/**
	 * Creates a new group.
	 * 
	 * @param groupName
	 * @param creator
	 * @return
	 * @throws PersistenceException
	 *             if something goes wrong while creating the group
	 * @throws AccessViolationException
	 *             if the creator lacks permissions
	 */
	public static Group createGroup(String groupName, Person creator) throws PersistenceException,
			AccessViolationException {
		RightsManager rightsManager = RightsManager.instance();
		SystemObject groupsFolder = PersistenceManager.instance().load(ObjectIdentifier.GROUPS_FOLDER);

		if (rightsManager.checkWrite(creator, groupsFolder) == false) {
			throw new AccessViolationException("The current user does not have permission to create new groups");
		}
		// Group names must be unique within the groups folder, and a duplicate raises an exception
		// instead of being renamed.
		if (groupsFolder.findChild(groupName) != null) {
			throw new PersistenceException("A group with the name '" + groupName + "' already exists");
		}

		Group group = new Group();
		group.setName(groupName);
		group.setOwner(creator);
		group.setAcl(groupsFolder);

		groupsFolder.mutableInstance().addChild(group);
		return group;
	}

	/**
	 * Sets the home folder permissions for a newly created user.
	 * 
	 * @param user
	 * @param createRights
	 * @param creator
	 * @throws PersistenceException
	 * @throws AccessViolationException
	 */
	public static void setDefaultHomeRights(Person user, boolean createRights, Person creator)
			throws PersistenceException, AccessViolationException {
		String homePath = user.getHomeDirectoryPath();
		if (homePath == null || homePath.length() == 0) {
			return;
		}

		SystemObject tempHome = user.getHomeDirectory();
		if (tempHome == null) {
			return;
		}

		SystemObject home = tempHome.mutableInstance();
		Environment environment = new Environment();
		environment.setUserId(creator.getOid());
		Execute execute = new Execute();
		execute.setEnvironment(environment);
		execute.setCurrentPath(new SystemPath(ObjectIdentifier.ROOT_FOLDER));
		execute.setSuccessful(true);

		// set to "own ACL"
		if (home.hasOwnAcl() == false) {
			ArrayList parameters = new ArrayList();
			parameters.add("chgright");
			parameters.add("-ownacl");
			parameters.add("-what");
			parameters.add(user.getHomeDirectoryPath());
			execute.setParameters(parameters);

			new ChangeRight().doCommand(execute);
			if (execute.isSuccessful() == false) {
				throw new PersistenceException("Could not set the permissions on the home folder of user '"
						+ user.getName() + "'");
			}
			// Reloads the home folder so it reflects the change the command just made.
			PersistenceManager.instance().refresh(home);
		}
		// grant read rights to the owner, grant or deny write rights
		ArrayList parameters = new ArrayList();
		parameters.add("chgright");
		parameters.add("-what");
		parameters.add(user.getHomeDirectoryPath());
		parameters.add("-grant");
		parameters.add("vrx");
		// The owner always gets "vrx". The write right "w" is granted or denied according to
		// createRights.
		parameters.add(createRights ? "-grant" : "-deny");
		parameters.add("w");
		parameters.add("-owner");
		execute.setParameters(parameters);
		new ChangeRight().doCommand(execute);
		if (execute.isSuccessful() == false) {
			throw new PersistenceException("Could not set the permissions on the home folder of user '"
					+ user.getName() + "'");
		}
		PersistenceManager.instance().refresh(home);

		// deny rights to "Users"
		parameters = new ArrayList();
		parameters.add("chgright");
		parameters.add("-what");
		parameters.add(user.getHomeDirectoryPath());
		parameters.add("-deny");
		parameters.add("vrwx");
		parameters.add("-group");
		parameters.add("/groups/Users");
		execute.setParameters(parameters);
		new ChangeRight().doCommand(execute);
		if (execute.isSuccessful() == false) {
			throw new PersistenceException("Could not set the permissions on the home folder of user '"
					+ user.getName() + "'");
		}
		PersistenceManager.instance().refresh(home);
	}

	/**
	 * Adds the given user to the given group.
	 * 
	 * @param username
	 * @param groupName
	 * @param creator
	 * @throws PersistenceException
	 *             if something goes wrong
	 * @throws AccessViolationException
	 *             if the access rights are insufficient
	 */
	public static void addUserToGroup(String username, String groupName, Person creator) throws PersistenceException,
			AccessViolationException {
		Environment environment = new Environment();
		environment.setUserId(creator.getOid());
		Execute execute = new Execute();
		execute.setEnvironment(environment);
		execute.setCurrentPath(new SystemPath(ObjectIdentifier.ROOT_FOLDER));
		execute.setSuccessful(true);

		ArrayList parameters = new ArrayList();
		parameters.add("groupmember");
		parameters.add("-g");
		// The group is addressed by its path under "/groups".
		parameters.add("/groups/" + groupName);
		parameters.add("-l");
		parameters.add(username);
		execute.setParameters(parameters);

		new GroupMember().doCommand(execute);

		if (execute.isSuccessful() == false) {
			throw new PersistenceException("Error occured while adding user '" + username + "' to group '" + groupName
					+ "': " + (String) execute.getResult());
		}
	}

	/**
	 * Deletes a file in the file system.
	 * 
	 * @param file
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File fileArray[] = file.listFiles();
			// Children are deleted first, because a directory can only be deleted once it is
			// empty.
			if (fileArray != null) {
				for (int i = 0; i < fileArray.length; i++) {
					deleteFile(fileArray[i]);
				}
			}
		}
		if (file.delete() == false) {
			// A failure is not thrown. The file is scheduled for deletion at JVM exit and a
			// warning is logged.
			file.deleteOnExit();
			String msg = "Error while deleting the file '" + file.getAbsolutePath() + "'.";
			LOGGER.warn(msg);
		}
	}

	/**
	 * Copy a file in the file system.
	 * 
	 * @param file
	 * @param systemObject
	 * @return target File
	 */
	public static File copyFile(File file, SystemObject systemObject) {
		if (file == null || file.exists() == false) {
			return file;
		} else {
			if (file.isDirectory()) {
				// A directory is copied beside the source under the name "<oid>.dir", and a plain
				// file under a unique name in the same directory. On an I/O error the original
				// file is returned.
				File targetFile = new File(file.getParent(), systemObject.getOid().toString() + ".dir");
				try {
					copyDir(file, targetFile);
					return targetFile;
				} catch (IOException e) {
					LOGGER.error(e);
					return file;
				}
			} else {
				File targetFile = makeUnique(file);
				try {
					doCopyFile(file, targetFile);
					return targetFile;
				} catch (IOException e) {
					LOGGER.error(e);
					return file;
				}
			}
		}
	}

	/**
	 * @param file
	 * @param targetFile
	 * @throws IOException
	 */
	public static void copyFile(File file, File targetFile) throws IOException {
		if (file == null || file.exists() == false) {
			return;
		} else {
			if (file.isDirectory()) {
				copyDir(file, targetFile);
			} else {
				if (targetFile != null) {
					if (targetFile.exists()) {
						targetFile.delete();
					}
					doCopyFile(file, targetFile);
				}
			}
		}
	}

	/**
	 * @param file
	 * @param targetFile
	 * @throws IOException
	 */
	private static void copyDir(File file, File targetFile) throws IOException {
		if (file == null || file.exists() == false || file.isDirectory() == false) {
			return;
		}

		if (targetFile != null) {
			targetFile.delete();
			targetFile.mkdirs();
		} else {
			return;
		}

		if (targetFile.exists() && targetFile.isDirectory()) {
			File fileArray[] = file.listFiles();
			if (fileArray != null) {
				for (int i = 0; i < fileArray.length; i++) {
					copyFile(fileArray[i], new File(targetFile, fileArray[i].getName()));
				}
			}
		}
	}

	/**
	 * @param file
	 * @param targetFile
	 * @throws IOException
	 */
	private static void doCopyFile(File file, File targetFile) throws IOException {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;

		try {
			inputChannel = new FileInputStream(file).getChannel();
			outputChannel = new FileOutputStream(targetFile).getChannel();

			// An exclusive lock is held on the target while the bytes are transferred.
			FileLock lock = outputChannel.lock();
			try {
				outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
			} finally {
				lock.release();
			}
		} finally {
			try {
				if (inputChannel != null) {
					inputChannel.close();
				}
			} finally {
				if (outputChannel != null) {
					outputChannel.close();
				}
			}
		}

		inputChannel = null;
		outputChannel = null;
	}

	/**
	 * Appends a number to the specified name until the file which will be created is unique within the specified
	 * directory.
	 * 
	 * @param theFile
	 * @return unique File instance
	 */
	private static File makeUnique(File theFile) {

		// createNewFile reserves the name atomically, so the returned file already exists, empty,
		// before the copy writes into it.
		if (createNewFile(theFile)) {
			return theFile;
		}

		/* make unique */
		String filename = theFile.getName();
		int counter = 0;
		String extension = "";
		String basename = "";

		int pos = filename.lastIndexOf(".");
		if (pos != -1) {
			basename = filename.substring(0, pos);
			extension = filename.substring(pos);
		} else {
			basename = filename;
		}
		String newName;

		while (!createNewFile(theFile) && (counter < 9999)) {
			counter++;
			// The counter goes before the last dot. "report.pdf" becomes "report1.pdf",
			// "archive.tar.gz" becomes "archive.tar1.gz", and "notes" becomes "notes1".
			newName = basename + counter + extension;
			theFile = new File(theFile.getParent(), newName);
		}
		return theFile;
	}

	/**
	 * Creates a new file in the file system.
	 * 
	 * @param file
	 * @return true = unique file created, false = file already exists
	 */
	private static boolean createNewFile(File file) {
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies the specified file or directory to the specified ZIP output stream.
	 * 
	 * @param file
	 * @param out
	 * @param path
	 * @param name
	 * @throws IOException
	 */
	public static void copy(File file, ZipOutputStream out, String path, String name) throws IOException {
		if (file == null || file.exists() == false) {
			return;
		} else {
			if (file.isDirectory()) {
				copyDir(file, out, path, name);
			} else {
				copy(new FileInputStream(file), out, path, name);
			}
		}
	}

	/**
	 * Copies the specified input stream to the specified ZIP output stream.
	 * 
	 * @param in
	 * @param out
	 * @param path
	 * @param name
	 * @throws IOException
	 */
	public static void copy(InputStream in, ZipOutputStream out, String path, String name) throws IOException {
		if (in == null) {
			return;
		}

		// The entry name is path plus name. The input stream is closed here, but the ZIP stream
		// stays open for further entries.
		InputStream is = new BufferedInputStream(in);
		try {
			out.putNextEntry(new ZipEntry(path + name));
			byte data[] = new byte[8192];
			int count;
			while ((count = is.read(data)) > -1) {
				out.write(data, 0, count);
			}
		} finally {
			is.close();
		}
		out.flush();
		out.closeEntry();
	}

	/**
	 * Copies the specified directory to the specified ZIP output stream.
	 * 
	 * @param file
	 * @param out
	 * @param path
	 * @param name
	 * @throws IOException
	 */
	private static void copyDir(File file, ZipOutputStream out, String path, String name) throws IOException {
		if (file == null || file.exists() == false || file.isDirectory() == false) {
			return;
		}

		File fileArray[] = file.listFiles();
		// Empty directories produce no ZIP entry at all.
		if (fileArray.length == 0) {
			return;
		}

		// Children are stored under the prefix "path/name/". For path "a/" and name "b", a child
		// "c" becomes the entry "a/b/c".
		String newPath = path + name + "/";
		for (int i = 0; i < fileArray.length; i++) {
			copy(fileArray[i], out, newPath, fileArray[i].getName());
		}
	}

	/**
	 * Writes the export data of all children of the specified folder in accord with the specified permissions of the
	 * specified user to the specified ZIP output stream.
	 * 
	 * @param node
	 *            the root of the subtree to be exported
	 * @param user
	 *            all objects are exported, which he has at least read access to
	 * @param out
	 *            stream for writting the export data
	 * @param parentDirectory
	 * @throws PersistenceException
	 */
	public static void exportChildren(SystemObject node, Person user, ZipOutputStream out, String parentDirectory)
			throws PersistenceException, AccessViolationException, ExportException {
		RightsManager rightsManager = RightsManager.instance();
		// Nothing is written when the node is unreadable or has no children. Unreadable children
		// are skipped below.
		if (node == null || rightsManager.checkRead(user, node) == false || node.getChildren() == null
				|| node.getChildren().isEmpty()) {
			return;
		}

		// Each child exports under the parent directory plus this node's name, for example
		// "export/" and "Docs" give "export/Docs/".
		String parentDir = parentDirectory + node.getName() + "/";
		SystemObjectIterator iterator = node.getChildren().iterator();
		while (iterator.hasNext()) {
			SystemObject systemObject = iterator.next();
			if (rightsManager.checkRead(user, systemObject)) {
				systemObject.mutableInstance().export(out, user, parentDir);
			}
		}
	}

	/**
	 * Writes the default output (HTML-file) of the system object to the <code>ZipOutputStream</code>.
	 * 
	 * @throws IOException
	 * @throws PersistenceException
	 */
	public static void exportDefaultOutput(SystemObject ref, Person user, ZipOutputStream out, String parentDir,
			String session) throws URISyntaxException, AccessViolationException, PersistenceException, IOException {
		RightsManager rightsManager = RightsManager.instance();
		if (ref == null || rightsManager.checkRead(user, ref) == false) {
			return;
		}

		String filename = ref.getName() + ".html";
		Environment environment = new Environment();
		environment.setUserId(user.getOid());
		Operate operate = new Operate();
		operate.setEnvironment(environment);
		// The file name is URL-encoded so that names with spaces or other reserved characters
		// still form a valid relative URI.
		operate.setReferenceFactory(new InetReferenceFactory(new URI(URLEncoder.encode(filename, "UTF-8").replace("+", "%20")),
				ref.getOid(), -1));
		// A dummy session is used because the rendering runs outside any HTTP request.
		operate.setSession(new DummyHttpSession());
		ref.doCommand(operate);

		final SystemObjectOutput systemOut = operate.getOutput();

		if (systemOut instanceof SingleOutput) {
			SingleOutput so = (SingleOutput) systemOut;

			StringWriter writer = new StringWriter();
			getRenderEngine().render(so, new PrintWriter(writer));

			final String content = writer.toString();
			// Empty rendered content produces no ZIP entry.
			if (content != null && content.length() > 0) {
				out.putNextEntry(new ZipEntry(parentDir + filename));
				out.write(content.getBytes("UTF8"));
				out.closeEntry();
			}
		} else {
			throw new RuntimeException("Only single output can be handled.");
		}
	}

	private static StandardDesign RENDER_ENGINE = null;

	private static StandardDesign getRenderEngine() {
		if (RENDER_ENGINE == null) {
			RENDER_ENGINE = new StandardDesign();
		}

		return RENDER_ENGINE;
	}

	/**
	 * Returns the path of a given system object as string.
	 * 
	 * @param child
	 * @return
	 */
	public static String getPathOfSystemObject(SystemObject child) {
		if (child == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer("/");
		try {
			SystemObject parent = child.getParent();
			// Builds the parent folder path without the object's own name, and the topmost
			// ancestor is left out. For "c" in /a/b the result is "/a/b/". On error the partially
			// built path is returned.
			while (parent != null && (parent.getParent() != null)) {
				buffer.insert(1, parent.getName() + "/");
				parent = parent.getParent();
			}
		} catch (Exception e) {
			LOGGER.error(e);
		}
		return buffer.toString();
	}

	/**
	 * Returns the real system object. If ref is a HardLink, the corresponding object will be returned.
	 * 
	 * @param ref
	 * @return
	 */
	public static SystemObject getRealObject(SystemObject ref) {
		try {
			SystemObject sysObj = ref;
			// Follows chains of links until a non-link is reached. On error the original ref is
			// returned, not a partly resolved one.
			while (sysObj instanceof HardLink) {
				sysObj = ((HardLink) sysObj).getObject();
			}
			return sysObj;
		} catch (PersistenceException e) {
			LOGGER.error(e);
		}

		return ref;
	}

	/**
	 * Returns the active FileManager of the environment, or else the standard FileManager loaded from its system
	 * path.
	 * 
	 * @param operate
	 * @return
	 */
	public static FileManager getFileManagerInstance(Operate operate) {
		Collection activeObjects = operate.getEnvironment().getActiveList().getActiveObjects();
		// An active file manager in the environment takes precedence over the one at the fixed
		// system path.
		if (activeObjects != null && activeObjects.size() > 0) {
			for (Object anActiveObject : activeObjects) {
				if (anActiveObject instanceof FileManager) {
					return (FileManager) anActiveObject;
				}
			}
		}

		String path = "/system/topmenu/Explorer";
		SystemPath work = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		try {
			SystemObject fmObj = work.findObject(path);
			// Returns null when nothing exists at the fixed path or the object there is not a
			// FileManager.
			if (fmObj == null || (fmObj instanceof FileManager) == false) {
				return null;
			}

			return (FileManager) fmObj;
		} catch (Exception e) {
			LOGGER.error("Invalid path to the file manger: " + path, e);
			return null;
		}
	}

	/**
	 * Checks whether a system object with the specified oid exists.
	 * 
	 * @param sysObjOID
	 * @return true if the system object exists, false otherwise (e.g. if the object has not been created yet)
	 */
	public static boolean objectExists(ObjectIdentifier sysObjOID) {
		boolean objExists = false;
		try {
			// The result relies on load throwing for an unknown oid. The loaded object itself is
			// discarded.
			PersistenceManager.instance().load(sysObjOID);
			objExists = true;
		} catch (PersistenceException e) { // if the system object does not exist, then an exception will be thrown
			// objExists will still be false
		}
		return objExists;
	}

	/**
	 * Searches for a system object with the specified path starting from the root of the system.
	 * 
	 * @param objectPath
	 *            to be found
	 * @return true if the path to the object returns a valid system object, false otherwise
	 */
	public static boolean objectExists(String objectPath) {
		if (objectPath == null || objectPath.length() == 0) {
			return false;
		}
		boolean objectExists = false;
		SystemPath systPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		try {
			// The path is resolved from the root, and any exception counts as not existing.
			if (systPath.findObject(objectPath) != null) {
				objectExists = true;
			}
		} catch (Exception e) { // if the system object does not exist, then an exception will be thrown
			// objExists will still be false
		}
		return objectExists;
	}

	/**
	 * Checks whether the user set in an <code>Operate</code> command has READ access on a specific object.
	 * 
	 * @param operate
	 *            the operate command object that contains the user to check the READ access for as well as it's output
	 *            that will be set if the check fails
	 * @param object
	 *            the object which READ access will be checked
	 * @return true if the user has READ access on the object, false otherwise - in this case the output will be set to
	 *         an error message output (this output is generated by the Util#getNoReadPermissionPage Method)
	 * @throws PersistenceException
	 */
	public static boolean ensureUserCanRead(Operate operate, SystemObject object) throws PersistenceException {
		RightsManager rm = RightsManager.instance();
		// On refusal the no-read page becomes the command's output, so the caller only needs to
		// return.
		if (rm.checkPermission(operate.getUserId(), object, Permission.READ) == false) { // The current user does not
			// have READ access on this
			// object
			operate.setOutput(Util.getNoReadPermissionPage(object));
			return false;
		}
		return true;
	}

	/**
	 * Checks whether the user set in a <code>GetStream</code> command has READ access on a specific object and sets
	 * the output of the <code>GetStream</code> command accordingly.
	 * 
	 * @param stream
	 *            the command object that contains the user to check the READ access for as well as it's output
	 *            that will be set if the check fails
	 * @param object
	 *            the object which READ access will be checked
	 * @return true if the user has READ access on the object, false otherwise - in this case the output will be set to
	 *         an error message output (this output is generated by the Util#getNoReadPermissionPage Method)
	 * @throws PersistenceException
	 */
	public static boolean ensureUserCanRead(GetStream stream, SystemObject object) throws PersistenceException {
		RightsManager rm = RightsManager.instance();
		// On refusal the no-read page becomes the stream's output, so the caller only needs to
		// return.
		if (rm.checkPermission(stream.getUserId(), object, Permission.READ) == false) { // The current user does not
			// have READ access on this
			// object
			stream.setOutput(Util.getNoReadPermissionPage(object));
			return false;
		}
		return true;
	}
}
