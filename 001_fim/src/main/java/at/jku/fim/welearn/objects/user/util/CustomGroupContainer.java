/*
 * Keeps a caller-supplied set of groups rather than the groups folder, and each add or remove
 * re-sorts the list and notifies listeners.
 */
package at.jku.fim.welearn.objects.user.util;

import at.jku.fim.welearn.objects.user.Group;

import java.util.Collection;
import java.util.Collections;

public class CustomGroupContainer extends GroupContainer {

    public CustomGroupContainer() {
        refresh();
    }

    public CustomGroupContainer(Collection groups) {
        if (groups != null) {
            contents.addAll(groups);
        }
        refresh();
    }

    /**
     * Replaces GroupContainer's folder reload, so even the base constructor's refresh call only
     * sorts and notifies, without clearing contents.
     */
    protected void refresh() {
        doSort();
        fireContentsChange();
    }

    public void addGroup(Group group) {
        if (group != null) {
            contents.add(group);
            refresh();
        }
    }

    public void removeGroup(Group group) {
        if (group != null) {
            contents.remove(group);
            refresh();
        }
    }

    public Collection getGroups() {
        return Collections.unmodifiableCollection(contents);
    }
}
