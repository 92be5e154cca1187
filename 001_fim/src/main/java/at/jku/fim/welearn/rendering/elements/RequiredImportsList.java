package at.jku.fim.welearn.rendering.elements;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * An object of this class contains a list of {@link RequiredImport} objects
 * but no duplicates. It wraps a List and offers list-like methods typed to
 * <code>RequiredImport</code>.
 */
public class RequiredImportsList
{
    /* attributes */
    private List importList;
    
    
    /* constructors */
    /**
     * Creates a new empty list.
     */
    public RequiredImportsList ()
    {
        super();
        // A LinkedList keeps insertion order. It also makes get, set and remove by index walk the
        // list, so each costs time proportional to the index.
        importList = new LinkedList();
    }

    
    /* methods */
    /**
     * Appends the specified element to this list if the list does not already
     * contain it.
     * @param  ri - The element to be appended to this List.
     * @return <tt>true</tt> if the element is contained in the list afterwards.
     */
    public boolean add (RequiredImport ri)
    {
        // The duplicate test uses RequiredImport.equals and scans the whole list, so each add
        // costs time proportional to the list's size.
        if (importList.contains(ri))
        {
            // This returns true for an import that is already present, the same as for a new one,
            // so the result cannot tell the two cases apart.
            return true;
        }
        // Null is accepted. It is stored once, and a later null is skipped as a duplicate.
        return importList.add(ri);
    }
    
    
    /**
     * This method removes all of the elements from this list.<br/>
     * This list will be empty after this call returns.
     */
    public void clear ()
    {
        importList.clear();
    }
    
    
    /**
     * Returns <tt>true</tt> if this list contains the specified element.
     * @param ri The element to test for presence in this List.
     * @return  <tt>true</tt> if the specified element is present;
     *          <tt>false</tt> otherwise.
     */
    public boolean contains (RequiredImport ri)
    {
        return importList.contains(ri);
    }
    
    
    /**
     * Compares the specified object with this list for equality.<br/>
     * Returns <tt>true</tt> if the specified object is also a
     * <tt>RequiredImportsList</tt>, both lists
     * have the same size, and all corresponding pairs of elements in the two
     * lists are equal.
     * In other words, two lists are defined to be equal if they contain the
     * same elements in the same order.
     * @param  o  the object to be compared for equality with this list.
     * @return <tt>true</tt> if the specified Object is equal to this list.
     */
    public boolean equals (Object o)
    {
        if (this == o)
        {
            return true;
        }
        if ((o == null) || (!(o instanceof RequiredImportsList)))
        {
            return false;
        }
        
        // The comparison depends on order. The same imports added in a different order give
        // unequal lists.
        return this.importList.equals(((RequiredImportsList) o).importList);
    }
    
    
    /**
     * Returns the element at the specified position in this list.
     * @param i index of element to return.
     * @return the element at the specified position in this list.
     * @throws  IndexOutOfBoundsException if index is out of range
     *      (index < 0 || index >= size()).
     */
    public RequiredImport get (int i)
    {
        // The list is linked, so this walks up to i elements on every call.
        return (RequiredImport) importList.get(i);
    }
    
    
    /**
     * Returns the hash code value for this list.
     * The hash code of a list is defined to be the result of the following
     * calculation:
     * <pre>
     *  hashCode = 1;
     *  Iterator i = list.iterator();
     *  while (i.hasNext()) {
     *      RequiredImport obj = i.next();
     *      hashCode = 31 * hashCode + (obj == null ? 0 : obj.hashCode());
     *  }
     * </pre>
     * This ensures that <tt>list1.equals(list2)</tt> implies that
     * <tt>list1.hashCode()==list2.hashCode()</tt> for any two lists,
     * list1 and list2, as required by the general contract of
     * Object.hashCode.
     * @return the hash code value for this list.
     */
    public int hashCode ()
    {
        // This delegates to the inner list, so it agrees with equals.
        return importList.hashCode();
    }
    
    
    /**
     * Returns the index in this list of the first occurrence of the specified
     * element, or -1 if this list does not contain this element.
     * @param ri element to search for.
     * @return the index in this list of the first occurrence of the specified
     *          element, or -1 if this list does not contain this element.
     */
    public int indexOf (RequiredImport ri)
    {
        return importList.indexOf(ri);
    }
    
    
    /**
     * Returns <tt>true</tt> if this list contains no elements.
     * @return <tt>true</tt> if this list contains no elements.
     */
    public boolean isEmpty ()
    {
        return importList.isEmpty();
    }
    
    
    /**
     * Returns an iterator over the elements in this list in proper sequence.
     * @return an iterator over the elements in this list in proper sequence.
     */
    public Iterator iterator ()
    {
        // This is the inner list's own iterator. Its remove changes this list directly.
        return importList.iterator();
    }
    
    
    /**
     * Returns the index in this list of the last occurrence of the specified
     * element, or -1 if this list does not contain this element.<br/>
     * More formally, returns the highest index <tt>i</tt> such that
     * <tt>(o==null ? get(i)==null : o.equals(get(i)))</tt>, or -1 if there is no such index.
     * @param ri element to search for.
     * @return  the index in this list of the last occurrence of the specified element, or -1 if this list does not contain this element.
     */
    public int lastIndexOf (RequiredImport ri)
    {
        return importList.lastIndexOf(ri);
    }
    
    
    /**
     * Returns a list iterator of the elements in this list (in proper sequence).
     * @return  a list iterator of the elements in this list (in proper sequence).
     */
    public ListIterator listIterator ()
    {
        // This iterator's add and set write straight into the inner list and skip the duplicate
        // check in add.
        return importList.listIterator();
    }
    
    
    /**
     * Returns a list iterator of the elements in this list (in proper sequence),
     * starting at the specified position in this list.
     * The specified index indicates the first element that would be returned by an
     * initial call to the <code>next</code> method. An initial call to the
     * <code>previous</code> method would return the element with the specified
     * index minus one.
     * @param i index of first element to be returned from the list iterator
     *              (by a call to the next method).
     * @return  a list iterator of the elements in this list (in proper sequence),
     *          starting at the specified position in this list.
     * @throws  IndexOutOfBoundsException if the index is out of range (index < 0 ||
     *              index > size()).
     */
    public ListIterator listIterator (int i)
    {
        // The same as the no-argument listIterator, but starting at index i. Valid indexes run
        // from 0 to size.
        return importList.listIterator(i);
    }
    
    
    /**
     * Removes the element at the specified position in this list.
     * Shifts any subsequent elements to the left (subtracts one from their indices).
     * Returns the element that was removed from the list.
     * @param i the index of the element to removed.
     * @return  the element previously at the specified position.
     * @throws  IndexOutOfBoundsException if index out of range (index < 0 || index >= size()).
     */
    public RequiredImport remove (int i)
    {
        // Later elements shift down by one. For example, after remove(0) on three imports, the old
        // index 2 becomes index 1.
        return (RequiredImport) importList.remove(i);
    }
    
    
    /**
     * Removes a single instance of the specified element from this
     * collection, if it is present.  More formally,
     * removes an element <tt>e</tt> such that
     * <tt>(o==null ? e==null : o.equals(e))</tt>, if the
     * collection contains one or more such elements.  Returns
     * <tt>true</tt> if the collection contained the specified
     * element (or equivalently, if the collection changed as a
     * result of the call).
     * @param ri element to be removed from this collection, if present.
     * @return <tt>true</tt> if this collection changed as a result of the call.
     */
    public boolean remove (RequiredImport ri)
    {
        // The element is found through RequiredImport.equals. At most one element can match,
        // because add skips duplicates.
        return importList.remove(ri);
    }
    
    
    /**
     * Replaces the element at the specified position in this list with the
     * specified element.
     * @param i index of element to replace.
     * @param ri element to be stored at the specified position.
     * @return  the element previously at the specified position.
     * @throws  IndexOutOfBoundsException if index out of range (index < 0 || index >= size()).
     */
    public RequiredImport set (int i, RequiredImport ri)
    {
        // The duplicate check in add is not applied here, so an import equal to another element
        // can be stored.
        return (RequiredImport) importList.set(i, ri);
    }
    
    
    /**
     * Returns the number of elements in this list.
     * @return the number of elements in this list.
     */
    public int size ()
    {
        return importList.size();
    }
    
    
    /**
     * Returns a view of the portion of this list between the specified
     * <tt>fromIndex</tt>, inclusive, and <tt>toIndex</tt>, exclusive.  (If
     * <tt>fromIndex</tt> and <tt>toIndex</tt> are equal, the returned list is
     * empty.)  The returned list is backed by this list, so non-structural
     * changes in the returned list are reflected in this list, and vice-versa.
     * The returned list supports all of the optional list operations supported
     * by this list.<p>
     * <p/>
     * This method eliminates the need for explicit range operations (of
     * the sort that commonly exist for arrays).
     * Any operation that expects a list can be used as a range operation by
     * passing a subList view instead of a whole list.  For example, the
     * following idiom removes a range of elements from a list:
     * <pre>
     *      list.subList(from, to).clear();
     * </pre>
     * Similar idioms may be constructed for <tt>indexOf</tt> and
     * <tt>lastIndexOf</tt>, and all of the algorithms in the
     * <tt>Collections</tt> class can be applied to a subList.<p>
     * <p/>
     * The semantics of the list returned by this method become undefined if
     * the backing list (i.e., this list) is <i>structurally modified</i> in
     * any way other than via the returned list.  (Structural modifications are
     * those that change the size of the list, or otherwise perturb it in such
     * a fashion that iterations in progress may yield incorrect results.)
     * @param i low endpoint (inclusive) of the subList.
     * @param j high endpoint (exclusive) of the subList.
     * @return a view of the specified range within this list.
     * @throws  IndexOutOfBoundsException for an illegal endpoint index value
     *  (fromIndex < 0 || toIndex > size || fromIndex > toIndex).
     */
    public List subList (int i, int j)
    {
        // The returned view writes through to this list and bypasses the duplicate check. Changing
        // this list by other means makes the view's behaviour undefined.
        return importList.subList(i, j);
    }
    
    
    /**
     * Returns an array containing all of the elements in this list in the
     * correct order.  Obeys the general contract of the
     * <tt>Collection.toArray</tt> method.
     * @return an array containing all of the elements in this list in the
     *         correct order.
     */
    public RequiredImport[] toArray ()
    {
        // Passing a zero-length typed array makes the result a RequiredImport[] of exactly the
        // list's size. An empty list gives an empty array.
        return (RequiredImport[]) importList.toArray(new RequiredImport[0]);
    }
    
    
    /**
     * Returns a string representation of this collection.
     * The string representation consists of a list of the collection's elements in the
     * order they are returned by its iterator, enclosed in square brackets
     * ("[]"). Adjacent elements are separated by the characters ", " (comma and space).
     * Elements are converted to strings as by
     * <code>String.valueOf(Object)</code>.
     * @return a string representation of this collection.
     */
    public String toString ()
    {
        // Each element is written through its own toString, which for RequiredImport lists type,
        // source and script.
        return importList.toString();
    }
}
