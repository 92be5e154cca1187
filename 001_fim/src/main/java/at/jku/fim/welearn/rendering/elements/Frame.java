package at.jku.fim.welearn.rendering.elements;

import java.io.PrintWriter;

/**
 * One frame of a FrameSet. Frames are resizable and scrollable unless told otherwise; the size
 * is a rows or cols entry of the enclosing frameset ("73", "*", "20%").
 */
public class Frame implements Renderable {

	private String name;
	private String source;
	private String size;
	private boolean resizable = true;
	private boolean scrollable = true;

	public Frame() {
		super();
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the Frame overload of render.
		renderer.render(this, writer);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
}
