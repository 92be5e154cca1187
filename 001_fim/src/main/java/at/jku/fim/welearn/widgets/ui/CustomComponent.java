package at.jku.fim.welearn.widgets.ui;

/**
 * A component made of other components: subclasses build a composition root, which is rendered
 * and receives the request parameters in the place of the custom component.
 */
public class CustomComponent extends AbstractComponent {

	private Component compositionRoot;

	public CustomComponent() {
	}

	public String getComponentType() {
		return "customcomponent";
	}

	public Component getCompositionRoot() {
		return compositionRoot;
	}

	/**
	 * Sets the component this one is made of; it is attached at once if this component is part of
	 * an application.
	 */
	protected void setCompositionRoot(Component compositionRoot) {
		if (this.compositionRoot != null) {
			if (getApplication() != null) {
				this.compositionRoot.detach();
			}
			this.compositionRoot.setParent(null);
		}
		this.compositionRoot = compositionRoot;
		if (compositionRoot != null) {
			compositionRoot.setParent(this);
			if (getApplication() != null) {
				compositionRoot.attach();
			}
		}
		requestRepaint();
	}

	public void attach() {
		super.attach();
		if (compositionRoot != null) {
			compositionRoot.attach();
		}
	}

	public void detach() {
		if (compositionRoot != null) {
			compositionRoot.detach();
		}
		super.detach();
	}
}
