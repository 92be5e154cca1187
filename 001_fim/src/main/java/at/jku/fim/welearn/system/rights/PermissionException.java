/*
 * Checked exception thrown when an ace conflicts or an acl is inherited.
 */
package at.jku.fim.welearn.system.rights;

public class PermissionException extends Exception
{
	public PermissionException()
	{
		super();
	}
	
	public PermissionException(String msg)
	{
		super(msg);
	}
}
