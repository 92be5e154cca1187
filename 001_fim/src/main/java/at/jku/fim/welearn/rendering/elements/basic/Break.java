/*
 * Leaf element with no state of its own; accept passes it to the renderer's overload for this
 * type.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class Break extends AbstractOutputElement {

	@Override
	public void accept(Renderer renderer, PrintWriter writer) {
		renderer.render(this, writer);
	}
}
