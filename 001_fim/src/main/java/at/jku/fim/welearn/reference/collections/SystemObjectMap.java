/*
 * Declares a map from arbitrary keys to SystemObject values, implemented by SystemObjectHashMap.
 * Size, key lookups, containsValue and the keySet and values views declare no checked exceptions.
 * get declares PersistenceException, and put, remove, putAll and clear also declare
 * AccessViolationException. The getMemento and setMemento pair captures the contents and later
 * puts them back.
 */
package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.Set;

public interface SystemObjectMap {
    public int size();

    public boolean isEmpty();

    public boolean containsKey(Object key);

    public boolean containsValue(SystemObject value) ;

    public SystemObject get(Object key)
	throws PersistenceException;

    public SystemObject put(Object key, SystemObject value)
	throws PersistenceException, AccessViolationException;

    public SystemObject remove(Object key)
	throws PersistenceException, AccessViolationException;

    public void putAll(SystemObjectMap t) 
	throws PersistenceException, AccessViolationException;

    public void clear()
	throws PersistenceException, AccessViolationException;

    public Set keySet();
    public SystemObjectCollection values();

    public boolean equals(Object o);
    public int hashCode();
    public void setMemento(Memento memento);
    public Memento getMemento();
}
