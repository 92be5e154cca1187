/*
 * Turns a whole window into its output; the render kit picks an implementation by window class.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.widgets.ui.Window;

public interface OutputGenerator {
	SystemObjectOutput generateOutput(Window window);
}
