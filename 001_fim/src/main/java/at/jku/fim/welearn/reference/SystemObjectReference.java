package at.jku.fim.welearn.reference;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.Serializable;

/**
 * A reference from a source system object to a target system object,
 * held by the target's object identifier.
 * @invariant $none$
 */
public class SystemObjectReference implements Serializable, Cloneable {
	/**
	 * A fixed id keeps serialized references readable while the class stays compatible.
	 */
	static final long serialVersionUID = -3454087748889918978L;
	
	/**
	 * @aggregates ObjectIdentifier
	 * @link aggregation          
	 */
	private ObjectIdentifier targetId;

	/**
	 * The object this reference belongs to. May be null, in which case
	 * no transactional integrity work is performed.
	 */
	private SystemObject source;

	public SystemObjectReference() {
		this(null);
	}
	
	public SystemObjectReference(final SystemObject source) {
		this.source = source;
	}
	
	/**
	 * Assigns a new target. If the source of this reference is not null,
	 * the following operations are performed:
	 * <ul><li>lock the source</li>
	 * <li>save target</li>
	 * <li>set reference</li></ul>
	 * <p>All stimuli are in a transaction so that a failed operation leaves
	 * no traces (i.e. persists the target if everything works out fine only).</p>
	 * @param target The new target.
	 * @throws PersistenceException
	 * @throws AccessViolationException could not lock source. Not reached if source is null.
	 */
	public void set(final SystemObject target) throws PersistenceException, AccessViolationException {
		final PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();
		boolean success = false;
		try {
			// With a null source, nothing is locked and the target is not persisted. Only targetId
			// changes.
			if(source != null) {
				pm.lock(source);
			}
			if(target != null) {
				if(source != null) {
					pm.ensurePersisted(target);
				}
				// targetId is assigned only after locking and persisting succeed, so a failure
				// keeps the previous target.
				targetId = target.getOid();
			}
			else {
				targetId = null;
			}
			success = true;
		}
		finally {
			// success is still false if anything above threw, which ends the transaction as
			// failed.
			pm.endTransaction(success);
		}
	}
	
	/**
	 * @effects Same as {@link #get(boolean)}
	 * @see #get(boolean)
	 */
	public SystemObject get() throws PersistenceException {
		return get(false);
	}

	/**
	 * @effects Retrieves the object referenced by this class.
	 * Does not lock the return value.
	 * @param lock Currently not evaluated.
	 * @throws PersistenceException
	 */
	public SystemObject get(boolean lock) throws PersistenceException {
		SystemObject result;
		if(targetId == null) {
			result = null;
		}
		else {
			// The lock flag is ignored. The target is always loaded without locking.
			result = PersistenceManager.instance().load(targetId);
		}
		return result;
	}
	
	
	/**
     * Indicates whether some other object is "equal to" this one. 
     * Two references are equal if they are of the same class and refer to
     * the same target (checked via the target's OIDs).
     * @param other The object to compare to.
     * @return true if the objects are equal, false otherwise.
     */
    public boolean equals(Object other) {
        // Only targetId takes part in equality and hashCode. References from different sources to
        // the same target are equal.
        if (other == null || getClass() != other.getClass()){
        	return false;
        } else {
            SystemObjectReference obj = (SystemObjectReference) other;
            if (targetId == null) {
				if (obj.targetId != null)
					return false;
			} else if (targetId != null && !targetId.equals(obj.targetId))
				return false;
        	
        	
        	
            return true;
        }
        
    }
    
    
    /**
     * Returns a hash code value for the object, derived from the target's OID.
     * @return a int, to be used as hashcode for the object.
     */
	public int hashCode () {
    	int result = 0;
		if (targetId != null) {
    		result += targetId.hashCode();
    	}
    	return result;
	}
	
	public Object clone() {
		Object result;
		try {
			// The copy is shallow: it shares source and targetId. Since this class is Cloneable,
			// Object.clone does not throw, so null is not returned.
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			result = null;
		}
		return result;
	}
	

	

	/**
	 * Accepts only mementos made by getMemento. Any other Memento type causes a
	 * ClassCastException.
	 */
	public void setMemento(final Memento poidMemento) {
		((MyMemento) poidMemento).restore(this);
	}

	public Memento getMemento() {
		return new MyMemento(this);
	}
	
	/**
	 * Captures only targetId. Restoring never changes the source.
	 */
	private static class MyMemento implements Memento {
		private ObjectIdentifier targetId;
		
		private MyMemento(final SystemObjectReference r) {
			targetId = r.targetId;
		}
		
		private void restore(final SystemObjectReference r) {
			r.targetId = targetId;
		}
	}
	
}//END class SystemObjectReference
