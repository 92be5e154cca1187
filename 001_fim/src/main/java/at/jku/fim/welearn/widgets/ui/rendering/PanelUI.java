/*
 * Renders a panel by handing its layout to whichever renderer the render kit returns for it.
 * Normally the layout is drawn inside a new div that carries a body CSS class, the disabled state
 * and an inline style. With the skip flag set, the layout is drawn straight into the caller's
 * container, with no div.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.widgets.terminal.Sizeable;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Layout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

public class PanelUI extends AbstractComponentUI {
	@Override
	public void renderContents(OutputElementContainer container, Component component, boolean skipCssClassAndStyle) {
		if (component == null || !component.isVisible()) {
			return;
		}
		if (!(component instanceof Panel)) {
			return;
		}

		Panel panel = (Panel) component;

		if (!skipCssClassAndStyle) {
			// Draw own element surrounding layout
			Div panelElement = new Div();
			// The class is the component type plus -body, plus -style when a style exists: type
			// panel with style light gives panel-body-light.
			panelElement.setCssClass(component.getComponentType() + "-body" + (component.getStyle() != null ? "-" + component.getStyle() : ""));
			panelElement.setDisabled(!component.isEnabled());
			panelElement.setStyle(createStyleString(panel));

			Layout layout = panel.getLayout();
			ComponentUI renderer = RenderKit.getRendererFor(layout);
			renderer.render(panelElement, layout, false);

			container.addElement(panelElement);
		} else {
			// When skipping the CssClassAndStyle, we are expected to draw
			// directly onto this container...
			Layout layout = panel.getLayout();
			ComponentUI renderer = RenderKit.getRendererFor(layout);
			renderer.render(container, layout, false);
		}
	}

	/**
	 * Emits height and width only when they are positive, using each unit code as an index into
	 * UNIT_SYMBOLS, then any anchor style; returns null instead of an empty string so no empty
	 * style is set.
	 */
	private String createStyleString(Panel panel) {
		StringBuffer sb = new StringBuffer();
		if (panel.getHeight() > 0) {
			sb.append("height:").append(panel.getHeight()).append(Sizeable.UNIT_SYMBOLS[panel.getHeightUnits()]).append(';');
		}
		if (panel.getWidth() > 0) {
			sb.append("width:").append(panel.getWidth()).append(Sizeable.UNIT_SYMBOLS[panel.getWidthUnits()]).append(';');
		}
		if (panel.getAnchor() != null) {
			sb.append(RenderingUtils.getStyleForAnchor(panel.getAnchor()));
		}
		if (sb.length() > 0) {
			return sb.toString();
		} else {
			return null;
		}
	}
}
