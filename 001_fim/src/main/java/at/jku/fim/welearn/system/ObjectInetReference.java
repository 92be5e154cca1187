package at.jku.fim.welearn.system;

import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.util.Iterator;

/**
 * ObjectInetReferenceImpl puts "oid", and "inst" for instances above zero, into the parameter map
 * when it is built, so iterator and getParameter see them too. Adding an existing name replaces
 * its value. An instance of -1 means none was given.
 */
public interface ObjectInetReference extends InetReference {
	/**
	 * Add a parameter to the InetReference that is described by variable name
	 * and variable value. It is not yet checked if it already exists.
	 * 
	 * @param name
	 *            name of parameter.
	 * @param value
	 *            value of parameter.
	 */
	void addParameter(String name, String value);

	/**
	 * Remove the parameter with the given name from the InetReference.
	 * 
	 * @param name
	 *            name of parameter.
	 */
	void removeParameter(String name);

	/**
	 * @return - the object identifier which belongs to this InetReference. This is not
	 *         the oid from the URI (which in this case does not exist).
	 */
	ObjectIdentifier getOid();

	/**
	 * This iterator iterates over the keys of the parameter map. The
	 * object identifier is also accessible using {@link #getOid()}.
	 * 
	 * @return {@link java.util.Iterator} which iterates over the keys of the
	 *         parameter map.
	 */
	Iterator iterator();

	/**
	 * This function finds the parameter in the parameter Map and returns its
	 * value. Parameters are only returned here, if they have been added using
	 * {@link #addParameter(String, String)}.
	 * 
	 * @param name
	 *            parameter to be returned
	 * @return the parameter value, or <code>null</code> if it does not exist.
	 */
	String getParameter(String name);

	/**
	 * This function gets the instance number of this Inet Reference.
	 * 
	 * @return the instance number.
	 */
	int getInstance();}
