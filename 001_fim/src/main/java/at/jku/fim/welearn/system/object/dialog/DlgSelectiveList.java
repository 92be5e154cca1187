/*
 * Model of a selection list: name, label, visible row count, whether several entries may be
 * chosen, and an ordered list of entries. DialogHandler reads size and multiple for the rendered
 * Select and turns each entry, in insertion order, into an Option. findDialogElement searches the
 * list itself and then its entries.
 */
package at.jku.fim.welearn.system.object.dialog;

import java.util.ArrayList;
import java.util.List;

public class DlgSelectiveList extends DialogElement
{
    /**
     * Defaults are one visible row and single selection.
     */
    private int     size     = 1;
    private boolean multiple = false;
    private List    entries  = new ArrayList();

    //--DlgSelectiveList-----------------------------------------------------------------------

    public DlgSelectiveList()
    {
    }
    
    public DlgSelectiveList(String name, String label)
    {
        setName(name);
        setLabel(label);
    }
    
    public DlgSelectiveList(String name, String label, int size)
    {
        setName(name);
        setLabel(label);
        this.size = size;
    }
    
    public DlgSelectiveList(String name, String label, int size, boolean multiple)
    {
        setName(name);
        setLabel(label);
        this.size = size;
        this.multiple = multiple;
    }

    public boolean isMultiple()
    {
        return multiple;
    }

    public void setMultiple(boolean multiple)
    {
        this.multiple = multiple;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }
    
    public void addEntry(DlgSelectiveListEntry option)
    {
        // Null entries are ignored, so iteration does not yield null from this method.
        if(option==null) return;
        if(entries==null) entries = new ArrayList();
        entries.add(option);
    }
    
    public DlgSelectiveListEntryIterator iterator()
    {
        // Wraps the list iterator in the inner Iterator, which casts each element back to
        // DlgSelectiveListEntry; removing through it removes from entries.
        return entries==null ? null : new Iterator(entries.iterator());
    }

    /**
     * Returns this list when the name matches its own name, otherwise the first non-null result of
     * asking each entry in order. A null name yields null.
     */
    public DialogElement findDialogElement(String name)
    {
        if(name==null) return null;
        if(name.equals(getName())) return this;

        DlgSelectiveListEntryIterator it = iterator();
        while(it.hasNext())
        {
            DialogElement di = it.next().findDialogElement(name);
            if(di!=null) return di;
        }
        return null;
    }

    public void accept(DialogVisiter visiter)
    {
        visiter.visit(this);
    }
    
    
    /**
     * Because this inner class is named Iterator, it hides java.util.Iterator inside the class,
     * which is why the wrapped field spells out the full name.
     */
    private class Iterator implements DlgSelectiveListEntryIterator
    {
        private java.util.Iterator myIterator;

        private Iterator(java.util.Iterator iterator)
        {
            myIterator = iterator;
        }
        
        public boolean hasNext()
        {
            return myIterator.hasNext();
        }
        
        public DlgSelectiveListEntry next()
        {
            Object obj = myIterator.next();
            return (DlgSelectiveListEntry)obj;
        }
        
        public void remove()
        {
            myIterator.remove();
        }
    }

}
