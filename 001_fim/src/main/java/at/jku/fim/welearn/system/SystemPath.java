package at.jku.fim.welearn.system;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.util.Iterator;
import java.util.Stack;

/**
 * <p>
 * Represents a path within the ObjectFS. This class provides functionality to navigate
 * through the ObjectFS and to resolve full identifiers (pathnames).
 * </p>
 */
public class SystemPath implements Cloneable {

    /** Character used to separate path elements. */
    public static final char SEPARATOR_CHAR = '/';
    
    /** String representation of the CHARACTER used to separate path elements. */
    public static final String SEPARATOR = "/";

    
    /** Current path represented as a stack of object identifiers. */
    private Stack currentPath = new Stack();


    /**
     * Creates a new SystemPath with a given SystemObject as current directory.
     * 
     * @param o SystemObject
     */
    public SystemPath(SystemObject o) {
        // Only the identifier is kept on the stack; the object itself is reloaded from persistence
        // each time it is needed.
        push(currentPath, o);
    }


    /**
     * Creates a new SystemPath with an object identified by the given ObjectIdentifier as current
     * directory. Since no check is performed whether an object with the given ObjectIdentifier is
     * existent or not, this constructor should only be used with ObjectIdentifiers that are known
     * to be unique (like ObjectIdentifier.ROOT_FOLDER).
     * 
     * @param o ObjectIdentifier
     */
    public SystemPath(ObjectIdentifier o) {
        currentPath.push(o);
    }


    /**
     * Returns a SystemObject representing the current directory.
     * 
     * @return current directory
     * @throws PersistenceException
     */
    public SystemObject currentDirectory() throws PersistenceException {
        return peek(currentPath);
    }


    /**
     * Changes the current directory without checking any access rights.
     * 
     * @param dirName path of the directory to change to
     * @throws PersistenceException
     * @throws InvalidPathException if a path segment doesn't exist
     */
    public void changeDirectory(String dirName) throws PersistenceException, InvalidPathException {
        changeDirectory(dirName, null);
    }

    
    /**
     * Like the one-argument form, but when an environment is given, its user must have execute
     * right on every directory entered by name. A null environment skips all rights checks.
     */
    public void changeDirectory(String dirName, Environment environment) 
		throws PersistenceException, InvalidPathException {
    
        // The path is consumed one segment at a time, e.g. "/a/b" gives "/" then "a/b", so a
        // leading separator first resets to root.
        String firstDir = extractFirst(dirName);
        String restDir = extractAllButFirst(dirName);
        
        //we work on a copy of the current directory until everything was ok
        Stack virtualPath = (Stack)currentPath.clone();
        
        Person p = null;
        if (environment != null) {
            // The user is loaded once per call, not once per segment.
            p = (Person)PersistenceManager.instance().load(environment.getUserId());
        }
        
        RightsManager rightsMgr = RightsManager.instance();

        while (firstDir != null) {
            if (firstDir.equals(".")) {
                // just do nothing
            }
            else if (firstDir.equals("..")) {
                // go one directory up
        	if (virtualPath.size() > 1) 
                    virtualPath.pop();
            }
            else if (firstDir.equals("/")) {
                // go back to root
        	removeAllButFirst(virtualPath);
            }
            else {
                // go deeper
                SystemObject nextDir = peek(virtualPath);
                // A missing segment aborts the whole change. Because only the copy was modified,
                // currentPath stays as it was.
                if ((nextDir = nextDir.findChild(firstDir)) == null) {
                    throw new InvalidPathException("Directory '" + firstDir + "' not found");
                }
                // Rights are checked only for named segments; ".", ".." and "/" are never checked.
                if (p != null) {
                    if (!rightsMgr.checkExecute(p, nextDir)) {
                        throw new InvalidPathException("The current user has no access to the"
                                + " specified directory");
                    }
                }
                push(virtualPath, nextDir);
            }
            // extract next directory name and the remaining path
            firstDir = extractFirst(restDir);
            // A null rest ends the loop, e.g. "a" or "a/" leave nothing after "a".
            restDir = extractAllButFirst(restDir);
        }
        
        // everything OK: replace current path with the new one
        currentPath = virtualPath;
    }

    
    /**
     * Runs without rights checks and returns the stored instance, not its mutableInstance().
     */
    public SystemObject findObject(String oid) throws PersistenceException, InvalidPathException {
    
        return findObject(oid, false, null);
    }


    public SystemObject findObject(String oid, Environment env) 
	   throws PersistenceException, InvalidPathException {
    
        return findObject(oid, false, env);
    }

    public SystemObject findObject(String oid, boolean mutable) 
	   throws PersistenceException, InvalidPathException {
    
        return findObject(oid, mutable, null);
    }

    
    /**
     * Returns the object specified by a String with the full identifier (path + filename)
     * of an object.
     * The mutable flag decides whether the mutableInstance() of the SystemObject is returned.
     *
     * @param oid full identifier of an object (path + filename)
     * @param mutable decides whether to return mutableInstance() of the found object
     * @param env if given, its user must have execute access to each directory on the path
     * @return SystemObject with the specified full identifier
     * @throws PersistenceException if there is an error accessing the object
     * 		or one of the path segments
     * @throws InvalidPathException if the current user has no access
     * 		to a directory on the path or if one of the path segments does not exist
     */
    public SystemObject findObject(String oid, boolean mutable, Environment env) throws PersistenceException, InvalidPathException {
    
        // A null or empty identifier yields null instead of an exception.
        if (oid == null || oid.length() == 0) {
            return null;
        }

        // get objectname and path from oid
        SystemPath virtualPath = (SystemPath)clone();
        // For example, "/a/b" gives key "b" and path "/a", and "b" gives key "b" with a null path,
        // so the directory stays unchanged. "a/" gives a null key and path "a".
        String key = extractObjectName(oid);
        String path = extractPath(oid);
        // This works on a clone, so this path is never moved, even when this call throws.
        virtualPath.changeDirectory(path, env);
        
        if (key == null) {
            // oid is pointing to a directory
            SystemObject o = virtualPath.currentDirectory();
            return (mutable ? o.mutableInstance() : o);
        }
        // "." and ".." as the final segment name directories, not children.
        if (key.equals(".")) {
            SystemObject o = virtualPath.currentDirectory();
            return (mutable ? o.mutableInstance() : o);
        }
        if (key.equals("..")) {
            // At root this stays at root, so "/.." resolves to the root itself.
            virtualPath.changeDirectory("..", env);
            SystemObject o = virtualPath.currentDirectory();
            return (mutable ? o.mutableInstance() : o);
        }

        // search for the objectname in the current directory
        SystemObjectIterator i = virtualPath.currentDirectory().getChildren().iterator();
        // Linear search by name; with duplicate names, the first one the iterator yields wins.
        while (i.hasNext()) {
            SystemObject other = i.next();
            if (key.equals(other.getName())) {
        	return (mutable ? other.mutableInstance() : other);
            }
        }
        
        // nothing found
        return null;
    }
    
    
    /**
     * Extracts the object name from a full identifier String.
     * 
     * @param fullIdentifier full identifier of an object (path + filename) 
     * @return the object name
     */
    public static String extractObjectName(String fullIdentifier) {
    
        String name = null;

        // For example, "a/b" gives "b", "a" gives "a", and "a/" or "/" give null.
        if (fullIdentifier != null && fullIdentifier.length() != 0) {

            int pos = fullIdentifier.lastIndexOf(SEPARATOR_CHAR);
            if (pos == -1)
                name = fullIdentifier;
            else if (pos < fullIdentifier.length() - 1)
                name = fullIdentifier.substring(pos+1);
        }
        return name;
    }

    
    /**
     * Extracts the path from a full identifier String without the object name. This method
     * returns NULL if the identifier contains no separator.
     * 
     * @param fullIdentifier full identifier of an object (path + filename)
     * @return path of the full identifier
     */
    public static String extractPath(String fullIdentifier) {

        String path = null;

        if (fullIdentifier != null && fullIdentifier.length() != 0) {

            // For example, "a/b/c" gives "a/b", "/a" gives "/", and "a" gives null.
            int pos = fullIdentifier.lastIndexOf(SEPARATOR_CHAR);
            if (pos != -1) {

                if (pos == 0)
                    path = SEPARATOR;
                else
                    path = fullIdentifier.substring(0, pos);
            }
        }
        return path;
    }


    /**
     * Extracts the first object name from a full identifier String or path.
     * 
     * @param fullIdentifier full identifier
     * @return First part of the full identifier
     */
    public static String extractFirst(String fullIdentifier) {

        String name = null;

        if (fullIdentifier != null && fullIdentifier.length() != 0) {

            // For example, "a/b" gives "a", "/a" gives "/", and "a" gives "a".
            int pos = fullIdentifier.indexOf(SEPARATOR_CHAR);
            if (pos == -1)
                name = fullIdentifier;
            else if (pos == 0)
                name = SEPARATOR;
            else
                name = fullIdentifier.substring(0,pos);
        }
        return name;
    }


    /**
     * Extracts all but the first object name from a full identifier String or path.
     * 
     * @param fullIdentifier full identifier
     * @return all but the first part of the full identifier
     */
    public static String extractAllButFirst(String fullIdentifier) {

        String name = null;

        if (fullIdentifier != null && fullIdentifier.length() != 0) {
            // For example, "a/b/c" gives "b/c", "/a" gives "a", and "a" or "a/" give null.
            int pos = fullIdentifier.indexOf(SEPARATOR_CHAR);

            if (pos != -1 && pos < fullIdentifier.length() - 1)
                name = fullIdentifier.substring(pos+1);
        }
        return name;
    }


    public Object clone() {

        SystemPath virtualPath;
        try {
            
            // Cannot fail, because this class implements Cloneable.
            virtualPath = (SystemPath)super.clone();
        }
        catch (CloneNotSupportedException e) {
            
            return null;    // we should never get here
        }

        // The stack must be copied separately; a shared stack would let navigation on the clone
        // move this path too.
        virtualPath.currentPath = (Stack)currentPath.clone();

        return virtualPath;
    }


    private void push(Stack vp, SystemObject o) {

        vp.push(o.getOid());
    }


    private SystemObject peek(Stack vp) throws PersistenceException {

        // Each call reloads from persistence, so it can throw even when the identifier was valid
        // earlier.
        return PersistenceManager.instance().load((ObjectIdentifier)vp.peek());
    }


    private void removeAllButFirst(Stack vp) {

        // Keeps the first element, the root.
        while (vp.size() > 1)
            vp.pop();
    }


    public int hashCode() {
        // Equality and hash depend only on the sequence of identifiers, not on the loaded objects.
        return currentPath.hashCode();
    }


    public boolean equals(Object oth) {
        if (oth == null || this.getClass() != oth.getClass())
            return false;

        return currentPath.equals(((SystemPath)oth).currentPath);
    }


    /** Returns a String representation of the current path. */
    public String toString() {
        PersistenceManager pmgr = PersistenceManager.instance();

        String path = new String();

        // A path holding only the root prints as "/".
        if (currentPath.size() <= 1)
            return SEPARATOR;

        Iterator i = currentPath.iterator();
        if (i.hasNext())
            i.next();           // skip root directory

        ObjectIdentifier oid;
        String dirName;

        while (i.hasNext()) {

            oid = (ObjectIdentifier)i.next();
            SystemObject so;
            try {
                so = pmgr.load(oid);
                dirName = so.getName();
                if (dirName == null)
                    dirName = "?";
            }
            catch (PersistenceException e) {
                // An unloadable or nameless directory prints as "?", so toString never throws.
                dirName = "?";
            }

            // For example, root, a, b gives "/a/b".
            path = path + "/" + dirName;
        }

        return path;
    }
}
