/*
 * Typed iteration over a list's entries, returning DlgSelectiveListEntry without casts.
 */
package at.jku.fim.welearn.system.object.dialog;

public interface DlgSelectiveListEntryIterator
{
    public boolean hasNext();
    public DlgSelectiveListEntry next();
    public void remove();
}
