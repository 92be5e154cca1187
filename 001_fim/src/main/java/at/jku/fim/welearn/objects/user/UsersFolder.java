/*
 * Holds person objects in a map keyed by login and nested user folders in a list, both created
 * with this folder as their owner. addChild and removeChild sort children by type into the two
 * collections, and getChildren joins them into one unmodifiable list with persons first. findChild
 * matches object names among direct children only, while findUser looks up the login key and then
 * searches subfolders recursively. getMemento and setMemento save and restore both collections
 * together with the superclass state.
 */
package at.jku.fim.welearn.objects.user;

public class UsersFolder extends at.jku.fim.welearn.system.object.SystemObject
{
	static final long serialVersionUID = -9018188498066310575L;

	private static final org.apache.log4j.Logger logger = 
        org.apache.log4j.Logger.getLogger(UsersFolder.class);
    
	/**
	 * Keys are the login at the time a person was added; renameUser changes only the key, not the
	 * person's own fields.
	 */
	private at.jku.fim.welearn.reference.collections.SystemObjectHashMap users;
    private at.jku.fim.welearn.reference.collections.SystemObjectList userFolders;
	
	public UsersFolder()
	{
	    super();
	    
	    users = new at.jku.fim.welearn.reference.collections.SystemObjectHashMap(this);
	    userFolders = new at.jku.fim.welearn.reference.collections.SystemObjectArrayList(this);
	}

    public void doCommand(at.jku.fim.welearn.system.object.command.Capabilities command)
    {
        super.doCommand(command);
        
        command.setBrowsable(true);
    }
    
	/**
	 * Renames only within this folder's own map, not subfolders. It returns true only when the old
	 * login exists and the new one is free. For example, renaming "anna" to "bob" while "bob"
	 * exists logs an error and returns false with the map unchanged; renaming a login to itself
	 * fails the same way. Any exception is logged and also gives false.
	 */
	public boolean renameUser(String oldLogin, 
	                          String newLogin)
        throws at.jku.fim.welearn.persistence.PersistenceException,
               at.jku.fim.welearn.system.object.AccessViolationException
	{
	    if (oldLogin == null || oldLogin.length() == 0 || 
	        newLogin == null || newLogin.length() == 0) {
	        return false;
	    }
	    try {
	        Person p = (Person) users.get(oldLogin);
	        if (p != null) {
	            Person found = (Person) users.get(newLogin);
	            if (found == null) {
	                // The same Person object is reinserted under the new key after the old entry
	                // is removed.
	                users.remove(oldLogin);
	                users.put(newLogin, p);
	                return true;
	            }
	            else {
	                logger.error(
	                    "Request to rename user '" +
	                    oldLogin +
	                    "' to '" + 
	                    newLogin + 
	                    "' failed, because the " + 
	                    "new name already exists.");
	            }
	        }
	    }
	    catch (Exception e) {
	        logger.error(e);
	    }
	    return false;
	}
	
	public void addChild(at.jku.fim.welearn.system.object.SystemObject child)
	    throws at.jku.fim.welearn.persistence.PersistenceException,
	           at.jku.fim.welearn.system.object.AccessViolationException
	{
	    // Anything that is neither a Person nor a UsersFolder is rejected with an exception, so
	    // the findUser cast on folder entries can rely on this.
	    if (child instanceof Person) {
	        users.put(((Person) child).getLogin(), child);
	    }
	    else if (child instanceof UsersFolder) {
	        userFolders.add(child);
	    }
	    else {
	        throw new at.jku.fim.welearn.persistence.PersistenceException(
	            "Only Users or UserFolders can be added to class UsersFolder!");
	    }
	}
	
	/**
	 * Copies the map values into a new ownerless list and appends the folders. Checked exceptions
	 * turn into a null return, so callers must handle null.
	 */
	public at.jku.fim.welearn.reference.collections.SystemObjectCollection getChildren() 
	{
	    try {
	        at.jku.fim.welearn.reference.collections.SystemObjectList result = 
	            new at.jku.fim.welearn.reference.collections.SystemObjectArrayList(
	                null, 
	                users.values());
	        result.addAll(userFolders);
	        return at.jku.fim.welearn.reference.collections.SystemObjectCollections.unmodifiableList(result);
	    }
	    catch (at.jku.fim.welearn.persistence.PersistenceException e) { return null; }
	    catch (at.jku.fim.welearn.system.object.AccessViolationException e) { return null; }
	}
	
	/**
	 * Persons are removed by their current getLogin value; children of other types are silently
	 * ignored, unlike in addChild.
	 */
	public void removeChild(at.jku.fim.welearn.system.object.SystemObject child)
	    throws at.jku.fim.welearn.persistence.PersistenceException,
	           at.jku.fim.welearn.system.object.AccessViolationException
	{
	    if (child instanceof Person) {
	        users.remove(((Person) child).getLogin());
	    }
	    else if (child instanceof UsersFolder) {
	        userFolders.remove(child);
	    }
	}
	
	/**
	 * Linear search by getName, persons before folders, with the first match winning. A null name
	 * returns null, and so does a null values collection, without checking the folders.
	 */
	public at.jku.fim.welearn.system.object.SystemObject findChild(String childName)
	    throws at.jku.fim.welearn.persistence.PersistenceException
	{
	    if (childName == null) return null;
	    
	    at.jku.fim.welearn.reference.collections.SystemObjectCollection c =
	        users.values();
	    if (c == null) return null;
	    
	    at.jku.fim.welearn.reference.collections.SystemObjectIterator i = 
	        c.iterator();
	    while (i.hasNext()) {
	        at.jku.fim.welearn.system.object.SystemObject obj = i.next();
	        if (childName.equals(obj.getName())) {
	            return obj;
	        }
	    }
	    
	    i = userFolders.iterator();
	    while (i.hasNext()) {
	        at.jku.fim.welearn.system.object.SystemObject obj = i.next();
	        if (childName.equals(obj.getName())) {
	            return obj;
	        }
	    }
	    
	    return null;
	}
	
    /**
     * Direct key lookup first, then a depth-first search of the subfolders in list order,
     * returning the first match.
     */
    public Person findUser(String login)
        throws at.jku.fim.welearn.persistence.PersistenceException
    {
	    if (login == null) return null;
	    
	    Person result = (Person) users.get(login);
	    if (result != null) {
	        return result;
	    }
	    
	    at.jku.fim.welearn.reference.collections.SystemObjectIterator i =
	        userFolders.iterator();
	        
	    while (i.hasNext()) {
	        UsersFolder folder = (UsersFolder) i.next();
	        result = folder.findUser(login);
	        if (result != null) {
	            return result;
	        }
	    }
	    return null;
    }
	
	/**
	 * Expects the MyMemento produced by getMemento, otherwise the cast throws. The collections are
	 * restored before the superclass state.
	 */
	public void setMemento(at.jku.fim.welearn.system.object.Memento memento)
	{
	    MyMemento m = (MyMemento) memento;
	    m.restore(this);
	    super.setMemento(m.memento);
	}
	
	public at.jku.fim.welearn.system.object.Memento getMemento()
	{
	    at.jku.fim.welearn.system.object.Memento m = super.getMemento();
	    return new MyMemento(this, m);
	}
	
	// Wraps the superclass memento together with the state of both child collections.
	private static class MyMemento
	    implements at.jku.fim.welearn.system.object.Memento
	{
	    /**
	     * Snapshots of the login map, the folder list and the superclass, taken together when
	     * getMemento is called.
	     */
	    private at.jku.fim.welearn.system.object.Memento usersMemento;
	    private at.jku.fim.welearn.system.object.Memento userFoldersMemento;
	    private at.jku.fim.welearn.system.object.Memento memento;

	    private MyMemento(UsersFolder usersFolder, 
	                      at.jku.fim.welearn.system.object.Memento superMemento)
        {
            memento = superMemento;
            
            usersMemento = 
                usersFolder.users.getMemento();
            userFoldersMemento =
                usersFolder.userFolders.getMemento();
        }
        
        private void restore(UsersFolder usersFolder)
        {
            usersFolder.users.setMemento(usersMemento);
            usersFolder.userFolders.setMemento(userFoldersMemento);
        }
    
    }

	

	
}
