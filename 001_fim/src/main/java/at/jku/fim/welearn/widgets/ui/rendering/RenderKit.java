/*
 * Central lookup that maps component classes to their renderers and window classes to their output
 * generators, both filled once in the static initialiser. Lookups walk up the superclass chain, so
 * a subclass inherits its nearest registered ancestor's entry. When nothing matches, they fall
 * back to placeholders that emit a "Cannot render" paragraph. It also holds a process-wide DHTML
 * flag, which renderers such as the select renderer read to decide whether to attach submit
 * scripts.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.util.HashMap;
import java.util.Map;

public class RenderKit {

	/**
	 * Shared fallbacks returned for null arguments or when no class in the hierarchy is
	 * registered; they hold no fields, so one instance serves every call.
	 */
	private static final ComponentUI unknownWidgetUI = new UnknownWidgetUI();
	private static final OutputGenerator unknownWindowGenerator = new UnknownWindowGenerator();

	/**
	 * Keys are exact Class objects and the walk follows getSuperclass only, so an interface
	 * registered here would never be matched.
	 */
	private static Map uis = new HashMap();
	private static Map generators;
	private static boolean useDHTML;

	static {
		// Layouts are registered alongside widgets, which is how PanelUI finds a renderer for its
		// layout.
		uis.put(at.jku.fim.welearn.widgets.ui.ActiveImage.class, new ActiveImageUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Button.class, new ButtonUI());
		uis.put(at.jku.fim.welearn.widgets.ui.DateField.class, new DateFieldUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Chart.class, new ChartUI());
		uis.put(at.jku.fim.welearn.widgets.ui.CustomComponent.class, new CustomComponentUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Embedded.class, new EmbeddedUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Form.class, new FormUI());
		uis.put(at.jku.fim.welearn.widgets.ui.ImageButton.class, new ImageButtonUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Icon.class, new IconUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Label.class, new LabelUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Link.class, new LinkUI());
		uis.put(at.jku.fim.welearn.widgets.ui.OutputElementWrapper.class, new OutputElementWrapperUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Panel.class, new PanelUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Select.class, new SelectUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Table.class, new TableUI());
		uis.put(at.jku.fim.welearn.widgets.ui.TabSheet.class, new TabSheetUI());
		uis.put(at.jku.fim.welearn.widgets.ui.TextField.class, new TextFieldUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Tree.class, new TreeUI());
		uis.put(at.jku.fim.welearn.widgets.ui.Upload.class, new UploadUI());
		uis.put(at.jku.fim.welearn.widgets.ui.FlowLayout.class, new FlowLayoutUI());
		uis.put(at.jku.fim.welearn.widgets.ui.GridLayout.class, new GridLayoutUI());
		uis.put(at.jku.fim.welearn.widgets.ui.OrderedLayout.class, new OrderedLayoutUI());
		uis.put(at.jku.fim.welearn.widgets.ui.DialogLayout.class, new DialogLayoutUI());
		uis.put(at.jku.fim.welearn.widgets.ui.ContinuousLayout.class, new ContinuousLayoutUI());

		generators = new HashMap();
		generators.put(at.jku.fim.welearn.widgets.ui.Window.class, new WindowGenerator());
		generators.put(at.jku.fim.welearn.widgets.ui.FrameWindow.class, new FrameWindowGenerator());

		// DHTML starts on; because the field is static, setUseDHTML changes it for every renderer
		// at once.
		useDHTML = true;
	}

	public static ComponentUI getRendererFor(Component widget) {
		if (widget == null) {
			return unknownWidgetUI;
		}
		// A component that is itself a ComponentUI renders itself, bypassing the registry.
		if (widget instanceof ComponentUI) {
			return (ComponentUI) widget;
		}
		// Walk up the class hierarchy until a registered renderer is found
		Class widgetClass = widget.getClass();
		// Example: a Button subclass with no entry misses on its own class, then hits Button's
		// entry one step up; a chain that reaches Object yields the fallback.
		while (!Object.class.equals(widgetClass)) {
			ComponentUI ui = (ComponentUI) uis.get(widgetClass);
			if (ui != null) {
				return ui;
			}
			widgetClass = widgetClass.getSuperclass();
		}
		return unknownWidgetUI;
	}

	/**
	 * Uses the same superclass walk as getRendererFor but without the self-rendering shortcut; an
	 * exact class entry wins over an ancestor's.
	 */
	public static OutputGenerator getGeneratorFor(Window window) {
		if (window == null) {
			return unknownWindowGenerator;
		}
		Class windowClass = window.getClass();
		while (!Object.class.equals(windowClass)) {
			OutputGenerator generator = (OutputGenerator) generators.get(windowClass);
			if (generator != null) {
				return generator;
			}
			windowClass = windowClass.getSuperclass();
		}
		return unknownWindowGenerator;
	}

	public static String getResourcePath() {
		return "resources/";
	}

	public static boolean getUseDHTML() {
		return useDHTML;
	}

	public static void setUseDHTML(boolean useDHTML) {
		RenderKit.useDHTML = useDHTML;
	}

	/**
	 * Emits a visible placeholder paragraph so an unregistered widget shows up in the output
	 * instead of vanishing; invisible widgets still produce nothing.
	 */
	private static class UnknownWidgetUI implements ComponentUI {
		@Override
		public void render(OutputElementContainer container, Component widget, boolean skipCssClassAndStyle) {
			if (widget == null) {
				container.addElement(new Paragraph(new Text("null widget")));
				return;
			}
			if (!widget.isVisible()) {
				return;
			}
			container.addElement(new Paragraph(new Text("Cannot render: " + widget.getClass().getName())));
		}
	}

	private static class UnknownWindowGenerator implements OutputGenerator {
		@Override
		public SystemObjectOutput generateOutput(Window window) {
			// A fresh output for the system object is returned on every path, empty for an
			// invisible window, so callers never receive null.
			SingleOutput output = new SingleOutput(CommandManager.systemObject());
			if (window == null) {
				output.addElement(new Paragraph(new Text("null window")));
				return output;
			}
			if (!window.isVisible()) {
				return output;
			}
			output.addElement(new Paragraph(new Text("Cannot render: " + window.getClass().getName())));
			return output;
		}
	}
}
