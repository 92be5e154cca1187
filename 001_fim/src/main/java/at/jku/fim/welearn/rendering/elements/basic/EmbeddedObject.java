/*
 * Leaf element that describes an embedded object through string attributes plus an ordered list of
 * name/value parameters; accept hands it to the renderer's overload for this type. The parameter
 * list is created only on the first addParameter call. Until then getParameters returns null, and
 * afterwards it returns a read-only view of the live list.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EmbeddedObject extends AbstractOutputElement {

	private String data;
	private String type;

	private String width;
	private String height;

	private String classid;
	private String codebase;
	private String codetype;
	private String standby;

	private List parameters;

	public void addParameter(String name, String value) {
		// Wraps the pair in a Parameter and then takes the same lazy-list path as the overload
		// below.
		addParameter(new Parameter(name, value));
	}
	
	public void addParameter(Parameter parameter) {
		// An object with no parameters never allocates a list; the LinkedList keeps parameters in
		// insertion order.
		if (parameters == null) {
			parameters = new LinkedList();
		}
		parameters.add(parameter);
	}
	
	public Collection getParameters() {
		// Callers must handle null before the first parameter is added; the returned view rejects
		// changes but reflects parameters added later.
		if (parameters != null) {
			return Collections.unmodifiableCollection(parameters);
		}
		return null;
	}

	public String getClassid() {
		return classid;
	}

	public String getCodebase() {
		return codebase;
	}

	public String getCodetype() {
		return codetype;
	}

	public String getData() {
		return data;
	}

	public String getHeight() {
		return height;
	}

	public String getStandby() {
		return standby;
	}

	public String getType() {
		return type;
	}

	public String getWidth() {
		return width;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setCodebase(String codebase) {
		this.codebase = codebase;
	}

	public void setCodetype(String codetype) {
		this.codetype = codetype;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setStandby(String standby) {
		this.standby = standby;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWidth(String width) {
		this.width = width;
	}
	
	@Override
	public void accept(Renderer renderer, PrintWriter writer) {
		renderer.render(this, writer);
	}
	
	/**
	 * This is an inner, non-static class, so each Parameter holds a reference to an enclosing
	 * EmbeddedObject. Code outside needs an instance to create one, as in obj.new Parameter(name,
	 * value).
	 */
	public class Parameter {
		
		private String name;
		private String value;
		
		public Parameter(String name, String value) {
			this.name = name;
			this.value = value;
		}
		
		public String getName() {
			return name;
		}
		
		public String getValue() {
			return value;
		}
	}

}
