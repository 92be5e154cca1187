/*
 * Common type for object and external references, whose toString gives the link text.
 */
package at.jku.fim.welearn.system;

public interface InetReference {

	public String toString();
	
}
