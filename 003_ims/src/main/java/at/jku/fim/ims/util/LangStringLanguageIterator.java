/*
 * Wraps another iterator of LangString entries and yields only those whose language matches the
 * given code. Entries with no language always pass. Both hasNext and next fill a one-entry
 * look-ahead buffer, so repeated hasNext calls skip nothing.
 */
package at.jku.fim.ims.util;

import at.jku.fim.ims.cps2.LangString;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * @see Iterator
 * Filters LangString entries by their language code
 * 
 */
public class LangStringLanguageIterator implements Iterator {

  private Iterator iter;
  private LanguageCode language;
  private LangString nextLS = null;
  
  public LangStringLanguageIterator(Iterator unfilteredIterator, LanguageCode language) {
    this.language = language;
    this.iter = unfilteredIterator;
  }
  /* (non-Javadoc)
   * @see java.util.Iterator#next()
   */
  public Object next() throws NoSuchElementException{
    goNext();
    if (nextLS == null) {
      throw new NoSuchElementException();
    }
    LangString old = nextLS;
    nextLS = null;
    return old;
  }

  /* (non-Javadoc)
   * @see java.util.Iterator#hasNext()
   */
  public boolean hasNext() {
    goNext();
    return nextLS != null;
  }
  
  private void goNext() {
    while ( nextLS == null && iter.hasNext() ) {
      nextLS = (LangString) iter.next();
      // The entry's code is tested against the filter, so an entry de-at passes a filter de, and a
      // null filter passes every entry.
      if (nextLS.getLanguage() != null &&
            ! nextLS.getLanguage().languageMatches(language) ) {
          nextLS = null;
      }
    }
  }

  /* (non-Javadoc)
   * @see java.util.Iterator#remove()
   */
  public void remove() {
    throw new UnsupportedOperationException();
  }

}
