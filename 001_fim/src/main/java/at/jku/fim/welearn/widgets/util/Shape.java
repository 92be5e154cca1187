/*
 * Declares a contract for a named shape given by integer coordinates.
 */
package at.jku.fim.welearn.widgets.util;

public interface Shape {
	String getName();
	int[] getCoordinates();
}
