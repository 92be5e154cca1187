/*
 * Renders a tab sheet as a two-row table. The top row holds either a tab bar or, when tabs are
 * hidden, a single separator line, and the bottom row holds a body div into which only the
 * selected tab's component is rendered by its own RenderKit renderer. The tab bar is a nested
 * two-row table in which each tab adds left, main and right cells to the first row. Unselected
 * tabs also get a separator cell in the second row and link to a javascript select command.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentConstants;
import at.jku.fim.welearn.widgets.ui.TabSheet;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

import java.util.Iterator;

public class TabSheetUI extends AbstractComponentUI {

	// Stellt die vertikale Grenze zwischen Tabs dar
	private final Image horz7p;

	// Stellt die horizontale Grenze unter einem Tab (außer beim Selektierten) dar
	private final Image vert1p;

	/**
	 * Both spacers use one resource at different sizes, and the same two instances are added to
	 * many cells.
	 */
	public TabSheetUI() {
		horz7p = new Image(RenderKit.getResourcePath() + "widgets/common/t.gif", 7, 1);
		vert1p = new Image(RenderKit.getResourcePath() + "widgets/common/t.gif", 1, 1);
	}

	public void renderContents(OutputElementContainer parent, Component c, boolean initialRendering) {
		// Null, invisible, non-TabSheet components and sheets without children emit nothing, not
		// even the outer table.
		if (c == null || !c.isVisible()) return;
        if (!(c instanceof TabSheet)) return;

		TabSheet tabSheet = (TabSheet) c;

		if (!tabSheet.getComponentIterator().hasNext()) return;

		Table table = new Table();
		table.setCellpadding(0);
		table.setCellspacing(0);
		parent.addElement(table);

		Row row = new Row();
		table.addRow(row);

		Cell cell = new Cell();
		row.addCell(cell);

		if (!tabSheet.areTabsHidden()) {
			addTabs(tabSheet, cell);
		} else {
			addTop(cell);
		}

		row = new Row();
		table.addRow(row);

		cell = new Cell();
		row.addCell(cell);

		Div div = new Div();
		div.setCssClass("TabSheetBody");
		cell.addElement(div);

		// With no selected tab, the body div stays empty.
		Component current = tabSheet.getSelectedTab();
		if (current != null) {
			RenderKit.getRendererFor(current).render(div, current, false);
		}
	}

	private void addTop(Cell cell) {
		cell.addElement(vert1p);
		cell.setCssClass("TabSeparator");
	}

	private void addTabs(TabSheet tabSheet, Cell cell) {
		Component current = tabSheet.getSelectedTab();

		Table tabBar = new Table();
		cell.addElement(tabBar);
		tabBar.setWidth("100%");
		tabBar.setCellpadding(0);
		tabBar.setCellspacing(0);

		Row row1 = new Row();
		tabBar.addRow(row1);

		Row row2 = new Row();
		tabBar.addRow(row2);

		for (Iterator iter = tabSheet.getComponentIterator(); iter.hasNext(); ) {
			Component c = (Component) iter.next();

			Text caption = new Text(tabSheet.getTabCaption(c));
			Image tabIcon = null;
			if (tabSheet.getTabIcon(c) != null) {
				tabIcon = RenderingUtils.getImageFromResource(tabSheet.getTabIcon(c));
			}
			String key = tabSheet.getTabKey(c);

			// The selected tab gets no separator because its cells span both rows. With tabs A
			// (selected) and B, row one has three cells for A, three for B and the filler, while
			// row two has one three-column cell under B and the final separator, so the columns
			// line up and no line runs under A.
			if (c.equals(current)) {
				addTabCells(row1, horz7p, caption, tabIcon, key, true, tabSheet);
			} else {
				addTabCells(row1, horz7p, caption, tabIcon, key, false, tabSheet);
				addSepCells(row2, vert1p);
			}
		}

		// The 99% filler keeps the tabs at their natural width on the left, and the separator
		// below it extends the line to the right edge.
		Cell nbsp = new Cell();
		nbsp.addElement(SpecialCharacter.NBSP);
		nbsp.setWidth("99%");
		row1.addCell(nbsp);

		Cell vert = new Cell();
		vert.setHeight("1");
		vert.addElement(vert1p);
		vert.setCssClass("TabSeparator");
		row2.addCell(vert);
	}

	private void addTabCells(Row row, Image tabImage, Text caption, Image tabIcon, String key, boolean selected,
							 final TabSheet tabSheet) {
		String suffix = (selected ? "Sel" : "");
		int span = (selected ? 2 : 1);

		Cell left = new Cell();
		left.setRowspan(span);
		left.setCssClass("TabLeft" + suffix);
		left.addElement(tabImage);
		row.addCell(left);

		Cell main = new Cell();
		main.setRowspan(span);
		main.setCssClass("TabMain" + suffix);
		row.addCell(main);
		if (selected) {
			if (tabIcon != null) main.addElement(tabIcon);
			main.addElement(caption);
		} else {
			// This produces command('wWdg_' + sheet ID + moniker, 'select:' + key), so the tab is
			// identified by its key.
			String action = "javascript:command('wWdg_" + tabSheet.getID().toStringForm() + ComponentConstants.MONIKER_ACTION +
					"', '" + "select" + ":" + key + "');";
			if (tabIcon != null) main.addElement(new Link(tabIcon, action));
			main.addElement(new Link(caption, action));
		}

		Cell right = new Cell();
		right.setRowspan(span);
		right.setCssClass("TabRight" + suffix);
		right.addElement(tabImage);
		row.addCell(right);
	}

	private void addSepCells(Row row, Image vert1p) {
		Cell cell = new Cell();
		// Three columns match one unselected tab's left, main and right cells.
		cell.setColspan(3);
		cell.addElement(vert1p);
		cell.setCssClass("TabSeparator");
		row.addCell(cell);
	}
}
