package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to collect a bunch of methods that help working with
 * {@link SystemObjectCollection}s.
 */
public class SystemObjectUtilities
{
    /**
     * Returns a list containing the objects of the collection.<br/>
     * This method does not remove the elements from collection.
     * @param collection  this is the collection whose elements are added to the list
     * @return  the resulting list
     * @throws PersistenceException  if an element could not be fetched from the presistent layer
     */
    public static List getList (SystemObjectCollection collection)
            throws PersistenceException
    {
        // The size only sets the starting capacity. The list holds the elements in the order the
        // collection's iterator returns them.
        List list = new ArrayList(collection.size());
        
        SystemObjectIterator it = collection.iterator();
        while (it.hasNext())
        {
            // next may have to fetch the element from the persistent layer. That is why this
            // method declares PersistenceException.
            list.add(it.next());
        }
        
        return list;
    }
    
    /**
     * Returns an <code>SystemObjectArrayList</code> containing all elements of the given
     * collection.<br/>
     * The collection may contain SystemObjects as well as ObjectIdentifiers for all of which
     * corresponding SystemObjects are added to the list.
     * @param collection  this collection contains all elements to be added to the resulting list
     * @param owner  the owner used as argument for the SystemObjectArrayList's constructor
     * @return the resulting list
     * @throws PersistenceException  if one of the ObjectIdentifiers cannot be loaded from the
     *          persistent layer
     * @throws AccessViolationException  if an element cannot be loaded or added to the list
     * @throws ClassCastException  if an element is neither a SystemObject nor an ObjectIdentifier
     */
    public static SystemObjectArrayList getSystemObjectArrayList (Collection collection,
            SystemObject owner)
            throws PersistenceException, AccessViolationException
    {
        // The owner goes to the list's constructor unchanged, and the size only sets the starting
        // capacity.
        SystemObjectArrayList list = new SystemObjectArrayList(owner, collection.size());
        Iterator it = collection.iterator();
        while (it.hasNext())
        {
            // Elements are handled in iteration order. The first failing element ends the call,
            // and the partly filled list is discarded.
            Object obj = it.next();
            if (obj instanceof SystemObject)
            {
                list.add((SystemObject) obj);
            }
            else if (obj instanceof ObjectIdentifier)
            {
                // Each identifier costs one load through the PersistenceManager singleton. A
                // failed load propagates, and no list is returned.
                list.add(PersistenceManager.instance().load(((ObjectIdentifier) obj)));
            }
            else
            {
                // A null element also ends up here, because instanceof is false for null.
                throw new ClassCastException("Found an element that is neither a SystemObject, nor an ObjectIdentifier.");
            }
        }
        
        return list;
    }
}
