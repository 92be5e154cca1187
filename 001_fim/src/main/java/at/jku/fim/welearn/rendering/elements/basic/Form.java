/*
 * Collects input elements for an HTML form. addElement and iterator both delegate to a private
 * Container, so the form's children live only there; accept hands the whole form to the renderer's
 * Form overload.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElementContainer;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * HTML form holding its input elements. It posts to its action unless it is told to use GET.
 */
public class Form extends AbstractOutputElementContainer {

	/**
	 * The container is created with each instance, so addElement and iterator work even on a form
	 * built with the no-argument constructor.
	 */
	private Container container = new Container();

	private String name;
	private String action;
	/**
	 * The enctype is null until it is set and is stored as given, without checking.
	 */
	private String enctype;
	private Target target;
	private boolean useMethodGet;

	public Form() {
		super();
	}

	/**
	 * This leaves enctype and target null and useMethodGet false.
	 */
	public Form(String name, String action) {
		this.name = name;
		this.action = action;
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the Form overload of render.
		renderer.render(this, writer);
	}

	public void addElement(OutputElement element) {
		container.addElement(element);
	}

	public OutputElementIterator iterator() {
		return container.iterator();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getEnctype() {
		return enctype;
	}

	public void setEnctype(String enctype) {
		this.enctype = enctype;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}

	public boolean isUseMethodGet() {
		return useMethodGet;
	}

	public void setUseMethodGet(boolean useMethodGet) {
		this.useMethodGet = useMethodGet;
	}
}
