package at.jku.fim.welearn.rendering.elements;

import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Renderable output of a system object, with an optional script.
 *  
 */
public interface SystemObjectOutput extends Renderable {
	public SystemObject getSource();
	public JavaScript getJavaScript();
}
