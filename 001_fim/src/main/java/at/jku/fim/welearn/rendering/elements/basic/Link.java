package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Hyperlink to a reference with an optional target, onClick script, CSS class and one content
 * element.
 */
public class Link extends AbstractOutputElement {

	private String reference;

	private Target target;

	private OutputElement element;

	private JavaScript onClick;
	
	private String cssClass;

	public Link() {
		super();
	}

	public Link(String reference) {
		setReference(reference);
	}

	public Link(Text text, String reference) {
		this(reference);
		setElement(text);
	}

	/**
	 * @param text
	 * @param reference
	 * @param target
	 */
	public Link(Text text, String reference, Target target) {
		// Sets the field directly, with the same effect as calling setTarget.
		this(reference);
		setElement(text);
		this.target = target;
	}

	/**
	 * @param image
	 * @param reference
	 */
	public Link(Image image, String reference) {
		this(reference);
		setElement(image);
	}

	/**
	 * @return the reference
	 */
	public String getReference() {
		return reference;
	}

	/**
	 * @param reference
	 *            the reference to set
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}

	/**
	 * @return the target
	 */
	public Target getTarget() {
		return target;
	}

	/**
	 * @param target
	 *            the target to set
	 */
	public void setTarget(Target target) {
		this.target = target;
	}

	/**
	 * @return Returns the element.
	 */
	public OutputElement getElement() {
		// Holds the last element set. The setter overloads only accept HtmlText, Text or Image.
		return element;
	}

	/**
	 * @param element
	 *            The element to set.
	 */
	public void setElement(HtmlText element) {
		this.element = element;
	}

	/**
	 * @param element
	 *            The element to set.
	 */
	public void setElement(Text element) {
		this.element = element;
	}

	/**
	 * @param element
	 *            The element to set.
	 */
	public void setElement(Image element) {
		this.element = element;
	}

	@Override
	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the Link overload of render.
		renderer.render(this, writer);
	}

	public JavaScript getOnClick() {
		return onClick;
	}

	public void setOnClick(JavaScript onClick) {
		this.onClick = onClick;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}
}
