package at.jku.fim.welearn.persistence.disk;

import java.util.Iterator;
import java.util.Random;

/**
 * The table of the disk cache: a <code>java.util.Hashtable</code> that can also drop
 * an entry chosen at random, to make room when the cache is full.
 */
public class Hashtable extends java.util.Hashtable {

    static final long serialVersionUID = 1L;

    private Random random = new Random();

    public Hashtable(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Removes one entry, each with the same chance.
     * @return the value of the removed entry, or <code>null</code> if the table is empty
     */
    public synchronized Object removeByRandom() {
        if (isEmpty())
            return null;
        Iterator it = keySet().iterator();
        for (int i = random.nextInt(size()); i > 0; i--)
            it.next();
        return remove(it.next());
    }
}
