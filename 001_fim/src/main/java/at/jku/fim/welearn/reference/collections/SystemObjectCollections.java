/*
 * Provides static algorithms and wrapper factories for the SystemObject list, set, map and
 * collection types. Each list algorithm works in one of two ways. It uses positional get/set when
 * the list implements RandomAccess or is shorter than a size threshold declared at the bottom of
 * the class. Otherwise it walks the list with list iterators, so each element is reached once. The
 * unmodifiable wrappers pass reads through to the backing object and throw
 * UnsupportedOperationException on every mutator. The synchronized wrappers lock a mutex for each
 * call, and the sublist, subset and submap views they create share that mutex; iterators they
 * return are not locked.
 */
package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Random;
import java.util.RandomAccess;
import java.util.Set;

/**
 * Holds only static members and nested wrapper classes; the private constructor keeps it from
 * being instantiated.
 */
public class SystemObjectCollections
{	
	// Suppresses default constructors, ensuring non-instantiability.
	private SystemObjectCollections() {}

	/**
	 * This algorithm offers guaranteed n log(n) performance.
	 */
	public static void sort(SystemObjectList list) throws PersistenceException, AccessViolationException {
		// Orders elements by whatever DefaultSystemObjectComparator defines.
		sort(list, new DefaultSystemObjectComparator());
	}

	/**
	 * This algorithm offers guaranteed n log(n) performance.
	 */
	public static void sort(SystemObjectList list, SystemObjectComparator c) throws PersistenceException, AccessViolationException
	{
		// Sorts a copy in an array so the sort never uses positional access on the list, which may
		// be slow for non-random-access lists.
		SystemObject[] a = list.toArray();
		
		// Arrays.sort on an object array is a stable merge sort, so elements that compare equal
		// keep their relative order. The wrapper adapts the SystemObjectComparator to the
		// java.util.Comparator that Arrays.sort requires.
		Arrays.sort(a, new SystemObjectComparatorWrapper(c));
		
		// Writes the sorted order back by index; if a set throws part way, the earlier positions
		// have already been overwritten and the list is left partly reordered.
		for (int i = 0; i < a.length; i++)
			list.set(i, a[i]);
	}
	
	public static int binarySearch(SystemObjectList list, SystemObject key) throws PersistenceException
	{
		return binarySearch(list, key, new DefaultSystemObjectComparator());
	}

	/**
	 * The list must already be sorted ascending by the same comparator. A match returns its index;
	 * a miss returns -(insertion point) - 1, which is always negative. A null comparator falls
	 * back to the default ordering.
	 */
	public static int binarySearch(SystemObjectList list, SystemObject key, SystemObjectComparator c) throws PersistenceException
	{
		if (c == null)
			return binarySearch(list, key, new DefaultSystemObjectComparator());
		// Positional get is used when it is cheap (RandomAccess) or when the list has fewer than
		// 5000 elements. Larger sequential lists are probed through one moving iterator.
		if (list instanceof RandomAccess || list.size()<BINARYSEARCH_THRESHOLD)
			return indexedBinarySearch(list, key, c);
		else
			return iteratorBinarySearch(list, key, c);
	}

	private static int indexedBinarySearch(SystemObjectList l, SystemObject key, SystemObjectComparator c) throws PersistenceException
	{
		int low = 0;
		int high = l.size()-1;
	
		while (low <= high)
		{
			// Halving the sum with a right shift picks the lower middle for an even span, e.g. low
			// 0 and high 3 give mid 1.
			int mid = (low + high) >> 1;
			SystemObject midVal = l.get(mid);
			int cmp = c.compare(midVal, key);
	
			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return mid; // key found
		}
		// Example: for [2, 5, 9] and key 6, mid 1 (5 < 6) sets low to 2, mid 2 (9 > 6) sets high
		// to 1, and the loop ends. The result is -(2 + 1) = -3, meaning 6 belongs at index 2.
		return -(low + 1);  // key not found
	}

	private static int iteratorBinarySearch(SystemObjectList l, SystemObject key, SystemObjectComparator c) throws PersistenceException
	{
		int low = 0;
		int high = l.size()-1;		
		// The same iterator serves every probe, so each step only walks the distance from the
		// previous mid to the new one instead of restarting from the head.
		SystemObjectListIterator i = l.listIterator();
		
		while (low <= high)
		{
			int mid = (low + high) >> 1;
			SystemObject midVal = get(i, mid);
			int cmp = c.compare(midVal, key);
	
			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return mid; // key found
		}
		return -(low + 1);  // key not found
	}

	/**
	 * Moves the iterator to index and returns the element there, leaving the iterator just past it
	 * when it moved forward and just before it when it moved backward. Example forward: nextIndex
	 * 0 and index 2 call next three times and return element 2. Example backward: nextIndex 3 and
	 * index 1 call previous twice and return element 1.
	 */
	private static SystemObject get(SystemObjectListIterator i, int index) throws PersistenceException
	{
		SystemObject obj = null;
		int pos = i.nextIndex();
		// pos <= index means the target is at or after the cursor, so next is needed; otherwise
		// the target lies behind and previous walks back.
		if (pos <= index)
		{
			do
				obj = i.next();
			while (pos++ < index);
		}
		else
		{
			do
				obj = i.previous();
			while (--pos > index);
		}
		return obj;
	}
	
	/**
	 * Reverses the list in place by swapping mirror positions from both ends toward the middle;
	 * with an odd size the middle element stays put.
	 */
	public static void reverse(SystemObjectList list) throws PersistenceException, AccessViolationException
	{
		int size = list.size();
		// Long sequential lists are reversed with two iterators moving toward each other, which
		// avoids a positional get/set walk for every swap.
		if (size >= REVERSE_THRESHOLD && !(list instanceof RandomAccess))
		{
			SystemObjectListIterator fwd = list.listIterator();
			SystemObjectListIterator rev = list.listIterator(size);
			// Only the first half is visited. Each step takes the front element, puts the matching
			// back element in its place, then writes the saved front element at the back.
			for (int i=0, mid=list.size()>>1; i<mid; i++)
			{
				SystemObject tmp = fwd.next();
				fwd.set(rev.previous());
				rev.set(tmp);
			}			
		}
		else 
		{
			// Example: size 5 gives mid 2, so pairs (0,4) and (1,3) are swapped.
			int mid = list.size()>>1;
			for (int i=0, j=size-1; i<mid; i++, j--)
				swap(list, i, j);
		}
	}
	
	/**
	 * Shared source of randomness for the one-argument shuffle; every caller of that overload
	 * draws from this single instance.
	 */
	private static Random r = new Random();
	
	public static void shuffle(SystemObjectList list) throws PersistenceException, AccessViolationException
	{
		shuffle(list, r);
	}

	/**
	 * Fisher–Yates shuffle: going down from the last slot, position i-1 is swapped with a
	 * uniformly chosen index in [0, i), so every permutation is equally likely if rnd is uniform.
	 * Lists of size 0 or 1 are left unchanged.
	 */
	public static void shuffle(SystemObjectList list, Random rnd) throws PersistenceException, AccessViolationException
	{
		int size = list.size();
		if (size >= SHUFFLE_THRESHOLD && !(list instanceof RandomAccess))
		{
			// Sequential lists of 5 or more elements are shuffled in an array copy and written
			// back in one forward pass, since random positional swaps would be slow on them.
			SystemObject[] arr = list.toArray();
			
			// Shuffle array
			for (int i=size; i>1; i--)
				swap(arr, i-1, rnd.nextInt(i));
			
			// Dump array back into list
			SystemObjectListIterator it = list.listIterator();
			for (int i=0; i<arr.length; i++)
			{
				// A list iterator only allows set after next has returned an element, so each
				// write is preceded by a next.
				it.next();
				it.set(arr[i]);
			}
		}
		else 
		{
			for (int i=size; i>1; i--)
				swap(list, i-1, rnd.nextInt(i));
		}
	}   
	
	/**
	 * Relies on set returning the element it replaced. The old value at j is captured while j
	 * receives element i, and is then stored at i.
	 */
	public static void swap(SystemObjectList list, int i, int j) throws PersistenceException, AccessViolationException {
		list.set(i, list.set(j,list.get(i)));
	}

	private static void swap(SystemObject[] arr, int i, int j) {
		SystemObject tmp = arr[i];
		arr[i] = arr[j];
		arr[j] = tmp;
	}
	
	/**
	 * Replaces every element with the same obj reference, and the size stays the same. Long
	 * sequential lists are written through an iterator, and the rest through positional set.
	 */
	public static void fill(SystemObjectList list, SystemObject obj) throws PersistenceException, AccessViolationException
	{
		final int size = list.size();
		if (size >= FILL_THRESHOLD && !(list instanceof RandomAccess))
		{
			SystemObjectListIterator i = list.listIterator();
			for (int j=0; j<size; j++)
			{
				i.next();
				i.set(obj);
			}
		}
		else
		{
			for (int i=0; i<size; i++)
				list.set(i,obj);
		}
	}
	
	/**
	 * Overwrites the first src.size() positions of dest with src's elements in order; any dest
	 * elements beyond that stay as they were.
	 */
	public static void copy(SystemObjectList dest, SystemObjectList src) throws PersistenceException, AccessViolationException
	{
		int srcSize = src.size();
		// The size check happens before anything is written, so an oversized source leaves dest
		// unchanged.
		if (srcSize > dest.size())
			throw new IndexOutOfBoundsException("Source does not fit in dest");
		// The positional loop is used when the source is short or both lists support random
		// access; otherwise both lists are walked together with iterators.
		if (srcSize < COPY_THRESHOLD ||
			(src instanceof RandomAccess && dest instanceof RandomAccess))
			for (int i=0; i<srcSize; i++)
				dest.set(i, src.get(i));
		else
		{
			SystemObjectListIterator di=dest.listIterator(), si=src.listIterator();
			for (int i=0; i<srcSize; i++)
			{
				di.next();
				di.set(si.next());
			}
		}
	}
	
	public static SystemObject min(SystemObjectCollection coll) throws PersistenceException
	{
		return min(coll, new DefaultSystemObjectComparator());
	}

	/**
	 * Scans once, keeping the smallest element seen. The strict < keeps the earlier element on
	 * ties, so the first of several equal minima is returned. A null comparator switches to the
	 * default ordering.
	 */
	public static SystemObject min(SystemObjectCollection coll, SystemObjectComparator c) throws PersistenceException
	{
		if (c == null)
			return min(coll, new DefaultSystemObjectComparator());
		SystemObjectIterator i = coll.iterator();
		// The first element seeds the candidate so that no sentinel value is needed.
		SystemObject candidate = i.next();
	
		while (i.hasNext())
		{
			SystemObject next = i.next();
			if (c.compare(next, candidate) < 0)
				candidate = next;
		}
		return candidate;
	}
   
	public static SystemObject max(SystemObjectCollection coll) throws PersistenceException
	{
		return max(coll, new DefaultSystemObjectComparator());
	}

	/**
	 * Mirror of min: the strict > keeps the first of several equal maxima.
	 */
	public static SystemObject max(SystemObjectCollection coll, SystemObjectComparator c) throws PersistenceException
	{
		if (c == null)
			return max(coll, new DefaultSystemObjectComparator());
		SystemObjectIterator i = coll.iterator();
		SystemObject candidate = i.next();
	
		while (i.hasNext())
		{
			SystemObject next = i.next();
			if (c.compare(next, candidate) > 0)
				candidate = next;
		}
		return candidate;
	}

	/**
	 * Shifts each element distance positions toward the end, wrapping around; negative distances
	 * shift toward the front.
	 */
	public static void rotate(SystemObjectList list, int distance) throws PersistenceException, AccessViolationException
	{
		// Random-access or short lists (under 100 elements) use the cycle-following rotate1.
		// Longer sequential lists use the three-reversal rotate2, which works through iterators.
		if (list instanceof RandomAccess || list.size() < ROTATE_THRESHOLD)
			rotate1(list, distance);
		else
			rotate2(list, distance);
	}

	/**
	 * Rotates by following cycles: each element is moved directly to its final slot, displacing
	 * the one there, until the cycle returns to its start. Every element is written exactly once.
	 */
	private static void rotate1(SystemObjectList list, int d) throws PersistenceException, AccessViolationException
	{
		int size = list.size();
		if (size == 0)
			return;
		// Normalises d into [0, size), e.g. d = -1 with size 5 becomes 4, and d = 12 with size 5
		// becomes 2.
		d %= size;
		if (d < 0)
			d += size;
		if (d == 0)
			return;
	
		// nMoved counts the elements placed; when size and d share a factor there are several
		// cycles. Example: size 6 and d 2 give the cycles 0→2→4→0 and 1→3→5→1, each moving 3
		// elements.
		for (int cycleStart=0, nMoved=0; nMoved != size; cycleStart++)
		{
			SystemObject displaced = list.get(cycleStart);
			int i = cycleStart;
			do
			{
				i += d;
				if (i >= size)
					i -= size;
				// set returns the element previously at i, which becomes the next one to carry
				// forward.
				displaced = list.set(i, displaced);
				nMoved ++;
			} while (i != cycleStart);
		}
	}
	
	/**
	 * Rotates by reversing two sublists and then the whole list, so only the iterator-based
	 * reverse touches the elements.
	 */
	private static void rotate2(SystemObjectList list, int distance) throws PersistenceException, AccessViolationException
	{
		int size = list.size();
		if (size == 0)
			return;
		// mid is where the list is split, i.e. size minus the normalised distance. Example:
		// distance 2 and size 5 give -2 % 5 = -2, corrected to 3.
		int mid =  -distance % size;
		if (mid < 0)
			mid += size;
		if (mid == 0)
			return;
	
		// Example: [a b c d e] with mid 3 becomes [c b a d e], then [c b a e d], then after the
		// full reverse [d e a b c], a rotation by 2.
		reverse(list.subList(0, mid));
		reverse(list.subList(mid, size));
		reverse(list);
	}
	
	/**
	 * Replaces every element equal to oldVal with newVal and reports whether at least one
	 * replacement happened. A null oldVal matches null elements by identity; otherwise
	 * oldVal.equals decides.
	 */
	public static boolean replaceAll(SystemObjectList list, SystemObject oldVal, SystemObject newVal) throws PersistenceException, AccessViolationException
	{
		boolean result = false;
		int size = list.size();
		// The null check on oldVal is hoisted out of the loops so oldVal.equals is never called on
		// null.
		if (size < REPLACEALL_THRESHOLD || list instanceof RandomAccess)
		{
			if (oldVal == null)
			{
				for (int i=0; i<size; i++)
				{
					if (list.get(i)==null)
					{
						list.set(i, newVal);
						result = true;
					}
				}
			}
			else
			{
				for (int i=0; i<size; i++)
				{
					if (oldVal.equals(list.get(i)))
					{
						list.set(i, newVal);
						result = true;
					}
				}			
			}
		}
		else
		{
			// For long sequential lists a single iterator walks the list, and set replaces the
			// element just returned by next.
			SystemObjectListIterator itr=list.listIterator();
			if (oldVal == null)
			{
				for (int i=0; i<size; i++)
				{
					if (itr.next()==null)
					{
						itr.set(newVal);
						result = true;
					}
				}
			}
			else
			{
				for (int i=0; i<size; i++)
				{
					if (oldVal.equals(itr.next()))
					{
						itr.set(newVal);
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the lowest start index at which target appears as a contiguous run in source,
	 * comparing with eq so nulls match nulls, or -1 if there is none.
	 */
	public static int indexOfSubList(SystemObjectList source, SystemObjectList target) throws PersistenceException
	{
		int sourceSize = source.size();
		int targetSize = target.size();
		// maxCandidate is the last start index where target still fits. If target is longer than
		// source it is negative, no candidate is tried and -1 results. An empty target matches at
		// 0.
		int maxCandidate = sourceSize - targetSize;
	
		if (sourceSize < INDEXOFSUBLIST_THRESHOLD ||
		   (source instanceof RandomAccess && target instanceof RandomAccess))
		{
			l1:
			for (int candidate=0; candidate<=maxCandidate; candidate++)
			{
				// Compares target element by element against source from candidate on; the first
				// mismatch moves on to the next candidate.
				for (int i=0, j=candidate; i<targetSize; i++, j++)
					if (!eq(target.get(i),source.get(j)))
						continue l1;
				return candidate;
			}
		}
		else  // Iterator version of above algorithm
		{
			// The source iterator persists across candidates. After a mismatch at target offset i
			// it has advanced i+1 past candidate, so backing up i steps leaves it at candidate+1,
			// the next start.
			SystemObjectListIterator si = source.listIterator();
			l2:
			for (int candidate=0; candidate<=maxCandidate; candidate++)
			{
				// A fresh target iterator is taken for each candidate so the comparison always
				// starts at target's first element.
				SystemObjectListIterator ti = target.listIterator();
				for (int i=0; i<targetSize; i++)
					if (!eq(ti.next(), si.next()))
					{
						// Back up to the position after the current candidate
						for (int j=0; j<i; j++)
							si.previous();
						continue l2;
					}
				return candidate;
			}		
		}
		return -1;  // No candidate matched the target
	}
	
	/**
	 * Like indexOfSubList, but tries start indices from the last possible one downward, so the
	 * highest matching start is returned.
	 */
	public static int lastIndexOfSubList(SystemObjectList source, SystemObjectList target) throws PersistenceException
	{
		int sourceSize = source.size();
		int targetSize = target.size();
		int maxCandidate = sourceSize - targetSize;
	
		// Only the source's access type decides between the two branches here; target is always
		// read by positional get in the first branch.
		if (sourceSize < INDEXOFSUBLIST_THRESHOLD ||
		   source instanceof RandomAccess)
		{		
			l1:
			for (int candidate=maxCandidate; candidate>=0; candidate--)
			{
				for (int i=0, j=candidate; i<targetSize; i++, j++)
					if (!eq(target.get(i),source.get(j)))
						continue l1;
				return candidate;
			}
		}
		else  // Iterator version of above algorithm
		{
			// The early return avoids asking for a list iterator at a negative index when target
			// is longer than source.
			if (maxCandidate < 0)
				return -1;
			// The iterator starts at maxCandidate, the highest start to try.
			SystemObjectListIterator si = source.listIterator(maxCandidate);
			l2:
			for (int candidate=maxCandidate; candidate>=0; candidate--)
			{
				SystemObjectListIterator ti = target.listIterator();
				for (int i=0; i<targetSize; i++)
					if (!eq(ti.next(), si.next()))
					{
						// After a mismatch at target offset i, si sits at candidate+i+1, and
						// stepping back i+2 lands on candidate-1, the next start to try. At
						// candidate 0 there is no earlier start, so it is not moved.
						if (candidate != 0)
						{
							// Back up to the position of the previous candidate
							for (int j=0; j<=i+1; j++)
								si.previous();
						}
						continue l2;
					}
				return candidate;
			}		
		}
		return -1;  // No candidate matched the target
	}
	
	public static SystemObjectCollection unmodifiableCollection(final SystemObjectCollection c)
	{
		return new UnmodifiableCollection(c);
	}
	
	public static SystemObjectSet unmodifiableSet(SystemObjectSet s)
	{
		return new UnmodifiableSet(s);
	}
	
	public static SystemObjectSortedSet unmodifiableSortedSet(SystemObjectSortedSet s)
	{
		return new UnmodifiableSortedSet(s);
	}
	
	/**
	 * A RandomAccess list gets a wrapper that also implements RandomAccess, so algorithms in this
	 * class keep taking the indexed paths on it.
	 */
	public static SystemObjectList unmodifiableList(SystemObjectList list)
	{
		return (list instanceof RandomAccess ?
			new UnmodifiableRandomAccessList(list) :
			new UnmodifiableList(list));
	}
	
	public static  SystemObjectMap unmodifiableMap(SystemObjectMap m)
	{
		return new UnmodifiableMap(m);
	}
	
	public static SystemObjectSortedMap unmodifiableSortedMap(SystemObjectSortedMap m)
	{
		return new UnmodifiableSortedMap(m);
	}
	
	public static SystemObjectCollection synchronizedCollection(SystemObjectCollection c)
	{
		return new SynchronizedCollection(c);
	}
		
	/**
	 * Package-private variant that lets a view lock on its parent's mutex instead of on itself.
	 */
	static SystemObjectCollection synchronizedCollection(SystemObjectCollection c, Object mutex)
	{
		return new SynchronizedCollection(c, mutex);
	}
	
	public static SystemObjectSet synchronizedSet(SystemObjectSet s)
	{
		return new SynchronizedSet(s);
	}
	
	static SystemObjectSet synchronizedSet(SystemObjectSet s, Object mutex)
	{
		return new SynchronizedSet(s, mutex);
	}
	
	public static SystemObjectSortedSet synchronizedSortedSet(SystemObjectSortedSet s)
	{
		return new SynchronizedSortedSet(s);
	}
	
	/**
	 * The RandomAccess marker is preserved through the wrapper for the same reason as in
	 * unmodifiableList.
	 */
	public static SystemObjectList synchronizedList(SystemObjectList list)
	{
		return (list instanceof RandomAccess ?
			new SynchronizedRandomAccessList(list) :
			new SynchronizedList(list));
	}
			
	static SystemObjectList synchronizedList(SystemObjectList list, Object mutex)
	{
		return (list instanceof RandomAccess ?
			new SynchronizedRandomAccessList(list, mutex) :
			new SynchronizedList(list, mutex));
	}
	
	public static  SystemObjectMap synchronizedMap(SystemObjectMap m)
	{
		return new SynchronizedMap(m);
	}
		
	public static SystemObjectSortedMap synchronizedSortedMap(SystemObjectSortedMap m)
	{
		return new SynchronizedSortedMap(m);
	}

	/**
	 * Returns one shared instance rather than creating a new comparator per call.
	 */
	public static SystemObjectComparator reverseOrder()
	{
		return REVERSE_ORDER;
	}
	
	/**
	 * Adapts a SystemObjectCollection to java.util.Enumeration. The iterator is created when the
	 * enumeration is built, so it reflects the collection from that point on.
	 */
	public static java.util.Enumeration enumeration(final SystemObjectCollection c) {
		return new java.util.Enumeration() {
			SystemObjectIterator iterator = c.iterator();

			@Override
			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			@Override
			public Object nextElement() {
				try {
					return iterator.next();
				} catch (PersistenceException e) {
					// nextElement cannot declare the checked PersistenceException, so it is
					// rethrown wrapped in a RuntimeException with the original as cause.
					throw new RuntimeException(e);
				}
			}
		};
	}
	
	/**
	 * Drains the enumeration into a new array list in enumeration order; each element is cast to
	 * SystemObject, so any other type fails with ClassCastException.
	 */
	static public SystemObjectArrayList list(java.util.Enumeration e) throws PersistenceException, AccessViolationException {
		SystemObjectArrayList l = new SystemObjectArrayList(null);
		while (e.hasMoreElements()){
			l.add((SystemObject )e.nextElement());
		}
		return l;
	}
	
	// Miscellaneous
	
	private static class ReverseComparator implements SystemObjectComparator, Serializable
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Every reverse comparison negates the default comparator's result, so this reverses the
		 * default ordering only, not a custom one.
		 */
		private static final SystemObjectComparator comp = new DefaultSystemObjectComparator();
		
		@Override
		public int compare(SystemObject o1, SystemObject o2) throws PersistenceException {
			return -comp.compare(o1, o2);
		}
	}
	
	/**
	 * Equality that accepts nulls: two nulls are equal, and a null never equals a non-null.
	 */
	private static boolean eq(Object o1, Object o2) {
		return (o1==null ? o2==null : o1.equals(o2));
	}
	
	// Unmodifiable Wrappers

	/**
	 *  @serial include
	 */
	static class UnmodifiableCollection implements SystemObjectCollection, Serializable
	{
		private static final long serialVersionUID = 1L;
	
		/**
		 * Backing collection every read is forwarded to; the wrapper holds a reference, so changes
		 * made through other references to it remain visible here.
		 */
		SystemObjectCollection c;
	
		/**
		 * A null backing collection is rejected at construction rather than failing on the first
		 * call.
		 */
		UnmodifiableCollection(final SystemObjectCollection c)
		{
			if (c==null)
				throw new NullPointerException();		
			this.c = c;
		}
	
		@Override
		public int size() {return c.size();}
		@Override
		public boolean isEmpty() {return c.isEmpty();}
		@Override
		public boolean contains(SystemObject o) {return c.contains(o);}
		@Override
		public SystemObject[] toArray() throws PersistenceException	{return c.toArray();}
		@Override
		public SystemObject[] toArray(SystemObject[] a) throws PersistenceException	{return c.toArray(a);}
		@Override
		public String toString() {return c.toString();}
	
		@Override
		public SystemObjectIterator iterator() {
			// The iterator is wrapped so that remove through it throws instead of reaching the
			// backing collection.
			return new SystemObjectIterator() {
				SystemObjectIterator i = c.iterator();
	
				@Override
				public boolean hasNext() {return i.hasNext();}
				@Override
				public SystemObject next() throws PersistenceException {return i.next();}
				@Override
				public void remove() throws PersistenceException {
					throw new UnsupportedOperationException();
				}
			};
		}
		@Override
		public boolean add(SystemObject o) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean remove(SystemObject o) {
			throw new UnsupportedOperationException();
		}
	
		@Override
		public boolean containsAll(SystemObjectCollection coll) throws PersistenceException {
			return c.containsAll(coll);
		}
		
		@Override
		public boolean addAll(SystemObjectCollection coll)	{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean removeAll(SystemObjectCollection coll) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean retainAll(SystemObjectCollection coll)	{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void clear() {
			throw new UnsupportedOperationException();
		}
		
		/**
		 * Restoring state would modify the backing collection, so it is refused like every other
		 * mutator; reading the state through getMemento is still forwarded.
		 */
		@Override
		public void setMemento(Memento state) throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		};

		@Override
		public Memento getMemento() {
			return c.getMemento();
		};
	}
	
	/**
	 *  @serial include
	 */
	static class UnmodifiableSet extends UnmodifiableCollection implements SystemObjectSet, Serializable
	{
		/**
		 * Adds set equality and hashing by delegating both to the backing set, so a wrapper
		 * compares equal to the set it wraps.
		 */
		UnmodifiableSet(SystemObjectSet s)
		{
			super(s);
		}
		@Override
		public boolean equals(Object o) {return c.equals(o);}
		@Override
		public int hashCode() {return c.hashCode();}
	}
	
	/**
	 *  @serial include
	 */
	static class UnmodifiableSortedSet extends UnmodifiableSet implements SystemObjectSortedSet, Serializable
	{
		/**
		 * Kept with its sorted-set type so the sorted-set operations can be forwarded without a
		 * cast on each call.
		 */
		private SystemObjectSortedSet ss;
		
		UnmodifiableSortedSet(SystemObjectSortedSet s)
		{
			super(s);
			ss = s;
		}
	
		@Override
		public SystemObjectComparator comparator() {return ss.comparator();}
	
		@Override
		public SystemObjectSortedSet subSet(SystemObject fromElement, SystemObject toElement) {
			// Views are wrapped again, so no subset, headset or tailset can be used to modify the
			// backing set.
			return new UnmodifiableSortedSet(ss.subSet(fromElement, toElement));
		}
		
		@Override
		public SystemObjectSortedSet headSet(SystemObject toElement) {
			return new UnmodifiableSortedSet(ss.headSet(toElement));
		}
		
		@Override
		public SystemObjectSortedSet tailSet(SystemObject fromElement) {
			return new UnmodifiableSortedSet(ss.tailSet(fromElement));
		}
		
		@Override
		public SystemObject first() throws PersistenceException	{return ss.first();}
		@Override
		public SystemObject last() throws PersistenceException	{return ss.last();}
	}
	
	/**
	 *  @serial include
	 */
	static class UnmodifiableList extends UnmodifiableCollection implements SystemObjectList
	{
		static final long serialVersionUID = 1L;
	
		/**
		 * Same object as the inherited c, typed as a list for the positional operations.
		 */
		SystemObjectList list;
		
		UnmodifiableList(final SystemObjectList list)
		{
			super(list);
			this.list = list;
		}
	
		@Override
		public boolean equals(Object o) {return list.equals(o);}
		@Override
		public int hashCode() {return list.hashCode();}
	
		@Override
		public SystemObject get(int index) throws PersistenceException {return list.get(index);}
		@Override
		public SystemObject set(int index, SystemObject element) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void add(int index, SystemObject element) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public SystemObject remove(int index) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int indexOf(SystemObject o) {return list.indexOf(o);}
		@Override
		public int lastIndexOf(SystemObject o) {return list.lastIndexOf(o);}
		
		@Override
		public boolean addAll(int index, SystemObjectCollection c) {
			throw new UnsupportedOperationException();
		}
	
		@Override
		public SystemObjectListIterator listIterator() {return listIterator(0);}
	
		@Override
		public SystemObjectListIterator listIterator(final int index) {
	 		// Wraps the backing list iterator so navigation is forwarded while remove, set and add
	 		// throw.
	 		return new SystemObjectListIterator() {
				SystemObjectListIterator i = list.listIterator(index);
	
				@Override
				public boolean hasNext() {return i.hasNext();}
				@Override
				public SystemObject next() throws PersistenceException {return i.next();}
				@Override
				public boolean hasPrevious() {return i.hasPrevious();}
				@Override
				public SystemObject previous() throws PersistenceException {return i.previous();}
				@Override
				public int nextIndex() {return i.nextIndex();}
				@Override
				public int previousIndex() {return i.previousIndex();}
	
				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
				
				@Override
				public void set(SystemObject o) {
					throw new UnsupportedOperationException();
				}
				
				@Override
				public void add(SystemObject o) {
					throw new UnsupportedOperationException();
				}
			};
		}
	
		/**
		 * The sublist is wrapped again so it is read-only as well.
		 */
		@Override
		public SystemObjectList subList(int fromIndex, int toIndex) {
			return new UnmodifiableList(list.subList(fromIndex, toIndex));
		}
	}
	
	/**
	 * @serial include
	 */
	static class UnmodifiableRandomAccessList extends UnmodifiableList implements RandomAccess
	{
		static final long serialVersionUID = 1L;
	
		/**
		 * Differs from UnmodifiableList only in carrying the RandomAccess marker, which also
		 * passes to its sublists.
		 */
		UnmodifiableRandomAccessList(SystemObjectList list)
		{
			super(list);
		}
	
		@Override
		public SystemObjectList subList(int fromIndex, int toIndex) {
			return new UnmodifiableRandomAccessList(list.subList(fromIndex, toIndex));
		}
	}
	
	/**
	 *  @serial include
	 */
	private static class UnmodifiableMap implements SystemObjectMap, Serializable
	{
		private static final long serialVersionUID = 1L;
	
		/**
		 * Backing map for all reads; final and never null after construction.
		 */
		private final SystemObjectMap m;
		
		UnmodifiableMap(final SystemObjectMap m)
		{
			if (m==null)
				throw new NullPointerException();
			this.m = m;
		};

		@Override
		public int size() {return m.size();}
		@Override
		public boolean isEmpty() {return m.isEmpty();}
		@Override
		public boolean containsKey(Object key)	{return m.containsKey(key);}
		@Override
		public boolean containsValue(SystemObject val) {return m.containsValue(val);}
	
		@Override
		public SystemObject get(Object key)	throws PersistenceException {return m.get(key);}
		@Override
		public SystemObject put(Object key, SystemObject value) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public SystemObject remove(Object key) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void putAll(SystemObjectMap m) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void clear() {
			throw new UnsupportedOperationException();
		}
	
		/**
		 * Lazily built read-only views, created on first request and reused. They are transient,
		 * so after deserialization they are rebuilt from the map on the next call.
		 */
		private transient Set keySet = null;
		private transient SystemObjectCollection values = null;
	
		/**
		 * The key set uses the JDK read-only wrapper, so removing keys through it throws.
		 */
		@Override
		public Set keySet()	{
			if (keySet==null)
				keySet = Collections.unmodifiableSet(m.keySet());
			return keySet;
		}
	
		/**
		 * Values are wrapped with this class's own read-only collection wrapper.
		 */
		@Override
		public SystemObjectCollection values()	{
			if (values==null)
				values = unmodifiableCollection(m.values());
			return values;
		}
	
		@Override
		public boolean equals(Object o) {return m.equals(o);}
		@Override
		public int hashCode() {return m.hashCode();}
		@Override
		public String toString() {return m.toString();}
	
		@Override
		public void setMemento(Memento state) throws UnsupportedOperationException{
			throw new UnsupportedOperationException();
		};

		@Override
		public Memento getMemento() {
			return m.getMemento();
		}
	}
	
	/**
	 *  @serial include
	 */
	static class UnmodifiableSortedMap extends UnmodifiableMap implements SystemObjectSortedMap, Serializable
	{
		private SystemObjectSortedMap sm;
	
		UnmodifiableSortedMap(SystemObjectSortedMap m)
		{
			super(m);
			sm = m;
		}
	
		@Override
		public SystemObjectComparator comparator() {return sm.comparator();}
	
		/**
		 * Sub, head and tail maps are wrapped again so no view allows writes.
		 */
		@Override
		public SystemObjectSortedMap subMap(Object fromKey, Object toKey) {
			return new UnmodifiableSortedMap(sm.subMap(fromKey, toKey));
		}
		
		@Override
		public SystemObjectSortedMap headMap(Object toKey) {
			return new UnmodifiableSortedMap(sm.headMap(toKey));
		}
		
		@Override
		public SystemObjectSortedMap tailMap(Object fromKey) {
			return new UnmodifiableSortedMap(sm.tailMap(fromKey));
		}
		
		@Override
		public Object firstKey() {return sm.firstKey();}
		@Override
		public Object lastKey() {return sm.lastKey();}
	}

	// Synch Wrappers
	
	/**
	 *  @serial include
	 */
	static class SynchronizedCollection implements SystemObjectCollection, Serializable
	{
		private static final long serialVersionUID = 1L;
	
		SystemObjectCollection c;  // Backing Collection
		Object mutex;	// Object on which to synchronize
	
		/**
		 * With no mutex given, the wrapper locks on itself, so outside code can lock this object
		 * to make a sequence of calls atomic.
		 */
		SynchronizedCollection(SystemObjectCollection c)
		{
			if (c==null)
				throw new NullPointerException();
			this.c = c;
			mutex = this;
		}
		/**
		 * Used for views that must share their parent's lock so that both are guarded by the same
		 * monitor.
		 */
		SynchronizedCollection(SystemObjectCollection c, Object mutex)
		{
			if (c==null)
				throw new NullPointerException();
			this.c = c;
			this.mutex = mutex;
		}
	
		@Override
		public int size() {	synchronized(mutex) {return c.size();} }
		@Override
		public boolean isEmpty() {	synchronized(mutex) {return c.isEmpty();} }
		@Override
		public boolean contains(SystemObject o)	{ synchronized(mutex) {return c.contains(o);} }
		@Override
		public SystemObject[] toArray()	throws PersistenceException{ synchronized(mutex) {return c.toArray();} }
		@Override
		public SystemObject[] toArray(SystemObject[] a) throws PersistenceException { synchronized(mutex) {return c.toArray(a);} }
		@Override
		public SystemObjectIterator iterator() { return c.iterator(); } // Must be manually synched by user!
	
		@Override
		public boolean add(SystemObject o) throws PersistenceException, AccessViolationException{
			synchronized(mutex) {return c.add(o);}
		}
		
		@Override
		public boolean remove(SystemObject o) throws PersistenceException, AccessViolationException {
			synchronized(mutex) {return c.remove(o);}
		}
	
		@Override
		public boolean containsAll(SystemObjectCollection coll) throws PersistenceException {
			synchronized(mutex) {return c.containsAll(coll);}
		}
		
		@Override
		public boolean addAll(SystemObjectCollection coll) throws PersistenceException, AccessViolationException	{
			synchronized(mutex) {return c.addAll(coll);}
		}
		
		@Override
		public boolean removeAll(SystemObjectCollection coll) throws PersistenceException, AccessViolationException {
			synchronized(mutex) {return c.removeAll(coll);}
		}
		
		@Override
		public boolean retainAll(SystemObjectCollection coll) throws PersistenceException, AccessViolationException {
			synchronized(mutex) {return c.retainAll(coll);}
		}
		
		@Override
		public void clear() throws PersistenceException, AccessViolationException {
			synchronized(mutex) {c.clear();}
		}

		@Override
		public String toString() { synchronized(mutex) { return c.toString(); }}
		/**
		 * Restoring state is performed under the lock, so it cannot interleave with other locked
		 * calls on this wrapper.
		 */
		@Override
		public void setMemento(Memento state){
			synchronized(mutex) {c.setMemento(state);};
		};

		@Override
		public Memento getMemento() {
			synchronized(mutex) {return c.getMemento();}
		}	
	}

	/**
	 *  @serial include
	 */
	static class SynchronizedSet extends SynchronizedCollection implements SystemObjectSet
	{
		SynchronizedSet(SystemObjectSet s)
		{
			super(s);
		}
		SynchronizedSet(SystemObjectSet s, Object mutex)
		{
			super(s, mutex);
		}
	
		@Override
		public boolean equals(Object o) { synchronized(mutex) {return c.equals(o);} }
		@Override
		public int hashCode() {	synchronized(mutex) {return c.hashCode();} }
	}

	/**
	 *  @serial include
	 */
	static class SynchronizedSortedSet extends SynchronizedSet implements SystemObjectSortedSet
	{
		/**
		 * Sorted-set view of the backing set, kept so the sorted operations can be forwarded
		 * without casting.
		 */
		private SystemObjectSortedSet ss;
	
		SynchronizedSortedSet(SystemObjectSortedSet s)
		{
			super(s);
			ss = s;
		}
		SynchronizedSortedSet(SystemObjectSortedSet s, Object mutex)
		{
			super(s, mutex);
			ss = s;
		}
	
		@Override
		public SystemObjectComparator comparator() { synchronized(mutex) {return ss.comparator();} }
	
		@Override
		public SystemObjectSortedSet subSet(SystemObject fromElement, SystemObject toElement) {
			// The new subset wrapper is given this wrapper's mutex, so locking either one guards
			// both.
			synchronized(mutex) {return new SynchronizedSortedSet(ss.subSet(fromElement, toElement), mutex);}
		}
		
		@Override
		public SystemObjectSortedSet headSet(SystemObject toElement) {
			synchronized(mutex) {return new SynchronizedSortedSet(ss.headSet(toElement), mutex);}
		}
		
		@Override
		public SystemObjectSortedSet tailSet(SystemObject fromElement) {
			synchronized(mutex) {return new SynchronizedSortedSet(ss.tailSet(fromElement),mutex);}
		}
		
		@Override
		public SystemObject first() throws PersistenceException {
			synchronized(mutex) {return ss.first();}
		}
		
		@Override
		public SystemObject last() throws PersistenceException {
			synchronized(mutex) {return ss.last();}
		}
	}

	/**
	 *  @serial include
	 */
	static class SynchronizedList extends SynchronizedCollection implements SystemObjectList
	{
		static final long serialVersionUID = 1L;
	
		/**
		 * Same object as the inherited c, typed as a list for the positional operations.
		 */
		SystemObjectList list;
		
		SynchronizedList(SystemObjectList list)
		{
			super(list);
			this.list = list;
		}
		SynchronizedList(SystemObjectList list, Object mutex)
		{
			super(list, mutex);
			this.list = list;
		}
	
		@Override
		public boolean equals(Object o) {
			synchronized(mutex) {return list.equals(o);}
		}
		
		@Override
		public int hashCode() {	synchronized(mutex) {return list.hashCode();} }
	
		@Override
		public SystemObject get(int index) throws PersistenceException {	synchronized(mutex) {return list.get(index);} }
		@Override
		public SystemObject set(int index, SystemObject element) throws PersistenceException, AccessViolationException {
			synchronized(mutex) {return list.set(index, element);}
		}
		
		@Override
		public void add(int index, SystemObject element) throws PersistenceException, AccessViolationException {
			synchronized(mutex) {list.add(index, element);}
		}
		
		@Override
		public SystemObject remove(int index) throws PersistenceException, AccessViolationException {
			synchronized(mutex) {return list.remove(index);}
		}
		
		@Override
		public int indexOf(SystemObject o) {
			synchronized(mutex) {return list.indexOf(o);}
		}
		
		@Override
		public int lastIndexOf(SystemObject o) {
			synchronized(mutex) {return list.lastIndexOf(o);}
		}
		
		@Override
		public boolean addAll(int index, SystemObjectCollection c) throws PersistenceException, AccessViolationException {
			synchronized(mutex) {return list.addAll(index, c);}
		}
	
		@Override
		public SystemObjectListIterator listIterator() {return list.listIterator();} // Must be manually synched by user
		@Override
		public SystemObjectListIterator listIterator(int index) {return list.listIterator(index);} // Must be manually synched by user
	
		/**
		 * The sublist shares this list's mutex, so operations on it and on the whole list are
		 * mutually exclusive.
		 */
		@Override
		public SystemObjectList subList(int fromIndex, int toIndex) {
			synchronized(mutex) {
				return new SynchronizedList(list.subList(fromIndex, toIndex), mutex);
			}
		}
	}
	
	/**
	 * @serial include
	 */
	static class SynchronizedRandomAccessList extends SynchronizedList
		implements RandomAccess
	{
		SynchronizedRandomAccessList(SystemObjectList list)
		{
			super(list);
		}
	
		SynchronizedRandomAccessList(SystemObjectList list, Object mutex)
		{
			super(list, mutex);
		}
	
		/**
		 * Keeps the RandomAccess marker on sublists while still sharing the parent's mutex.
		 */
		@Override
		public SystemObjectList subList(int fromIndex, int toIndex) {
			synchronized(mutex) {
				return new SynchronizedRandomAccessList(list.subList(fromIndex, toIndex), mutex);
			}
		}
	}

	/**
	 *  @serial include
	 */
	private static class SynchronizedMap implements SystemObjectMap, Serializable
	{
		private static final long serialVersionUID = 1L;
	
		private SystemObjectMap m;	// Backing Map
		/**
		 * Monitor for every map operation; it is the map itself unless a mutex is supplied.
		 */
		Object         mutex;	// Object on which to synchronize
	
		SynchronizedMap(SystemObjectMap m)
		{
			if (m==null)
				throw new NullPointerException();
			this.m = m;
			mutex = this;
		}
	
		/**
		 * Takes an external mutex so that a map view can share its parent's lock.
		 */
		SynchronizedMap(SystemObjectMap m, Object mutex)
		{
			this.m = m;
			this.mutex = mutex;
		}
		
		@Override
		public int size() {	synchronized(mutex) {return m.size();} }
		@Override
		public boolean isEmpty() { synchronized(mutex) {return m.isEmpty();} }
		@Override
		public boolean containsKey(Object key) { synchronized(mutex) {return m.containsKey(key);} }
		@Override
		public boolean containsValue(SystemObject value) { synchronized(mutex) {return m.containsValue(value);} }
	
		@Override
		public SystemObject get(Object key) throws PersistenceException { synchronized(mutex) {return m.get(key);} }
	
		@Override
		public SystemObject put(Object key, SystemObject value) throws PersistenceException, AccessViolationException {
			synchronized(mutex) {return m.put(key, value);}
		}
		
		@Override
		public SystemObject remove(Object key) throws PersistenceException, AccessViolationException {
			synchronized(mutex) {return m.remove(key);}
		}
		
		@Override
		public void putAll(SystemObjectMap map) throws PersistenceException, AccessViolationException {
			synchronized(mutex) {m.putAll(map);}
		}
		
		@Override
		public void clear() throws PersistenceException, AccessViolationException {
			synchronized(mutex) {m.clear();}
		}
	
		private transient Set keySet = null;
		private transient SystemObjectCollection values = null;
	
		/**
		 * Created once under the lock and cached. The JDK synchronized set it uses locks on its
		 * own wrapper, not on this map's mutex.
		 */
		@Override
		public Set keySet() {
			synchronized(mutex) {
				if (keySet==null)
					keySet = Collections.synchronizedSet(m.keySet());
				return keySet;
			}
		}
	
		/**
		 * The values view is built with this map's mutex, so value operations and map operations
		 * lock the same object.
		 */
		@Override
		public SystemObjectCollection values()	{
			synchronized(mutex) {
				if (values==null)
					values = new SynchronizedCollection(m.values(), mutex);
				return values;
			}
		}
	
		@Override
		public boolean equals(Object o) { synchronized(mutex) {return m.equals(o);} }
		@Override
		public int hashCode() {	synchronized(mutex) {return m.hashCode();} }
		@Override
		public String toString() {	synchronized(mutex) {return m.toString();} }
		@Override
		public void setMemento(Memento state) { synchronized(mutex) {m.setMemento(state);} }
		@Override
		public Memento getMemento() { synchronized(mutex) {return m.getMemento();} }
	}
	
	/**
	 *  @serial include
	 */
	static class SynchronizedSortedMap extends SynchronizedMap implements SystemObjectSortedMap
	{
		/**
		 * Sorted-map view of the backing map, kept so the sorted operations can be forwarded
		 * without casting.
		 */
		private SystemObjectSortedMap sm;
	
		SynchronizedSortedMap(SystemObjectSortedMap m)
		{
			super(m);
			sm = m;
		}
		SynchronizedSortedMap(SystemObjectSortedMap m, Object mutex)
		{
			super(m, mutex);
			sm = m;
		}
	
		@Override
		public SystemObjectComparator comparator() { synchronized(mutex) {return sm.comparator();} }
	
		/**
		 * Sub, head and tail maps are wrapped with the same mutex, so all views of one map
		 * serialize on a single lock.
		 */
		@Override
		public SystemObjectSortedMap subMap(Object fromKey, Object toKey) {
			synchronized(mutex) {
				return new SynchronizedSortedMap(sm.subMap(fromKey, toKey), mutex);
			}
		}
		
		@Override
		public SystemObjectSortedMap headMap(Object toKey) {
			synchronized(mutex) {return new SynchronizedSortedMap(sm.headMap(toKey), mutex);}
		}
		
		@Override
		public SystemObjectSortedMap tailMap(Object fromKey) {
			synchronized(mutex) {return new SynchronizedSortedMap(sm.tailMap(fromKey),mutex);}
		}
		
		@Override
		public Object firstKey() { synchronized(mutex) {return sm.firstKey();} }
		@Override
		public Object lastKey() { synchronized(mutex) {return sm.lastKey();} }
	}

	// Miscellaneous
	private static final int BINARYSEARCH_THRESHOLD = 5000;
	/**
	 * Size cut-offs for the list algorithms above. A list that does not implement RandomAccess is
	 * still handled with positional get/set while it is below the threshold for that algorithm,
	 * and with iterators at or above it (above it for copy, replaceAll and the sublist searches).
	 */
	private static final int REVERSE_THRESHOLD = 18;
	private static final int SHUFFLE_THRESHOLD = 5;
	private static final int FILL_THRESHOLD = 25;
	private static final int ROTATE_THRESHOLD = 100;
	private static final int COPY_THRESHOLD = 10;
	private static final int REPLACEALL_THRESHOLD = 11;
	private static final int INDEXOFSUBLIST_THRESHOLD = 35;

	/**
	 * Shared instance returned by reverseOrder; it keeps no state, so one object serves all
	 * callers.
	 */
	private static final SystemObjectComparator REVERSE_ORDER = new ReverseComparator();

	
}
