/*
 * Keeps SystemObjects in memory keyed by their oid, in a table shared by every Cache instance, and
 * evicts through removeByRandom once the table is full.
 */
package at.jku.fim.welearn.persistence.disk;

import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.Collection;

/**
 * 
 * The task of the cache is to hold serializable objects in main memory
 * under the premise that they are not modified elsewhere.
 */
public class Cache {
    
    /**
     * Static, so constructing any Cache replaces the table that all Cache instances share,
     * dropping its entries.
     */
    private static Hashtable objects;
    private static final int INITIAL_CACHE_SIZE = 100;
    private static final int MAXIMUM_CACHE_SIZE = 1000;

    public Cache(){ objects = new Hashtable(INITIAL_CACHE_SIZE); }
    
    public SystemObject get(ObjectIdentifier oid){
        return (SystemObject) objects.get(oid);
    }
    
    public void put(SystemObject obj){
        // At 1000 entries, one entry is evicted via removeByRandom before the new object is
        // inserted under its oid.
        if (objects.size() >= MAXIMUM_CACHE_SIZE){
            objects.removeByRandom();
        }
        objects.put(obj.getOid(), obj);
    }
    
    public boolean contains(ObjectIdentifier oid){
        return objects.containsKey(oid);
    }
    
    public int numCachedObjects(){
        return objects.size();
    }
    
    public void clear(){ objects.clear(); }
    public void remove( ObjectIdentifier oid ){ objects.remove(oid); }
   
    public void printAll(){
        for (SystemObject o : (Collection<SystemObject>) objects.values()){
            System.out.print(o.getOid() + "  ");
        }
        System.out.println();
    }
}
