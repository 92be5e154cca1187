/*
 * The simplest AbstractMenu: it adds no state and only routes accept to the renderer's SimpleMenu
 * overload.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * A simple menu.
 * 
 */
public class SimpleMenu extends AbstractMenu {

	public SimpleMenu() {
		
	}
	
	public SimpleMenu(String title) {
		super(title);
	}

	public void accept(Renderer renderer, PrintWriter output) {
		renderer.render(this, output);
	}
}
