package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.data.Container;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.SortingOrder;
import at.jku.fim.welearn.widgets.data.util.IndexedContainer;
import at.jku.fim.welearn.widgets.data.util.UnmodifiableSortableContainer;
import at.jku.fim.welearn.widgets.event.Action;
import at.jku.fim.welearn.widgets.event.EventManager;
import at.jku.fim.welearn.widgets.terminal.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A select that shows its items as the rows of a table, one column for each visible property, a page of
 * {@link #getPageLength()} rows at a time. The user can turn the pages, sort by a column whose container can sort by
 * that property, and, when the table is selectable, select the rows that the {@link SelectionModel} allows.
 * <p>
 * The renderer sends page changes and sorting in <code>wWdg_&lt;id&gt;_action</code> ("pagef", "pagep", "pagen",
 * "pagel", "pagego" with the page chosen in <code>wWdg_&lt;id&gt;pageselection_top</code> or <code>_bottom</code>,
 * and "sortby:&lt;column&gt;:&lt;asc|dsc|none&gt;"), and the selection as the keys of the checked rows of the shown
 * page.
 */
public class Table extends Select {

	private int pageLength = 15;

	private int currentPageFirstItemIndex = 0;

	/**
	 * The column headers show the header of the column, else its property id (-1 hides them, 1 shows the header
	 * only, other modes the property id).
	 */
	private int columnHeaderMode = 2;

	/**
	 * Column settings by property id.
	 */
	private Map columnHeaders = new HashMap();
	private Map columnIcons = new HashMap();
	private Map columnAlignments = new HashMap();
	private Map columnDecorators = new HashMap();

	private boolean selectable = false;

	private SelectionModel selectionModel;

	/**
	 * The components in the cells of the last shown page; the table hands their parameters on to them.
	 */
	private List cellComponents = new ArrayList();

	/**
	 * The sorting of a container of the table's own.
	 */
	private Object sortColumn;
	private SortingOrder sortOrder = SortingOrder.NONE;

	/**
	 * Action to key.
	 */
	private Map actionKeys = new HashMap();

	public Table() {
		this(null);
	}

	public Table(String caption) {
		super(caption);
	}

	public Table(String caption, Container dataSource) {
		this(caption);
		setContainerDataSource(dataSource);
	}

	public Table(String caption, Container dataSource, SelectionModel selectionModel) {
		this(caption, dataSource);
		setSelectionModel(selectionModel);
		setSelectable(true);
	}

	public String getComponentType() {
		return "table";
	}

	/**
	 * Returns the number of rows a page shows; 0 shows all.
	 */
	public int getPageLength() {
		return pageLength;
	}

	public void setPageLength(int pageLength) {
		this.pageLength = Math.max(0, pageLength);
		setCurrentPageFirstItemIndex(currentPageFirstItemIndex);
	}

	/**
	 * Returns the index of the first item of the shown page; when items were removed, that of the last page.
	 */
	public int getCurrentPageFirstItemIndex() {
		if (currentPageFirstItemIndex >= size()) {
			setCurrentPageFirstItemIndex(currentPageFirstItemIndex);
		}
		return currentPageFirstItemIndex;
	}

	/**
	 * Turns to the page that starts with the item at the index, kept within the items.
	 */
	public void setCurrentPageFirstItemIndex(int index) {
		int last = size() - 1;
		if (pageLength > 0 && last >= 0) {
			last -= last % pageLength;
		}
		currentPageFirstItemIndex = Math.max(0, Math.min(index, last));
		requestRepaint();
	}

	/**
	 * Turns to the page that shows the item.
	 */
	public void ensureVisible(Object itemId) {
		int index = new ArrayList(getItemIds()).indexOf(itemId);
		if (index >= 0 && pageLength > 0 && (index < currentPageFirstItemIndex || index >= currentPageFirstItemIndex + pageLength)) {
			setCurrentPageFirstItemIndex(index - index % pageLength);
		}
	}

	public int getColumnHeaderMode() {
		return columnHeaderMode;
	}

	public void setColumnHeaderMode(int columnHeaderMode) {
		this.columnHeaderMode = columnHeaderMode;
		requestRepaint();
	}

	/**
	 * The rows have no header (-1).
	 */
	public int getRowHeaderMode() {
		return -1;
	}

	/**
	 * Returns the visible columns: all properties of the container.
	 */
	public Object[] getVisibleColumns() {
		Collection ids = getContainerDataSource().getContainerPropertyIds();
		return ids == null ? new Object[0] : ids.toArray();
	}

	public String[] getColumnHeaders() {
		Object[] columns = getVisibleColumns();
		String[] headers = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			headers[i] = (String) columnHeaders.get(columns[i]);
		}
		return headers;
	}

	public Resource[] getColumnIcons() {
		Object[] columns = getVisibleColumns();
		Resource[] icons = new Resource[columns.length];
		for (int i = 0; i < columns.length; i++) {
			icons[i] = (Resource) columnIcons.get(columns[i]);
		}
		return icons;
	}

	/**
	 * Returns the alignment of each visible column: "b" begin, "c" center, "e" end, or null.
	 */
	public String[] getColumnAlignments() {
		Object[] columns = getVisibleColumns();
		String[] alignments = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			alignments[i] = (String) columnAlignments.get(columns[i]);
		}
		return alignments;
	}

	/**
	 * Sets the alignments of the visible columns, in their order.
	 */
	public void setColumnAlignments(String[] alignments) {
		Object[] columns = getVisibleColumns();
		for (int i = 0; i < columns.length && i < alignments.length; i++) {
			columnAlignments.put(columns[i], alignments[i]);
		}
		requestRepaint();
	}

	public ColumnDecorator[] getColumnDecorators() {
		Object[] columns = getVisibleColumns();
		ColumnDecorator[] decorators = new ColumnDecorator[columns.length];
		for (int i = 0; i < columns.length; i++) {
			decorators[i] = (ColumnDecorator) columnDecorators.get(columns[i]);
		}
		return decorators;
	}

	/**
	 * Sets the decorators of the visible columns, in their order; null leaves a column as text.
	 */
	public void setColumnDecorators(ColumnDecorator[] decorators) {
		Object[] columns = getVisibleColumns();
		for (int i = 0; i < columns.length && i < decorators.length; i++) {
			columnDecorators.put(columns[i], decorators[i]);
		}
		requestRepaint();
	}

	/**
	 * Returns the type of a column's property.
	 */
	public Class getType(Object propertyId) {
		return getContainerDataSource().getType(propertyId);
	}

	/**
	 * Adds a property as a column with its header, icon and alignment.
	 */
	public boolean addContainerProperty(Object propertyId, Class type, Object defaultValue, String columnHeader,
			Resource columnIcon, String columnAlignment) {
		if (!addContainerProperty(propertyId, type, defaultValue)) {
			return false;
		}
		columnHeaders.put(propertyId, columnHeader);
		columnIcons.put(propertyId, columnIcon);
		columnAlignments.put(propertyId, columnAlignment);
		return true;
	}

	/**
	 * Adds an item whose visible columns get the given values, in their order.
	 *
	 * @return the item id, or null if the item exists already
	 */
	public Object addItem(Object[] cells, Object itemId) {
		Item item = addItem(itemId);
		if (item == null) {
			return null;
		}
		Object[] columns = getVisibleColumns();
		for (int i = 0; i < columns.length && i < cells.length; i++) {
			Property p = item.getItemProperty(columns[i]);
			if (p != null) {
				p.setValue(cells[i]);
			}
		}
		return itemId;
	}

	/**
	 * Returns the cells of the shown page as [field][row]: 0 the item key, 1 the caption, 2 the icon, 3 the item id,
	 * 4 + j the value of visible column j. A component in a cell becomes a child of the table, which hands on the
	 * parameters of the components it showed last.
	 */
	public Object[][] getVisibleCells() {
		List rows = new ArrayList(getShownItemIds());
		Object[] columns = getVisibleColumns();
		Object[][] cells = new Object[4 + columns.length][rows.size()];
		cellComponents.clear();
		for (int r = 0; r < rows.size(); r++) {
			Object itemId = rows.get(r);
			cells[0][r] = getKeyForId(itemId);
			cells[1][r] = getItemCaption(itemId);
			cells[2][r] = getItemIcon(itemId);
			cells[3][r] = itemId;
			for (int j = 0; j < columns.length; j++) {
				Property p = getContainerDataSource().getContainerProperty(itemId, columns[j]);
				cells[4 + j][r] = p == null ? null : p.getValue();
				if (cells[4 + j][r] instanceof Component) {
					Component c = (Component) cells[4 + j][r];
					if (c.getParent() == null) {
						c.setParent(this);
					}
					cellComponents.add(c);
				}
			}
		}
		return cells;
	}

	/**
	 * Returns the items of the shown page, in order.
	 */
	protected Collection getShownItemIds() {
		List all = new ArrayList(getItemIds());
		if (pageLength <= 0) {
			return all;
		}
		int first = getCurrentPageFirstItemIndex();
		return all.subList(first, Math.min(first + pageLength, all.size()));
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		requestRepaint();
	}

	/**
	 * Whether the row of the item may be selected: the selection model decides, else every row may.
	 */
	public boolean isSelectable(Object itemId) {
		return selectionModel == null || selectionModel.isSelectable(itemId);
	}

	public void setSelectionModel(SelectionModel selectionModel) {
		this.selectionModel = selectionModel;
		requestRepaint();
	}

	/**
	 * Returns the actions offered on the row of the item; a plain table offers none.
	 */
	public Action[] getItemActions(Object itemId) {
		return null;
	}

	/**
	 * Returns the key that stands for the action in the rendered page.
	 */
	public String getActionKey(Action action) {
		String key = (String) actionKeys.get(action);
		if (key == null) {
			key = String.valueOf(actionKeys.size() + 1);
			actionKeys.put(action, key);
		}
		return key;
	}

	/**
	 * Whether the container can sort its items by the property.
	 */
	public boolean canSortByColumn(Object propertyId) {
		Container c = getContainerDataSource();
		if (c instanceof UnmodifiableSortableContainer) {
			return ((UnmodifiableSortableContainer) c).canSortByProperty(propertyId);
		}
		return c instanceof IndexedContainer && ((IndexedContainer) c).canSortByProperty(propertyId);
	}

	/**
	 * Returns the property the items are sorted by, or null.
	 */
	public Object getSortColumn() {
		Container c = getContainerDataSource();
		return c instanceof UnmodifiableSortableContainer ? ((UnmodifiableSortableContainer) c).getSortProperty() : sortColumn;
	}

	public SortingOrder getSortOrder() {
		Container c = getContainerDataSource();
		return c instanceof UnmodifiableSortableContainer ? ((UnmodifiableSortableContainer) c).getSortOrder() : sortOrder;
	}

	/**
	 * Sorts the items by the column in the given order and turns to the first page.
	 */
	private void sort(Object propertyId, SortingOrder order) {
		if (!canSortByColumn(propertyId)) {
			return;
		}
		Container c = getContainerDataSource();
		if (c instanceof UnmodifiableSortableContainer) {
			((UnmodifiableSortableContainer) c).sortByProperty(propertyId, order);
		} else {
			((IndexedContainer) c).sortByProperty(propertyId, order);
			sortColumn = propertyId;
			sortOrder = order;
		}
		setCurrentPageFirstItemIndex(0);
	}

	/**
	 * The table is concerned by its own parameters and by those of the components in its cells.
	 */
	protected boolean relevantLocalParameters(Map parameters) {
		if (super.relevantLocalParameters(parameters)) {
			return true;
		}
		for (Iterator i = cellComponents.iterator(); i.hasNext();) {
			if (((Component) i.next()).relevantParameters(parameters)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes over the selection of the shown page, if the table is selectable, hands the parameters on to the
	 * components in the cells and the components they contain, then takes over the page change or sorting.
	 */
	public void handleParameters(Map parameters) {
		String name = "wWdg_" + getID().toStringForm();
		if (selectable) {
			super.handleParameters(parameters);
		}
		for (Iterator i = new ArrayList(cellComponents).iterator(); i.hasNext();) {
			new EventManager().handleEvents(parameters, (Component) i.next());
		}
		String action = getParameter(parameters, name + ComponentConstants.MONIKER_ACTION);
		if (action == null) {
			return;
		}
		if ("pagef".equals(action)) {
			setCurrentPageFirstItemIndex(0);
		} else if ("pagep".equals(action)) {
			setCurrentPageFirstItemIndex(getCurrentPageFirstItemIndex() - pageLength);
		} else if ("pagen".equals(action)) {
			setCurrentPageFirstItemIndex(getCurrentPageFirstItemIndex() + pageLength);
		} else if ("pagel".equals(action)) {
			setCurrentPageFirstItemIndex(size() - 1);
		} else if ("pagego".equals(action)) {
			String page = getParameter(parameters, name + "pageselection_top");
			String bottom = getParameter(parameters, name + "pageselection_bottom");
			// the selector that was changed differs from the shown page
			if (page == null || (bottom != null && Integer.parseInt(page) == getCurrentPageFirstItemIndex())) {
				page = bottom;
			}
			if (page != null) {
				setCurrentPageFirstItemIndex(Integer.parseInt(page));
			}
		} else if (action.startsWith("sortby:")) {
			int end = action.lastIndexOf(':');
			String column = action.substring("sortby:".length(), end);
			String order = action.substring(end + 1);
			Object[] columns = getVisibleColumns();
			for (int i = 0; i < columns.length; i++) {
				if (String.valueOf(columns[i]).equals(column)) {
					sort(columns[i], "asc".equals(order) ? SortingOrder.ASCENDING
							: "dsc".equals(order) ? SortingOrder.DESCENDING : SortingOrder.NONE);
				}
			}
		}
	}

	/**
	 * Draws the value of a column into its cell.
	 */
	public interface ColumnDecorator {

		public void render(at.jku.fim.welearn.rendering.elements.basic.Cell cell, Object value);
	}

	/**
	 * Decides which rows may be selected.
	 */
	public interface SelectionModel {

		public boolean isSelectable(Object itemId);
	}
}
