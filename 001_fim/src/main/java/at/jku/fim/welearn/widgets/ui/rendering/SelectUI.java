/*
 * Renders a select component either as a native select menu or as a table with one checkbox or
 * radio row per item. The table form is used for the optiongroup style or when new items are
 * allowed. Both forms post under one field name built from the component ID, with the item keys
 * from getKeyForId as the submitted values. Multi-select chooses between checkboxes and radios,
 * the enabled state maps to read-only inputs, and immediate mode with DHTML on adds a submit
 * script.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.CheckBox;
import at.jku.fim.welearn.rendering.elements.basic.InputText;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

import java.util.Iterator;

public class SelectUI extends AbstractComponentUI {

	@Override
	public void renderContents(OutputElementContainer container, Component component, boolean skipCssClassAndStyle) {
		if (component == null || !component.isVisible()) {
			return;
		}
		if (!(component instanceof Select)) {
			return;
		}

		Select select = (Select) component;
		RenderingUtils.addComponentPresenceToken(container, select);

		// Allowing new items forces the table form even without the optiongroup style, since only
		// that form has the free-text row.
		if ("optiongroup".equals(select.getStyle()) || select.isNewItemsAllowed()) {
			renderAsOptionGroup(container, select);
		} else {
			renderAsMenu(container, select);
		}
	}

	private void renderAsMenu(OutputElementContainer container, Select select) {
		at.jku.fim.welearn.rendering.elements.basic.Select selectElement = new at.jku.fim.welearn.rendering.elements.basic.Select();
		// The field name is wWdg_ plus the ID's string form plus _value; each option's value is
		// the item key and its label is the caption.
		selectElement.setName("wWdg_" + select.getID().toStringForm() + "_value");
		if (select.isImmediate() && RenderKit.getUseDHTML()) {
			selectElement.setOnChange("javascript:doSubmit();");
		}
		Iterator i = select.getItemIds().iterator();
		while (i.hasNext()) {
			Object itemId = i.next();
			String itemKey = select.getKeyForId(itemId);
			String itemCaption = select.getItemCaption(itemId);
			Option option = new Option(itemCaption, itemKey, select.isSelected(itemId));
			selectElement.addOption(option);
		}
		selectElement.setMultiple(select.isMultiSelect());
		if (!select.isMultiSelect()) {
			selectElement.setSize(1);
		} else {
			// The multi-select list height is the item count clamped to 4 through 8 rows: 2 items
			// give 4, 6 give 6, 20 give 8.
			selectElement.setSize(Math.max(Math.min(select.getItemIds().size(), 8), 4));
		}
		selectElement.setReadonly(!select.isEnabled());
		container.addElement(selectElement);
	}

	/**
	 * Adds the table to the container first, then fills it row by row; each row holds an input
	 * cell and a cell with the optional icon followed by the caption or the rendered component.
	 */
	private void renderAsOptionGroup(OutputElementContainer container, Select select) {
		Table table = new Table();
		container.addElement(table);

		Row row = null;
		Cell cellmain = null;
		Cell cellobj = null;
		InputText text = null;
		CheckBox check = null;
		RadioButton radio = null;
		boolean multi = select.isMultiSelect();

		String inputname = "wWdg_" + select.getID().toStringForm() + "_value";
		String compclass = select.getComponentType();

		Iterator i = select.getItemIds().iterator();
		while (i.hasNext()) {
			Object id = i.next();
			select.getItem(id);
			String itemCaption = select.getItemCaption(id);
			String itemKey = select.getKeyForId(id);
			Resource itemIcon = select.getItemIcon(id);

			row = new Row();
			table.addRow(row);

			cellmain = new Cell();
			row.addCell(cellmain);

			// Checkboxes for multi-select, radios otherwise; all inputs share inputname, so every
			// checked key, or the single chosen one, is sent under the same field.
			if (multi) {
				check = new CheckBox();
				if (select.isImmediate() && RenderKit.getUseDHTML()) {
					check.setOnClick("javascript:doSubmit();");
				}
				check.setName(inputname);
				check.setValue(itemKey);
				check.setChecked(select.isSelected(id));
				check.setReadonly(!select.isEnabled());
				cellmain.addElement(check);
			} else {
				radio = new RadioButton();
				if (select.isImmediate() && RenderKit.getUseDHTML()) {
					radio.setOnClick("javascript:doSubmit();");
				}
				radio.setName(inputname);
				radio.setValue(itemKey);
				radio.setChecked(select.isSelected(id));
				radio.setReadonly(!select.isEnabled());
				cellmain.addElement(radio);
			}

			cellobj = new Cell();
			row.addCell(cellobj);
			cellobj.setCssClass(compclass + "-option");
			if (itemIcon != null) {
				cellobj.addElement(RenderingUtils.getImageFromResource(itemIcon));
			}
			// An item ID that is itself a component is drawn by its own renderer instead of by its
			// caption text.
			if (id instanceof Component) {
				Component widget = (Component) id;
				ComponentUI renderer = RenderKit.getRendererFor(widget);
				renderer.render(cellobj, widget, false);
			} else {
				cellobj.addElement(new Text(itemCaption));
			}
		}

		// Add the "New Item"
		if (select.isNewItemsAllowed()) {
			// The extra row submits the literal value NEW and sets no checked state; its text
			// field's name carries the _newitem suffix, so the typed value arrives in a separate
			// field.
			row = new Row();
			table.addRow(row);

			cellmain = new Cell();
			row.addCell(cellmain);

			if (multi) {
				check = new CheckBox();
				if (select.isImmediate() && RenderKit.getUseDHTML()) {
					check.setOnClick("javascript:doSubmit();");
				}
				check.setName(inputname);
				check.setValue("NEW");
				check.setReadonly(!select.isEnabled());
				cellmain.addElement(check);
			} else {
				radio = new RadioButton();
				if (select.isImmediate() && RenderKit.getUseDHTML()) {
					radio.setOnClick("javascript:doSubmit();");
				}
				radio.setName(inputname);
				radio.setValue("NEW");
				radio.setReadonly(!select.isEnabled());
				cellmain.addElement(radio);
			}

			cellobj = new Cell();
			row.addCell(cellobj);
			cellobj.setCssClass(compclass + "-option");
			text = new InputText();
			text.setName(inputname + "_newitem");
			cellobj.addElement(text);
		}
	}
}
