/*
 * Renders a dialog layout as a full-size table of up to three rows: a caption from the title area,
 * a body cell from the main area, and a bottom cell from the bottom area. Each child is drawn into
 * its row's container by the renderer RenderKit returns for it. The table is appended to the
 * target only after all rows are built.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.DialogLayout;

import java.util.Iterator;

/**
 * 	User Interface for DialogLayout.
 *
 */
public class DialogLayoutUI implements ComponentUI {
	public DialogLayoutUI() {
		super();
	}

	/**
	 * Renders the component c into the container e. 
	 */
	public void render(OutputElementContainer e, Component c, boolean relative) {
		// painted() is called before the visibility check, so a hidden layout is still marked as
		// painted.
		c.painted();
		if (!c.isVisible() || !(c instanceof DialogLayout))
			return;

		DialogLayout dlgLayout = (DialogLayout)c;
		Iterator components;

		Table table = new Table();
		table.setWidth("100%");
		table.setHeight("100%");
		table.setCellpadding(3);
		table.setCellspacing(3);
		table.setCssClass("dialogLayout");

		components = dlgLayout.getComponentIterator(DialogLayout.TITLE_AREA);
		// The title and bottom rows only appear when their area has children, while the body row
		// is always added.
		if (components.hasNext()) {
			Span span = new Span();
			span.setCssClass("caption");
			while (components.hasNext()) {
				Component sub = (Component)components.next();
				RenderKit.getRendererFor(sub).render(span, sub, false);
			}
			table.addRow(new Row(new Cell(span)));
		}

		{ Cell cell = new Cell();
			cell.setHeight("100%");
			cell.setVerticalAlign(VerticalAlign.TOP);
			cell.setCssClass("dialogBody");

			components = dlgLayout.getComponentIterator(DialogLayout.MAIN_AREA);
			while (components.hasNext()) {
				Component child = (Component)components.next();
				// Only visible children get a preceding Break. Hidden children are still passed to
				// their renderer.
				if (child.isVisible())
					cell.addElement(new Break());
				RenderKit.getRendererFor(child).render(cell, child, false);
			}
			// The trailing non-breaking space keeps the body cell from being empty when the main
			// area has no children.
			cell.addElement(SpecialCharacter.NBSP);
			table.addRow(new Row(cell));
		}

		components = dlgLayout.getComponentIterator(DialogLayout.BOTTOM_AREA);
		if (components.hasNext()) {
			Cell bcell = new Cell();
			bcell.setVerticalAlign(VerticalAlign.BOTTOM);
			bcell.setCssClass("dialogBody");
			while (components.hasNext()) {
				Component child = (Component)components.next();
				RenderKit.getRendererFor(child).render(bcell, child, false);
			}
			table.addRow(new Row(bcell));
		}

		e.addElement(table);
	}
}
