package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Selection list of Options. A size of -1 leaves the size to the browser (a drop-down list);
 * a readonly list is rendered disabled.
 */
public class Select extends AbstractOutputElement {

	private List options = new ArrayList();

	private String name;
	private String id;
	private String cssClass;
	private String onChange;
	private int size = -1;
	private boolean multiple;
	private boolean readonly;

	public Select() {
		super();
	}

	public Select(String name) {
		this.name = name;
	}

	public Select(String name, int size, boolean multiple) {
		this(name);
		this.size = size;
		this.multiple = multiple;
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the Select overload of render.
		renderer.render(this, writer);
	}

	/**
	 * Options keep the order of these calls; null is ignored.
	 */
	public void addOption(Option option) {
		if (option != null) {
			options.add(option);
		}
	}

	public OptionIterator iterator() {
		final Iterator it = options.iterator();
		return new OptionIterator() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Option next() {
				return (Option) it.next();
			}

			public void remove() {
				it.remove();
			}
		};
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public String getOnChange() {
		return onChange;
	}

	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
}
