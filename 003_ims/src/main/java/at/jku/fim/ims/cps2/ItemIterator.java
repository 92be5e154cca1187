package at.jku.fim.ims.cps2;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * Iterates over a list of items and all their subitems recursively. The
 * items are returned top-down, in the order of the XML tree: each item
 * comes before its subitems, which come before the next sibling.
 */
class ItemIterator implements Iterator
{
  /**
   * The iterators of the item lists being walked, the innermost on top
   */
  private Stack iterators = new Stack();

  public ItemIterator(List items)
  {
    iterators.push(items.iterator());
  } //constructor

  public boolean hasNext()
  {
    // drop the iterators that are used up
    while (!iterators.isEmpty() && !((Iterator)iterators.peek()).hasNext())
    {
      iterators.pop();
    } //while
    return !iterators.isEmpty();
  } //hasNext

  public Object next()
  {
    if (!hasNext())
    {
      throw new NoSuchElementException();
    } //if
    Item result = (Item)((Iterator)iterators.peek()).next();
    // the subitems follow their parent
    iterators.push(result.itemIterator());
    return result;
  } //next

  public void remove()
  {
    throw new UnsupportedOperationException();
  } //remove
} //ItemIterator
