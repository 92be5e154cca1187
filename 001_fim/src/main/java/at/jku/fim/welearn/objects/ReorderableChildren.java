package at.jku.fim.welearn.objects;

/**
 * Interface for SystemObjects that have children and where the users can change the
 * order of the children.
 */
public interface ReorderableChildren {
	
	/**
	 * Moves one child to a certain position.
	 * 
	 * @param oid
	 *            the oid of the child to be moved.
	 * @param pos
	 *            the new position in the list.
	 */
	public void setPosOfObject(String oid, int pos);

}
