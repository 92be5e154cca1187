/*
 * Builds the HTML for a table widget. renderContents checks the component and writes a presence
 * token, a top paging cursor, a full-width output table and, when the items overflow one page, a
 * bottom cursor. addColumnHeaders and addRows fill that same output table, and both derive their
 * CSS classes from the component type plus an optional style suffix. addRows also builds a
 * JavaScript selectionArray literal that names the checkbox fields. Cursor, sort and item-action
 * links all call a client-side command function with a moniker built from the table ID. With no
 * items, a centered message and an empty selectionArray are written instead of rows.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.CheckBox;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Select;
import at.jku.fim.welearn.rendering.elements.basic.SimpleButton;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.widgets.data.SortingOrder;
import at.jku.fim.welearn.widgets.event.Action;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentConstants;
import at.jku.fim.welearn.widgets.ui.Icon;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

/**
 * Renders a Table component as HTML table elements.
 */
public class TableUI extends AbstractComponentUI
{
    /**
     * Returns without writing anything for a null, hidden or non-Table component. The readOnly
     * flag is not consulted; read-only handling comes from the table's own state in addRows.
     */
    protected void renderContents(OutputElementContainer holder,
                                  Component component,
                                  boolean readOnly) {
        if (component == null || !component.isVisible()
                              || !(component instanceof Table))
            return;

        // Get the table component
        Table table = (Table) component;
        // A type "table" with style "compact" becomes "table-compact", and that string prefixes
        // every CSS class below, such as "table-compact-cursor" or "table-compact-selected".
        String componentType = table.getComponentType();
        if (table.getStyle() != null)
            componentType += "-" + table.getStyle();

        // Add component presence hidden field
        RenderingUtils.addComponentPresenceToken(holder, table);

        // Add cursor
        final int itemcount = table.size();
        // The top cursor appears whenever there are items and paging is on, even if every item
        // fits on one page; in that case it shows only the index range text.
        if (itemcount > 0 && table.getPageLength() > 0)
            addTableCursor(table, componentType, holder, true);

        // Create a table element which contains columnheaders and rows
        // containing data
        final at.jku.fim.welearn.rendering.elements.basic.Table outputTable =
                new at.jku.fim.welearn.rendering.elements.basic.Table();
        // Zero border, padding and spacing leave all spacing to the CSS classes set on rows and
        // cells.
        outputTable.setWidth("100%");
        outputTable.setBorder(0);
        outputTable.setCellpadding(0);
        outputTable.setCellspacing(0);
        holder.addElement(outputTable);

        // Add column headers
        if (table.getColumnHeaderMode() != -1)
            addColumnHeaders(itemcount, table, componentType, outputTable);

        // Add rows
        if (itemcount > 0) {
            addRows(table, componentType, outputTable);

            // The bottom cursor is added only when the items overflow one page. For example, 8
            // items with page length 10 get only the top cursor, while 25 items get both.
            if (itemcount > table.getPageLength() && table.getPageLength() > 0) {
                // Add the cursor row
                addTableCursor(table, componentType, holder, false);
            }
        }
        else {
            // The message table is added after the output table, so any header row still appears
            // above it.
            addEmptyMessage(componentType, holder);
            JavaScript js = new JavaScript();
            // Defines selectionArray as an empty array, because addRows, which normally writes
            // this variable, is not called for an empty table.
            js.addSourceCode("selectionArray = [ ];");
            holder.addElement(js);
        }
    }

    /**
     * Adds a full-width, single-cell table holding a fixed, centered, bold italic notice.
     */
    private void addEmptyMessage(String componentType,
                                 OutputElementContainer presentationBase) {
        at.jku.fim.welearn.rendering.elements.basic.Table messageTable =
                new at.jku.fim.welearn.rendering.elements.basic.Table();
        messageTable.setWidth("100%");
        messageTable.setBorder(0);
        messageTable.setCellpadding(0);
        messageTable.setCellspacing(0);

        Cell messageCell = new Cell();
        messageCell.setHorizontalAlign(HorizontalAlign.CENTER);
        messageCell.addElement(new HtmlText(
                    "<b><i>No items to display.</i></b>"));
        Row messageRow = new Row(messageCell);
        messageTable.addRow(messageRow);

        presentationBase.addElement(messageTable);
    }

    /**
     * Builds a three-cell navigation bar inside a Div classed componentType + "-cursor". The left
     * cell holds first/previous links, the middle cell a page selector or an index range, and the
     * right cell next/last links. atTop changes only the selector's field name, so the top and
     * bottom selectors stay distinct.
     */
    private void addTableCursor(Table table,
                                String componentType,
                                OutputElementContainer holder, boolean atTop) {
        // Create a table to hold the cursor
        at.jku.fim.welearn.rendering.elements.basic.Table cursorTable =
                new at.jku.fim.welearn.rendering.elements.basic.Table();
        cursorTable.setWidth("100%");
        cursorTable.setBorder(0);
        cursorTable.setCellpadding(0);
        cursorTable.setCellspacing(0);
        Div cursorDiv = new Div(cursorTable, componentType + "-cursor");
        holder.addElement(cursorDiv);
        // Create and add a row for the cursor
        Row cursorRow = new Row();
        cursorTable.addRow(cursorRow);
        // Add cursor items
        int itemcount = table.size();
        int pagelength = table.getPageLength();
        int firstItem = table.getCurrentPageFirstItemIndex();
        // Clamps a negative first index to 0 so the range and page arithmetic below start at the
        // first item.
        if (firstItem < 0)
            firstItem = 0;
        // Gives the zero-based index of the last item on the current page. For example, firstItem
        // 20, pagelength 10 and itemcount 25 give min(30, 25) - 1 = 24.
        int lastItem = Math.min(firstItem + pagelength, itemcount) - 1;

        // Add "(first and) previous" page links.
        Cell cell1 = new Cell();
        cursorRow.addCell(cell1);
        cell1.setWidth("5%");
        cell1.setNowrap(true);
        cell1.setHorizontalAlign(HorizontalAlign.LEFT);
        // Backward links appear only when the page does not start at the first item. Otherwise a
        // non-breaking space keeps the 5% cell from collapsing.
        if (firstItem > 0) {
            cell1.addElement(getCursorLink(table, "widgets/table/left-double.gif",
                    "First page", "pagef"));
            cell1.addElement(getCursorLink(table, "widgets/table/left.gif",
                    "Previous page", "pagep"));
        }
        else
            cell1.addElement(SpecialCharacter.NBSP);

        // Add page selector
        Cell cell2 = new Cell();
        cursorRow.addCell(cell2);
        cell2.setWidth("90%");
        cell2.setHorizontalAlign(HorizontalAlign.CENTER);
        // A selector is offered only when there is another page to go to. When the page covers
        // every item, plain text is shown instead: 5 items with page length 10 gives "1 - 5 / 5".
        if (firstItem > 0 || lastItem < (itemcount - 1)) {
            Select pageSelector = new Select();
            // The _top/_bottom suffix keeps the two selectors' names apart when both cursors are
            // on the page.
            pageSelector
                    .setName("wWdg_" +
                             table.getID().toStringForm() + "pageselection" +
                             (atTop ? "_top" : "_bottom"));
            // Changing the selection triggers the "pagego" command; each option's value holds the
            // zero-based start index of its page.
            pageSelector.setOnChange("javascript:command('wWdg_" +
                                     table.getID().toStringForm() +
                                     ComponentConstants.MONIKER_ACTION +
                                     "', '" + "pagego" + "');");
            // Walks page start indices. For example, 25 items with page length 10 give options "1
            // - 10" (value 0), "11 - 20" (value 10) and "21 - 25" (value 20). An option is
            // preselected only when firstItem falls exactly on a page boundary.
            for (int i = 0; i < itemcount; i = i + pagelength) {
                Option item = new Option();
                int pagemax = Math.min(i + pagelength, itemcount) - 1;
                item.setLabel("" + (i + 1) + " - " + (pagemax + 1));
                item.setValue("" + i);
                if (i == firstItem)
                    item.setSelected(true);
                pageSelector.addOption(item);
            }
            cell2.addElement(pageSelector);
            cell2.addElement(new Text(" / " + itemcount));
        }
        else {
            Text indexinfo = new Text("" + (firstItem + 1) + " - " +
                                      (lastItem + 1) + " / " + itemcount);
            cell2.addElement(indexinfo);
        }

        // Add (last and) "next page" links
        Cell cell3 = new Cell();
        cursorRow.addCell(cell3);
        cell3.setWidth("5%");
        cell3.setNowrap(true);
        cell3.setHorizontalAlign(HorizontalAlign.RIGHT);
        // Forward links appear only while items remain after the current page's last item.
        if (lastItem < (itemcount - 1)) {
            cell3.addElement(getCursorLink(table, "widgets/table/right.gif",
                    "Next page", "pagen"));
            cell3.addElement(getCursorLink(table, "widgets/table/right-double.gif",
                    "Last page", "pagel"));
        }
        else
            cell3.addElement(SpecialCharacter.NBSP);
    }

    /**
     * Wraps a resource image in a link whose href sends the given command string (pagef, pagep,
     * pagen or pagel) to the table's action moniker.
     */
    private Link getCursorLink(Table table,
                               String resourcename, String altname,
                               String command) {
        Link link = new Link(new Image(RenderKit.getResourcePath() +
                                       resourcename, altname),
                             "javascript:command('wWdg_" +
                             table.getID().toStringForm() +
                             ComponentConstants.MONIKER_ACTION +
                             "', '" + command + "');");
        return link;
    }

    /**
     * Adds one header row: an optional selection column, an optional row-header placeholder, then
     * one cell per visible column. This is the same column order addRows produces, so header and
     * data cells line up. actualcount decides whether the select-all menu is offered.
     */
    private void addColumnHeaders(int actualcount,
                                  Table table,
                                  String componentType,
                                  at.jku.fim.welearn.rendering.elements.basic.Table outputTable) {
        String columnHeaderClass = componentType + "-column-header";
        String rowHeaderClass = componentType + "-row-header";
        Row row = new Row();
        outputTable.addRow(row);

        // Add column-headers
        Cell cell;

        // Generate the selection column header with optional
        // "select all/deselect all" links
        if (table.isSelectable()) {
            cell = new Cell();
            cell.setWidth("1%");
            cell.setCssClass(columnHeaderClass);
            // The select/deselect-all links are offered only for an enabled multi-select table
            // with items; in every other case the cell holds a non-breaking space.
            if (table.isEnabled() && table.isMultiSelect() && actualcount > 0) {
                at.jku.fim.welearn.rendering.elements.basic.Table container =
                        new at.jku.fim.welearn.rendering.elements.basic.Table();
                container.setCssClass("tight");
                container.setCellpadding(0);
                container.setCellspacing(0);
                Row menu = new Row();
                container.addRow(menu);
                Cell selectall = new Cell();
                selectall.addElement(new Link(new Image(RenderKit.getResourcePath() +
                                                        "widgets/table/select.gif",
                                                        "Select all items in this page"),
                                              "javascript:doSelections(true);"));
                menu.addCell(selectall);
                Cell deselectall = new Cell();
                deselectall.addElement(new Link(new Image(RenderKit.getResourcePath() +
                                                          "widgets/table/unselect.gif",
                                                          "Deselect all items in this page"),
                                                "javascript:doSelections(false);"));
                menu.addCell(deselectall);

                // Add menu
                cell.addElement(container);
            }
            else {
                cell.addElement(SpecialCharacter.NBSP);
            }
            row.addCell(cell);
        }

        // Generate row header cell if row headers are enabled
        if (table.getRowHeaderMode() != -1) {
            cell = new Cell();
            row.addCell(cell);
            cell.setCssClass(rowHeaderClass);
            cell.addElement(SpecialCharacter.NBSP);
        }

        // Generate rest of the column headers
        boolean sortingdisabled = table.size() == 0;
        // The header, icon and alignment arrays are read by position in the visible-column order,
        // so they are expected to be at least as long as the visible columns.
        String[] colheaders = table.getColumnHeaders();
        Resource[] colicons = table.getColumnIcons();
        String[] colalignments = table.getColumnAlignments();
        Object[] visible = table.getVisibleColumns();
        int headermode = table.getColumnHeaderMode();
        for (int i = 0; i < visible.length; i++) {
            cell = new Cell();
            row.addCell(cell);
            cell.setCssClass(columnHeaderClass);
            setCellAlignment(cell, colalignments[i]);

            // If column has specified icon, add it
            if (colicons[i] != null) {
                Image headerIcon = RenderingUtils
                        .getImageFromResource(colicons[i]);
                headerIcon.setAlternativeText(colheaders[i]);
                cell.addElement(headerIcon);
            }

            String headerInfo = null;
            // Mode 1 uses the explicit header, which may be null. Mode 2 falls back to the column
            // ID's string when no header is set. Any other mode shows the column ID's string.
            switch (headermode) {
            default:
                headerInfo = visible[i].toString();
                break;
            case 1:
                headerInfo = colheaders[i];
                break;
            case 2:
                headerInfo = colheaders[i];
                if (headerInfo == null)
                    headerInfo = visible[i].toString();
                break;
            }

            // If mode is enabled, make clickable header link
            if (!sortingdisabled && table.canSortByColumn(visible[i])) {
                boolean currentlySorted = false;
                Link link = new Link();
                cell.addElement(link);
                link.setElement(new Text(headerInfo));
                String nextSortDirCmdPart = "asc";
                Object sortId = table.getSortColumn();
                currentlySorted = visible[i].equals(sortId);
                if (currentlySorted) {
                    SortingOrder sorder = table.getSortOrder();
                    // If ascending sorting, show reverse sorting icon
                    if (SortingOrder.ASCENDING.equals(sorder)) {
                        cell.addElement(new Image(RenderKit.getResourcePath() +
                                                  "widgets/table/up.gif"));
                        nextSortDirCmdPart = "dsc";
                    } // If descending sorting, show sort disabling icon
                    else if (SortingOrder.DESCENDING.equals(sorder)) {
                        cell.addElement(new Image(RenderKit.getResourcePath() +
                                                  "widgets/table/down.gif"));
                        nextSortDirCmdPart = "none";
                    } // If sorting disabled, show sort ascending icon
                    else {
                        nextSortDirCmdPart = "asc";
                    }
                }
                // The command argument is "sortby:<column id>:<next order>". For example, column
                // "name" that is currently ascending yields "sortby:name:dsc".
                link.setReference("javascript:command('wWdg_" +
                                  table.getID().toStringForm() +
                                  ComponentConstants.MONIKER_ACTION +
                                  "', '" +
                                  "sortby" +
                                  ":" +
                                  visible[i] +
                                  ":" +
                                  nextSortDirCmdPart +
                                  "');");
            }
            else {
                cell.addElement(new Text(headerInfo));
            }
        }
    }

    /**
     * Reads the visible cells as a matrix indexed [field][row]. Entry 0 holds item keys, 1
     * captions, 2 row-header icons, 3 item IDs, and 4 + j the value for visible column j. Each
     * item becomes one row holding an optional selection cell, an optional row header, the data
     * cells and an optional actions cell. The last step writes the selectionArray script into the
     * table's first cell.
     */
    private void addRows(Table table,
                         String componentType,
                         at.jku.fim.welearn.rendering.elements.basic.Table outputTable) {
        Resource resource;
        String caption;
        String[] colalignments;
        Table.ColumnDecorator[] columnDecorators;
        Object[] visibles;
        Object[][] cells;

        colalignments = table.getColumnAlignments();
        columnDecorators = table.getColumnDecorators();
        visibles = table.getVisibleColumns();
        cells = table.getVisibleCells();

        int columnSpan = visibles.length;
        boolean renderrowheaders = table.getRowHeaderMode() != -1;
        boolean selectable = table.isSelectable();
        boolean multiselect = selectable && table.isMultiSelect();
        // When the table is disabled or read-only, selection inputs are marked read-only and
        // embedded child components are disabled.
        boolean selectitemsdisabled = !table.isEnabled() || table.isReadOnly();
        // Clicking a selection input submits only when the table is immediate and the render kit
        // has DHTML turned on.
        boolean submitonchange = table.isImmediate() && RenderKit.getUseDHTML();
        // A column counts as component-valued when its declared type is Component or a subtype.
        boolean iscomponentvalued[] = new boolean[columnSpan];
        for (int i = 0; i < columnSpan; i++) {
            iscomponentvalued[i] = Component.class.isAssignableFrom(table.getType(visibles[i]));
        }
        // All selection inputs share this one field name, and the item key is their value, so the
        // submitted values identify the chosen items.
        String itemSelector = "wWdg_" +
                              table.getID().toStringForm() + "_value";
        String itemAction = "wWdg_" +
                            table.getID().toStringForm() + ComponentConstants.MONIKER_ITEM_ACTION;
        // Rows
        String selectionArray = "[";

        // The row count comes from the item-key entry, so cells is expected to have at least one
        // entry.
        int rowCount = cells[0].length;
        // Counts checkboxes only, giving each one its index in selectionArray; radio buttons do
        // not advance it.
        int targetIndex = 0;

        for (int i = 0; i < rowCount; i++) {
            // Variables used in different parts of rows
            Object itemId = cells[3][i];
            String itemKey = (String) cells[0][i];
            Action[] actions = table.getItemActions(itemId);

            // Determine which attributes to use for this row
            boolean selected = table.isSelected(itemId);
            if (renderrowheaders)
                resource = (Resource) cells[2][i];
            else
                resource = null;
            if (renderrowheaders)
                caption = (String) cells[1][i];
            else
                caption = null;
            Row row = new Row();
            // Selected rows get the class suffix "-selected", e.g. "table-selected".
            row.setCssClass(componentType + (selected ? "-selected" : ""));
            outputTable.addRow(row);
            Cell cell;

            // Selection column for enabled table
            if (selectable) {
                // An item that cannot be selected still gets a blank selection cell, so its later
                // cells stay under the right headers.
                if (table.isSelectable(itemId)) {
                    cell = new Cell();
                    cell.setWidth("1%");
                    cell.setCssClass(componentType + "-select");
                    cell.setHorizontalAlign(HorizontalAlign.CENTER);
                    row.addCell(cell);
                    if (multiselect) {
                        CheckBox checkbox = new CheckBox();
                        checkbox.setName(itemSelector);
                        checkbox.setValue(itemKey);
                        checkbox.setChecked(selected);
                        checkbox.setReadonly(selectitemsdisabled);
                        if (!selectitemsdisabled && submitonchange)
                            checkbox.setOnClick("javascript:doSubmit();");
                        cell.addElement(checkbox);
                        // Each checkbox is listed as 'name[n]', so the client script can tell
                        // apart fields that share one name.
                        selectionArray = addToSelectionArray(itemSelector,
                                                             targetIndex++,
                                                             selectionArray);
                    }
                    else {
                        RadioButton radiobutton = new RadioButton();
                        radiobutton.setName(itemSelector);
                        radiobutton.setValue(itemKey);
                        radiobutton.setChecked(selected);
                        radiobutton.setReadonly(selectitemsdisabled);
                        if (!selectitemsdisabled && submitonchange)
                            radiobutton.setOnClick("javascript:doSubmit();");
                        cell.addElement(radiobutton);
                    }
                }
                else {
                    // "Selection disabled" cell
                    cell = new Cell();
                    cell.setWidth("1%");
                    cell.setCssClass(componentType + "-select");
                    row.addCell(cell);
                    cell.addElement(SpecialCharacter.NBSP);
                }
            }

            if (renderrowheaders) {
                // Add row header with icon and caption
                cell = new Cell();
                cell.setWidth("1%");
                cell.setCssClass(componentType + "-row-header");
                row.addCell(cell);
                if (resource != null) {
                    cell.addElement(RenderingUtils
                            .getImageFromResource(resource));
                }
                // Row-header mode 5 shows only the icon and leaves out the caption text.
                if (table.getRowHeaderMode() != 5)
                    cell.addElement(new Text(caption));
            }

            // Other visible cells
            for (int j = 0; j < columnSpan; j++) {
                cell = new Cell();
                cell.setCssClass(componentType);
                setCellAlignment(cell, colalignments[j]);
                row.addCell(cell);
                // A column decorator overrides both component rendering and plain text for every
                // cell in its column.
                if (columnDecorators[j] != null) {
                    // Fill cell with columndecorator output
                    columnDecorators[j].render(cell, cells[4 + j][i]);
                }
                else if (iscomponentvalued[j]
                         && (cells[4 + j][i] instanceof Component)) {
                    // If cell contents valued with UI component, just paint it
                    Component childUI = (Component) cells[4 + j][i];
                    if (childUI != null) {
                        // Inherit enablement from the table's selection state
                        childUI.setEnabled(!selectitemsdisabled);
                        // Render some known components somewhat non-verbosely
                        String uiCaptionVal;
                        // Icons get their caption as text ahead of the image, and description and
                        // error output is not added.
                        if (childUI instanceof Icon) {
                            // Render caption string for images
                            uiCaptionVal = childUI.getCaption();
                            if (uiCaptionVal != null && uiCaptionVal.length() > 0)
                                cell.addElement(new Text(uiCaptionVal));
                            // Paint the image
                            RenderKit.getRendererFor(childUI)
                                     .render(cell, childUI, true);
                        }
                        else {
                            // Get (optional) caption and icon and render them
                            uiCaptionVal = childUI.getCaption();
                            // Links and image buttons show their own icons, so the separate icon
                            // image is added only for other component types.
                            if (!(childUI instanceof at.jku.fim.welearn.widgets.ui.Link)
                                    && !(childUI instanceof ImageButton))
                                if (childUI.getIcon() != null) {
                                    Image icon = RenderingUtils
                                            .getImageFromResource(childUI
                                                    .getIcon());
                                    icon.setAlternativeText(uiCaptionVal);
                                    cell.addElement(icon);
                                }
                            // Buttons and links render their own caption, so the separate caption
                            // text and line break are added only for other components.
                            if (uiCaptionVal != null && uiCaptionVal.length() > 0
                                && !(childUI instanceof Button
                                     || childUI instanceof at.jku.fim.welearn.widgets.ui.Link)) {
                                // Add caption text
                                cell.addElement(new Text(uiCaptionVal));
                                cell.addElement(new Break());
                            }
                            RenderingUtils.addDescriptionAndErrors(cell,
                                                                   childUI);
                            // Paint normal child components in regular way
                            RenderKit.getRendererFor(childUI)
                                     .render(cell, childUI, true);
                            // If button is made in switchMode, include it's
                            // caption here
                            if (childUI instanceof Button) {
                                Button buttonUI = (Button) childUI;
                                if (buttonUI.isSwitchMode())
                                    cell.addElement(new Text(uiCaptionVal));
                            }
                        }
                    }
                    else
                        cell.addElement(SpecialCharacter.NBSP);
                }
                else {
                    // Normal string output
                    String text = null;
                    // A null value or an empty string produces a non-breaking space so the cell
                    // keeps its height.
                    Object datao = cells[4 + j][i];
                    if (datao != null)
                        text = datao.toString();
                    if (text != null && text.length() > 0)
                        cell.addElement(new Text(text));
                    else
                        cell.addElement(SpecialCharacter.NBSP);
                }
            }

            // The actions cell is added only for items that have actions, with "|" placed between
            // consecutive actions.
            if (actions != null && actions.length > 0) {
                // Add actions
                cell = new Cell();
                cell.setWidth("1%");
                cell.setCssClass(componentType + "-actions");
                row.addCell(cell);
                String actionUrl;
                for (int j = 0; j < actions.length; j++) {
                    if (j > 0)
                        cell.addElement(new Text("|"));
                    Action action = actions[j];
                    // The command argument joins the item key and the action key with a comma. For
                    // example, key "3" with action key "7" gives '3,7'.
                    actionUrl = "javascript:command('" + itemAction + "', '" +
                                itemKey + "," + table.getActionKey(action) + "');";
                    // An action with an icon becomes an image link, and one without an icon
                    // becomes a button labelled with its caption; both use the same command.
                    if (action.getIcon() != null) {
                        Image icon = RenderingUtils
                                .getImageFromResource(action.getIcon());
                        icon.setAlternativeText(action.getCaption());
                        cell.addElement(new Link(icon, actionUrl));
                    }
                    else {
                        SimpleButton button = new SimpleButton();
                        button.setValue(action.getCaption());
                        button.setOnClick(actionUrl);
                        cell.addElement(button);
                    }
                }
            }
        }
        // Insert the selection array initialization into the first cell of
        // the table
        try {
            JavaScript scriptinit = new JavaScript();
            // With no comma the array has at most one entry, and its "[0]" index is stripped. One
            // checkbox gives "['wWdg_ID_value'" and then "selectionArray = ['wWdg_ID_value'];".
            // With no checkboxes the result is "selectionArray = [];".
            if (selectionArray.indexOf(",") == -1)
                selectionArray = selectionArray.replaceAll("\\[0\\]", "");
            scriptinit.addSourceCode("selectionArray = " + selectionArray + "];");
            // The script goes into the first cell of the first row, which is the header row when
            // headers are shown. If the table has no rows or cells, the iterator throws, the
            // exception is swallowed and no script is written.
            outputTable.iterator().next().iterator().next()
                    .addElement(scriptinit);
        }
        catch (Exception e) {
            // no elements, forget it
        }
    }

    /*
     * Appends the indexed element name to the javascript selection array
     * literal, used to tell apart fields with the same name.
     */
    private String addToSelectionArray(String elementName,
                                       int index, String selectionArray) {
        // Only the first entry follows the opening bracket directly; every later entry needs a
        // comma before it.
        if (selectionArray.charAt(selectionArray.length() - 1) != '[')
            selectionArray += ","; // Comma needed if not first element
        selectionArray += "'" + elementName + "[" + index + "]'";
        return selectionArray;
    }

    /**
     * Maps the alignment codes "b", "c" and "e" to left, center and right. A null or any other
     * code leaves the cell's default alignment.
     */
    private void setCellAlignment(Cell cell, String alignment) {
        // If alignment is specified, set the alignment
        if (alignment != null) {
            if ("b".equals(alignment))
                cell.setHorizontalAlign(HorizontalAlign.LEFT);
            else if ("c".equals(alignment))
                cell.setHorizontalAlign(HorizontalAlign.CENTER);
            else if ("e".equals(alignment))
                cell.setHorizontalAlign(HorizontalAlign.RIGHT);
        }
    }

}
