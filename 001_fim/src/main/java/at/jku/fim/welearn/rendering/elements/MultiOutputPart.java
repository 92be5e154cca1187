package at.jku.fim.welearn.rendering.elements;

import at.jku.fim.welearn.system.InetReference;

/**
 * One part of a MultiOutput, shown in its own frame. The engine turns it into a Frame whose
 * source is the part's reference; parts are resizable and scrollable unless told otherwise.
 */
public class MultiOutputPart {

	private String name;
	private String size;
	private boolean resizable = true;
	private boolean scrollable = true;
	private InetReference inetReference;

	public MultiOutputPart() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public InetReference getInetReference() {
		return inetReference;
	}

	public void setInetReference(InetReference inetReference) {
		this.inetReference = inetReference;
	}
}
