package at.jku.fim.welearn.rendering.elements;

import at.jku.fim.welearn.rendering.elements.basic.JavaScript;

import java.io.PrintWriter;

/**
 * A single page always represents one document.
 * It is a composite which means it may contain other output elements.
 * 
 */
public class SinglePage extends AbstractOutputElementContainer implements Page {

	private Container elements = new Container();
	
	private String title;
	
	private JavaScript javaScript;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void accept(Renderer renderer, PrintWriter output) {
		renderer.render(this, output);
	}

	public void addElement(OutputElement element) {
		elements.addElement(element);
	}
	
	public OutputElementIterator iterator() {
		return elements.iterator();
	}
	
	public JavaScript getJavaScript() {
		return javaScript;
	}
	
	public void setJavaScript(JavaScript javaScript) {
		this.javaScript = javaScript;
	}
}
