/*
 * Folder type that is marked browsable and whose children can be reordered. Its properties page
 * lists, in a multi-select list, the children the current user can see. The up and down buttons
 * shift the selected block within the list's container, using getSortedList to fix the order of
 * the selection. Only when the dialog is applied does saveNewOrder write the list order back, by
 * removing and re-adding each child on the mutable folder. setPosOfObject rewrites the order the
 * same way for one child found by name. export writes the children to a zip stream when the person
 * may read the folder.
 */
package at.jku.fim.welearn.objects;

import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.constraints.Anchor;
import at.jku.fim.welearn.widgets.data.util.IndexedContainer;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.GridLayout;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.rendering.RenderKit;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <strong>Description</strong><br/>
 * Standard folder type
 */
public class Folder extends SystemObject implements ReorderableChildren {
    /** Serial version UID */
    static final long serialVersionUID = 512666000896977387L;
    /** Logger  */
    private static final Logger logger = Logger.getLogger(Folder.class);

    /**
     * Constructor for the Folder object
     */
    public Folder() {
    }
    
    
    /**
     * Keeps the inherited capabilities and adds browsability.
     */
    public void doCommand(Capabilities capabilities){
        super.doCommand(capabilities);
        capabilities.setBrowsable(true);
    }
    
    
    /**
     * Adds a "Folder Properties" page. With children, the list holds only those visible to the
     * current user, keyed by oid string and captioned with the name. Its order changes in the
     * dialog only, until apply triggers saveNewOrder. Without children, the page shows just an
     * informational label.
     */
    public void addObjectProperties(PropertiesDialog properties) throws PersistenceException, AccessViolationException{
        super.addObjectProperties(properties);
        SystemObjectCollection children = getChildren();
        if (children != null && children.size() > 0) {
        
            GridLayout gridLayout = new GridLayout(2, 2);
            Panel pnlLayout = new Panel(gridLayout);
            final Select childList = new Select("Folder items");
            childList.setMultiSelect(true);
            
            RightsManager rm = RightsManager.instance();
            Person user = (Person) CommandManager.application().getUser();
            SystemObjectIterator iterator = children.iterator();
            while (iterator.hasNext()) {
                SystemObject child = iterator.next();
                // Hidden children never enter the list; saveNewOrder later places them after the
                // listed ones.
                if (rm.checkVisible(user, child)) {
                    childList.addItem(child.getOid().toString());
                    childList.setItemCaption(child.getOid().toString(), child.getName());
                }
            }
            
            gridLayout.addComponent(childList, 0, 0, 0, 1);
                
            
            Button up = new Button("", new Button.ClickListener() {
                public void buttonClick(Button.ClickEvent event) {
                    moveUp(childList);
                }
            });
            
            up.setIcon(new ExternalResource(RenderKit.getResourcePath() + "widgets/dialog/up.gif"));
            up.setStyle("link");
            up.dependsOn(childList);
            
            gridLayout.addComponent(up, 1, 0, Anchor.SOUTH);
            
            
            Button down = new Button("", new Button.ClickListener() {
                public void buttonClick(Button.ClickEvent event) {
                    moveDown(childList);
                }
            });
            down.setIcon(new ExternalResource(RenderKit.getResourcePath() + "widgets/dialog/down.gif"));
            down.setStyle("link");
            down.dependsOn(childList);
            
            gridLayout.addComponent(down, 1, 1, Anchor.NORTH);
            
            // This counts all children, including hidden ones, so the buttons stay enabled with
            // two children even if only one is listed.
            if (children.size() < 2) {
                up.setEnabled(false);
                down.setEnabled(false);
            }
            
            
            properties.addProperties("Folder Properties", pnlLayout);
            // Registered so the reordering reaches the folder only when the dialog's properties
            // are applied.
            properties.addListener(new PropertiesDialog.ApplyPropertiesListener() {
                public void applyProperties(PropertiesDialog.ApplyPropertiesEvent event) {
                    saveNewOrder(childList);
                }
            });
            
        } else {
            Panel infoPanel = new Panel();
            infoPanel.addComponent(new Label("This folder does not contain any items"));
            properties.addProperties("Folder Properties", infoPanel);
        }
        
    }
    
    
    /**
     * Returns the selected item ids ordered by their container index, or null when nothing is
     * selected. Each id is inserted before the first already-sorted id whose index is not smaller
     * than its own. For example, with container [a,b,c,d] and the selection iterated as d then b,
     * the list becomes [d], then b (index 1) meets d (index 3) at p=0, giving [b,d].
     */
    protected final Object[] getSortedList(Select list) {
        Set selectedObjects = (Set) list.getValue();
            
        if (selectedObjects == null || selectedObjects.isEmpty() == true) {
            return null;
        }
        
        IndexedContainer container = (IndexedContainer) list.getContainerDataSource();
        Vector sortedList = new Vector();
        for (Iterator it = selectedObjects.iterator(); it.hasNext(); ) {
            Object selectedObject = it.next();
            
            Object lastObjectInList = null;
            
            if (sortedList.size() > 0) {            
                lastObjectInList = sortedList.elementAt(0);
            }
            
            int p = 0;
            
            
            // Walks forward until reaching an entry at or after the new item's index, or the end,
            // so p is the insertion point.
            while (lastObjectInList != null) {
            
                if (container.indexOfId(lastObjectInList) >= container.indexOfId(selectedObject)) {                
                    lastObjectInList = null;
                } else {
                    p++;
                    if (p < sortedList.size()) {                    
                        lastObjectInList = sortedList.elementAt(p);                        
                    } else {
                        lastObjectInList = null;
                    }
                }
            }
            
            sortedList.add(p, selectedObject);
            
        }
        return sortedList.toArray();
    }
    
    
    /**
     * Moves the whole selection up one slot, unless its topmost item is already first, in which
     * case nothing moves. Items are handled top to bottom, so each one takes the slot just freed
     * above it. For example, [a,b,c,d] with b and c selected becomes [b,a,c,d], then [b,c,a,d].
     */
    protected final void moveUp(Select list) {
        Object[] sortedList = getSortedList(list);
        
        if (sortedList == null) {
            return;
        }
        if (sortedList.length == 0) {
            return;
        }
        
        
        IndexedContainer container = (IndexedContainer) list.getContainerDataSource();
        
        
        if (container.isFirstId(sortedList[0]) == false) {
            for (int i = 0; i < sortedList.length; i++) {
                int pos = container.indexOfId(sortedList[i]);
                container.removeItem(sortedList[i]);                
                container.addItemAt(pos - 1, sortedList[i]);
                // Re-selects the item after its removal and re-insertion, so the block stays
                // selected for the next click.
                list.select(sortedList[i]);
            }
        }
    }
    
    
    /**
     * Mirror of moveUp: nothing moves if the bottommost selected item is last. Items are handled
     * bottom to top so that they don't overtake each other. For example, [a,b,c,d] with b and c
     * selected: c goes from 2 to 3, giving [a,b,d,c], then b goes from 1 to 2, giving [a,d,b,c].
     */
    protected final void moveDown(Select list) {    
        Object[] sortedList = getSortedList(list);
        
        if (sortedList == null) {
            return;
        }
        if (sortedList.length == 0) {
            return;
        }
                
        
        IndexedContainer container = (IndexedContainer) list.getContainerDataSource();
        
        if (container.isLastId(sortedList[sortedList.length - 1]) == false) {        
            for (int i = sortedList.length - 1; i >= 0; i--) {
                int pos = container.indexOfId(sortedList[i]);
                container.removeItem(sortedList[i]);                
                container.addItemAt(pos + 1, sortedList[i]);
                list.select(sortedList[i]);
            }
        }
    }
    
    
    /**
     * Persists the list order as the folder's child order. Errors are only logged, so a failed
     * save leaves the dialog without any signal.
     */
    protected final void saveNewOrder(Select list) {
        List newItemOrderList = new ArrayList(list.getItemIds());
        
        if (newItemOrderList.isEmpty() == false) {
            PersistenceManager pm = PersistenceManager.instance();
        
            SystemObjectCollection children = getChildren();

            // newOrder is sized for whichever is larger and pre-filled with nulls, so set() can
            // address any slot. For example, with 5 children and 3 listed, the listed ones take
            // slots 0 to 2 by list index. The hidden ones fill from slot 4 downward, so they end
            // up in reverse of their iteration order.
            int biggerSize = Math.max(children.size(), newItemOrderList.size());

            int nullPosition = biggerSize - 1;

            List newOrder = new ArrayList(biggerSize);

            for (int i = 0; i < biggerSize; i++) {
                newOrder.add(null);
            }
        
            try {
                SystemObjectIterator iterator = children.iterator();
                while (iterator.hasNext()) {
                    SystemObject child = iterator.next();

                    // Children are matched to list entries by the oid string used as the item id
                    // in addObjectProperties.
                    int index = newItemOrderList.indexOf(child.getOid().toString());
                    if (index >= 0) {
                        newOrder.set(index, child);
                    } else {
                        // children missing from the list are placed at the end
                        newOrder.set(nullPosition--, child);                   
                    }
                }


                // Every non-null entry is removed from the mutable folder and added back in
                // newOrder sequence. Slots left null, where no child landed, are skipped.
                SystemObject mutableFolder = mutableInstance();
                for (int i = 0; i < newOrder.size(); i++) {
                    SystemObject obj = (SystemObject) newOrder.get(i);
                    if (obj != null) {
                        SystemObject mutableChild = obj.mutableInstance();
                        mutableFolder.removeChild(mutableChild);
                        mutableFolder.addChild(mutableChild);
                    }
                }
                // Reloads this instance after the children were rewritten through the mutable
                // copy.
                pm.refresh(this);
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }
    
    
    
    /**
     * Moves the first child whose name equals aName to aPosition and rewrites the order like
     * saveNewOrder. An unknown name returns silently. Any error is logged and rethrown as a
     * RuntimeException.
     */
    public void setPosOfObject(String aName, int aPosition){
        SystemObjectCollection children = this.getChildren();
        List objects = new ArrayList();
        try {
            SystemObjectIterator i = children.iterator();
            while (i.hasNext()) {
                objects.add(i.next());
            }
            SystemObject objToMove = null;
            Iterator iter = objects.iterator();
            while(iter.hasNext() && objToMove == null){
                SystemObject candidate = (SystemObject) iter.next();
                if(candidate.getName().equals(aName)){
                    objToMove = candidate;
                }
            }
            
            if(objToMove == null){
                return;
            }
            
            objects.remove(objToMove);
            // The range is checked after the child's removal. A negative or too-large position
            // appends the child, so with 4 children a position of 3 or more puts it last.
            if(aPosition >= 0 && aPosition < objects.size()){
                objects.add(aPosition,objToMove);
            }else{
                objects.add(objects.size(), objToMove);
            }
            
            
            SystemObject mutableFolder = mutableInstance();
            for (int j = 0; j < objects.size(); j++) {
                SystemObject obj = (SystemObject) objects.get(j);
                if (obj != null) {
                    SystemObject mutableChild = obj.mutableInstance();
                    mutableFolder.removeChild(mutableChild);
                    mutableFolder.addChild(mutableChild);
                }
            }
            
        }catch(Exception e){
            logger.error(e);
            throw new RuntimeException("Could not move object " + aName, e);
        }
    }
    
    
    
    /**
     * Does nothing, with no error, if the person lacks read rights. Otherwise it refreshes this
     * folder first, so the children exported under path are current.
     */
    public void export(ZipOutputStream output, Person exportingPerson, String path)throws PersistenceException, AccessViolationException, ExportException {
        RightsManager rm = RightsManager.instance();
        if(rm.checkRead(exportingPerson, this) == true){
            PersistenceManager pm = PersistenceManager.instance();
            pm.refresh(this);
            SystemObjectHelper.exportChildren(this, exportingPerson, output, path);
        }
    }
}
