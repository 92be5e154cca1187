package at.jku.fim.welearn.system.rights;

import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry in an access control list.<br>
 * An entry holds the list of permissions that are granted (positive entry) or denied (negative entry)
 * to a holder (a user, a group or a special identifier) and is stored in an Acl.
 */
public class Ace implements Serializable
{
	/**
	 * The serial version UID to ensure compatibility to the serialized counterpart.
	 */
	static final long serialVersionUID = 777722064120094892L;
	private boolean positive;
	private ObjectIdentifier holder;
	/**
	 * Each permission is held at most once when added through addPermission. Lookups use
	 * Permission.equals, so a deserialized permission still matches the constant.
	 */
	private List permissions;

	public Ace(ObjectIdentifier holder) {
		this(holder, true);
	}

	public Ace(ObjectIdentifier holder, boolean positive)
	{
		this.holder = holder;
		this.positive = positive;
		permissions = new ArrayList();
	}

	public boolean checkPermission(Permission action)
	{
		return permissions.contains(action);
	}

	public boolean isEmpty()
	{
		return permissions.isEmpty();
	}

	public void removePermission(Permission action)
	{
		permissions.remove(action);
	}

	public void addPermission(Permission action)
	{
		if(!permissions.contains(action))
			permissions.add(action);
	}

	public boolean isPositive()
	{
		return positive;
	}

	public void setPositive(boolean positive)
	{
		this.positive = positive;
	}

	public ObjectIdentifier getHolder()
	{
		return holder;
	}

	/**
	 * Changing the holder or mode of an ace already stored in an Acl bypasses the duplicate check
	 * in Acl.addAce.
	 */
	public void setHolder(ObjectIdentifier holder)
	{
		this.holder = holder;
	}
}
