package at.jku.fim.welearn.rendering.elements.advanced;

/**
 * One entry of a TaskBar: icon, label and reference of a running object, and the menu item
 * that closes it.
 */
public class Task {

	private String label;
	private String reference;
	private String target;
	private Icon icon;
	private MenuItem closer;

	public Task() {
		super();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public MenuItem getCloser() {
		return closer;
	}

	public void setCloser(MenuItem closer) {
		this.closer = closer;
	}
}
