/*
 * Checks that a switch-mode Button changes state only when the request carries its own name as a
 * presence token, and that it fires one click per change. Also checks that GridLayout and
 * OrderedLayout hand out components by position rather than by insertion order.
 */
package at.jku.fim.welearn.widgets.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/**
 * A switch decodes the parameters its check box sends; the layouts keep the order their renderers
 * rely on.
 */
public class ButtonAndLayoutsTest {

	private int clicks;

	@Test
	public void aSwitchTogglesOnlyWhenItsCheckBoxWasSent() {
		// Created with false, the button acts as a switch whose value starts at FALSE.
		Button button = new Button("Accept", false);
		button.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				clicks++;
			}
		});
		String name = "wWdg_" + button.getID().toStringForm();
		Map parameters = new HashMap();
		parameters.put(name + "_value", new String[] { "true" });
		// without the presence token the box was not in the form
		button.handleParameters(parameters);
		assertEquals(Boolean.FALSE, button.getValue());
		parameters.put(name, new String[] { "true" });
		button.handleParameters(parameters);
		// Sending the same state twice fires only one click.
		button.handleParameters(parameters);
		assertEquals(Boolean.TRUE, button.getValue());
		assertEquals(1, clicks);
		// The presence token without _value means the box was unchecked, so the value drops to
		// FALSE with a second click.
		parameters.remove(name + "_value");
		button.handleParameters(parameters);
		assertEquals(Boolean.FALSE, button.getValue());
		assertEquals(2, clicks);
	}

	@Test
	public void layoutsKeepTheOrderTheirRenderersNeed() {
		GridLayout grid = new GridLayout(2, 2);
		Label list = new Label("list");
		Label down = new Label("down");
		Label up = new Label("up");
		grid.addComponent(down, 1, 1);
		// Added as down, list, up, the areas come back as list, up, down.
		grid.addComponent(list, 0, 0, 0, 1);
		grid.addComponent(up, 1, 0);
		Iterator areas = grid.areaIterator();
		assertSame(list, ((GridLayout.Area) areas.next()).getComponent());
		assertSame(up, ((GridLayout.Area) areas.next()).getComponent());
		assertSame(down, ((GridLayout.Area) areas.next()).getComponent());

		OrderedLayout layout = new OrderedLayout();
		Label first = new Label("1");
		Label second = new Label("2");
		layout.addComponent(first);
		layout.addComponent(second);
		Label replacement = new Label("1'");
		// The replacement takes the old slot and parent; the replaced label loses its parent.
		layout.replaceComponent(first, replacement);
		Iterator i = layout.getComponentIterator();
		assertSame(replacement, i.next());
		assertSame(second, i.next());
		assertSame(layout, replacement.getParent());
		assertEquals(null, first.getParent());
	}
}
