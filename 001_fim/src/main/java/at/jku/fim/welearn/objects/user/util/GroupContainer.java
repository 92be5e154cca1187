/*
 * Lists the groups in the groups folder as sortable rows with a name column and a member-count
 * column. The constructor loads the folder, then refresh reloads it, copies each child that passes
 * the optional filter into contents, sorts, and notifies listeners. Sorting uses an inner
 * comparator built from the current sort property and order, and property values are built on
 * demand from each Group.
 */
package at.jku.fim.welearn.objects.user.util;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.SortingOrder;
import at.jku.fim.welearn.widgets.data.util.ObjectProperty;
import at.jku.fim.welearn.widgets.data.util.UnmodifiableSortableContainer;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class GroupContainer extends UnmodifiableSortableContainer {

    private static final Logger LOGGER = Logger
        .getLogger(GroupContainer.class);

    /**
     * Groups folder, loaded as a mutable instance in the constructors; it stays null if loading
     * fails, and refresh then yields an empty list.
     */
    private Folder GF;
    
    private static final String PROPERTY_NAME = "Group name";
    private static final String PROPERTY_NUMBER_OF_USERS = "Users";

    private static final List PROPERTIES = new ArrayList();
    static {
        PROPERTIES.add(PROPERTY_NAME);
        PROPERTIES.add(PROPERTY_NUMBER_OF_USERS);
    }
    
    private SystemObjectFilter filter = null;

    public GroupContainer() {
        super();
        try {
            GF = (Folder)PersistenceManager.instance().load(ObjectIdentifier.GROUPS_FOLDER).mutableInstance();
        }
        catch (PersistenceException pe) {
            LOGGER.error(pe);
        }
        // This call runs a subclass override when one exists, so a subclass sees its refresh
        // invoked before its own constructor body.
        refresh();
    }
    
    public GroupContainer(SystemObjectFilter filter) {
        super();
        try {
            GF = (Folder)PersistenceManager.instance().load(ObjectIdentifier.GROUPS_FOLDER).mutableInstance();
        }
        catch (PersistenceException pe) {
            LOGGER.error(pe);
        }
        // The filter field starts null, so this call always refreshes, even for a null filter
        // argument, and performs the initial load.
        setFilter(filter);
    }

    public void setFilter(SystemObjectFilter filter) {
        // Refreshes only when the filter changes, except that while the current filter is null
        // every call refreshes, including setting null again.
        if (this.filter == null || !this.filter.equals(filter)) {
            this.filter = filter;
            refresh();
        }
    }

    protected void refresh() {
        // Contents is cleared first so a failed reload or an empty folder leaves an empty list
        // rather than stale groups.
        contents.clear();
        try {
            // Asks the persistence layer to refresh the folder before its children are read; any
            // failure is only logged and the folder is used as it is.
            PersistenceManager.instance().refresh(GF);
        }
        catch (Exception ex) {
            LOGGER.error(ex);
        }
        SystemObjectCollection children = (GF == null) ? null : GF.getChildren();
        // Listeners are still notified on the early return, so views clear as well.
        if (children == null || children.size() == 0) {
            fireContentsChange();
            return ;
        }
        SystemObjectIterator it = children.iterator();
        SystemObject o = null;
        while (it.hasNext()) {
            try {
                // A child that fails to load is logged and skipped, and the loop continues with
                // the rest.
                o = it.next();
                if (filter == null || filter.accept(o)) {
                    contents.add(o);                
                }
            }
            catch (PersistenceException ex) {
                LOGGER.error(ex);
            }            
        }
        doSort();
        fireContentsChange();
    }

    public boolean canSortByProperty(Object propertyId) {
        return true;
    }

    public void doSort() {
        if (getSortProperty() != null) {
            Collections.sort(contents,
                new GroupComparator(getSortProperty(), getSortOrder()));
        }
    }

    public Item getItem(Object itemId) {
        // Only Group objects currently in contents yield an item; anything else, including a group
        // the filter rejected, gives null.
        if ((itemId instanceof Group) && contents.contains(itemId)) {
            return new ObjectItem(itemId);
        }
        return null;
    }

    public Collection getContainerPropertyIds() {
        return PROPERTIES;
    }

    public Property getContainerProperty(Object itemId, Object propertyId) {
        if (!(itemId instanceof Group)) {
            return null;
        }
        if (propertyId.equals(PROPERTY_NAME)) {
            return new ObjectProperty(((Group) itemId).getName(), String.class,
                true);
        }
        if (propertyId.equals(PROPERTY_NUMBER_OF_USERS)) {
            SystemObjectCollection members = ((Group) itemId).getMembers();
            // The member count is wrapped as an Integer, and a missing member collection counts as
            // zero.
            return new ObjectProperty(new Integer(members == null ? 0 : members.size()), Integer.class, true);
        }
        return null;
    }

    public Class getType(Object propertyId) {
        if (PROPERTY_NUMBER_OF_USERS.equals(propertyId)) {
            return Integer.class;
        }
        else if (PROPERTY_NAME.equals(propertyId)) {
            return String.class;
        }
        else {
            return Object.class;
        }
    }

    public boolean containsId(Object itemId) {
        return contents.contains(itemId);
    }

    private class GroupComparator implements Comparator {

        Object propertyId = null;
        /**
         * Multiplier applied to every result: 1 ascending, -1 descending, and 0 for any other
         * order, which makes all elements compare equal.
         */
        int sign = 0;

        GroupComparator(Object propertyId, SortingOrder sortOrder) {
            super();
            this.propertyId = propertyId;
            if (SortingOrder.ASCENDING.equals(sortOrder)) {
                sign = 1;
            }
            else if (SortingOrder.DESCENDING.equals(sortOrder)) {
                sign = -1;
            }
            else {
                sign = 0;
            }
        }

        public int compare(Object o1, Object o2) {
            try {
                Group group1 = (Group) o1;
                Group group2 = (Group) o2;
                if (group1 == null) {
                    // Null groups sort first in ascending order and last in descending order.
                    return (group2 == null) ? 0 : sign * -1;
                }
                if (group2 == null) {
                    return sign * 1;
                }
                return compare(group1, group2);
            }
            catch (Exception ex) {
                // A ClassCastException or other failure ranks the pair as equal instead of
                // aborting the sort.
                return 0;
            }
        }

        private int compare(Group group1, Group group2) {
            if (PROPERTY_NAME.equals(propertyId)) {
                String name1 = group1.getName();
                String name2 = group2.getName();
                if (name1 == null) {
                    return (name2 == null) ? 0 : sign * -1;
                }
                if (name2 == null) {
                    return sign * 1;
                }
                return sign *  Util.NAME_COLLATOR.compare(name1, name2);
            }
            else if (PROPERTY_NUMBER_OF_USERS.equals(propertyId)) {
                // Example: ascending with 3 and 5 members gives 1 * (5 - 3) = 2, so the larger
                // group sorts first; descending reverses this.
                SystemObjectCollection members = group1.getMembers();
                int numberOfUsers1 = (members == null ? 0 : members.size());
                SystemObjectCollection members2 = group2.getMembers();
                int numberOfUsers2 = (members2 == null ? 0 : members2.size());
                //Highest first
                return sign * (numberOfUsers2 - numberOfUsers1);
            }
            else {
                return 0;
            }
        }
    }
}
