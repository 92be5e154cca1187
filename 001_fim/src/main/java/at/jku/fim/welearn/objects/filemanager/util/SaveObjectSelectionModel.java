/*
 * A table selection rule that makes no item selectable; the current user is stored, but
 * isSelectable never consults it.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.widgets.ui.Table;

import org.apache.log4j.Logger;

public class SaveObjectSelectionModel implements Table.SelectionModel {
	
	private static final Logger LOGGER = Logger.getLogger( SaveObjectSelectionModel.class );

    // the current user
    private Person currentUser;

    /**
     * @param currentUser the current user
     */
    public SaveObjectSelectionModel(Person currentUser) {
        this.currentUser = currentUser;
    }

    /* (non-Javadoc)
     * @see at.jku.fim.welearn.widgets.ui.Table.SelectionModel#isSelectable(java.lang.Object)
     */
    public boolean isSelectable(final Object itemId) {
        // Returns false for every item id, including null.
        return false;
    }
}
