/*
 * Turns high-level widgets (info boxes, boxes, list tables, menus, top bar, toolbar, task bar)
 * into HTML. It builds trees of basic Table, Row, Cell, Link and Text elements and hands them to
 * the inherited render methods, which write them out through the shared indentation helper.
 * renderTopElement writes the page frame: the head with meta, stylesheet, title, onLoad script and
 * the imports gathered from the top container. It then writes the body, dispatching each child
 * through accept back into this engine. The three colour fields are read each time a widget is
 * rendered, so a setter call changes every later render. The top bar is built in a chain:
 * render(TopBar) fills a cell through buildInnerTobBarTable, which fills a cell through
 * buildTopBarMenu.
 */
package at.jku.fim.welearn.rendering.engine.html;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.RequiredImport;
import at.jku.fim.welearn.rendering.elements.RequiredImportsList;
import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.ListTable;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItem;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItemIterator;
import at.jku.fim.welearn.rendering.elements.advanced.SimpleMenu;
import at.jku.fim.welearn.rendering.elements.advanced.Task;
import at.jku.fim.welearn.rendering.elements.advanced.TaskBar;
import at.jku.fim.welearn.rendering.elements.advanced.TaskIterator;
import at.jku.fim.welearn.rendering.elements.advanced.Toolbar;
import at.jku.fim.welearn.rendering.elements.advanced.TopBar;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontSize;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.RowIterator;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Target;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.util.Util;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Implements an Advanced HTML Render Engine.
 * 
 */
public class StandardDesign extends BasicHtmlEngine {

	/**
	 * Written unescaped into the content attribute of the GENERATOR meta tag in every page head.
	 */
	private static String GENERATOR = "HTML-AdvancedRenderEngine, written 2002 by Jane Sample";

	/**
	 * Default for mainColor, the colour of title bars, frame tables and the top bar background.
	 */
	public static final Color STANDARD_MAINCOLOR = new Color(167, 178, 216);

	/**
	 * Default for secundaryColor, used behind the top bar menu row and each task tab.
	 */
	public static final Color STANDARD_SECUNDARYCOLOR = new Color(220, 224, 240);

	public static final Color STANDARD_BACKGROUNDCOLOR = Color.WHITE;

	/**
	 * Resource paths here are relative; the renderers prefix them with the bar's resource path.
	 */
	public static final String LOGO_PATH = "standard/logo.gif";

	public static final String WHITE_PIXEL_PATH = "standard/white_pixel.gif";

	public static final String CLOSER_ICON_PATH =
		"standard/close_xp_blue_19x19.gif";

	public static final String REFRESH_ONLINE_USERS_PIC =
		"menus/online_users_reload.gif";

	/**
	 * Per-instance colours start at the defaults above and can be replaced through the setters.
	 */
	private Color mainColor = STANDARD_MAINCOLOR;

	private Color secundaryColor = STANDARD_SECUNDARYCOLOR;

	private Color backgroundColor = STANDARD_BACKGROUNDCOLOR;

	private Color linkColor = new Color(0, 51, 153);

	/**
	 * Steps run in document order: the head is finished, including every import, before any body
	 * child is rendered. This is needed because imports are collected from the whole top container
	 * up front, not while the children render.
	 */
	protected void renderTopElement(
		String title,
		OutputElementContainer top,
		JavaScript onLoad,
		PrintWriter out) {
		indentation.indentPrintln(out, "<html>");
		indentation.println(out);
		indentation.indentPrintln(out, "<head>");
		indentation.indentPrintln(
			out,
			"<meta name=\"GENERATOR\" content=\""
				+ GENERATOR
				+ "\">");

		indentation.indentPrintln(
			out,
			"<link href=\"resources/widgets/widgets.css\" rel=\"stylesheet\" type=\"text/css\" />");

		indentation.indentPrint(out, "<title>");

		// A null title still yields an empty title element.
		if (title != null) {
			indentation.print(out, title);
		}

		indentation.println(out, "</title>");
		if (onLoad != null) {
			// The onLoad script is rendered inside the head, before any collected imports.
			render(onLoad, out);
		}

		//check if any imports are required
		RequiredImportsList imports = new RequiredImportsList();
		// The container fills the list with the imports its elements need. Each import is then
		// written by type: stylesheet as a link tag, script as a script tag with src, inline
		// script rendered directly. Any other type is skipped.
		top.requiredImports(imports);

		if (!imports.isEmpty()) {

			Iterator iter = imports.iterator();
			while (iter.hasNext()) {
				RequiredImport imp = (RequiredImport) iter.next();
				if (RequiredImport.STYLESHEET.equals(imp.getType())) {
					indentation.indentPrintln(
						out,
						"<link href=\""
							+ imp.getSource().toString()
							+ "\" rel=\"stylesheet\" type=\"text/css\" />");
				} else if (RequiredImport.SCRIPT.equals(imp.getType())) {
					indentation.indentPrintln(
						out,
						"<script type=\"text/javascript\" src=\""
							+ imp.getSource().toString()
							+ "\"></script>");
				} else if (RequiredImport.SCRIPT_INLINE.equals(imp.getType())) {
					render(imp.getScript(), out);
				}
			}

		}

		indentation.indentPrintln(out, "</head>");
		indentation.println(out);
		indentation.indentPrintln(
			out,
			"<body marginheight=\"0\" marginwidth=\"0\" rightmargin=\"0\" topmargin=\"0\" leftmargin=\"0\">");
		indentation.println(out);

		OutputElementIterator iter = top.iterator();
		while (iter.hasNext()) {
			// Visitor dispatch: each child calls back the render overload that matches its own
			// type on this engine.
			iter.next().accept(this, out);
		}

		indentation.println(out);
		indentation.indentPrintln(out, "</body>");
		indentation.println(out);
		indentation.indentPrintln(out, "</html>");
	}

	/**
	 * Produces two tables rendered one after the other. The first is a title bar: a nowrap title
	 * cell at 100% width, which pushes the toolbar cells to the right edge. The second is a frame:
	 * an outer mainColor table with padding 1 around an inner backgroundColor table with padding
	 * 5, so the main colour shows as a thin border around the content.
	 */
	public void render(InfoBox box, PrintWriter out) {
		Table table1 = new Table();
		table1.setWidth("100%");
		table1.setBorder(0);
		table1.setCellspacing(0);
		table1.setCellpadding(2);
		table1.setBackgroundColor(mainColor);

		Text title = new Text(box.getTitle());
		Toolbar toolbar = box.getToolbar();
		// Title
		title.setCssClass("boxtitle");
		Cell cell1 = new Cell();
		cell1.addElement(SpecialCharacter.NBSP);
		cell1.addElement(title);
		cell1.setWidth("100%");
		cell1.setNowrap(true);

		Row titelRow = new Row();
		titelRow.addCell(cell1);
		if (toolbar != null) {
			MenuItemIterator iter = toolbar.iterator();
			while (iter.hasNext()) {
				MenuItem item = iter.next();
				// Hidden toolbar items get no cell at all.
				if (!item.isVisible()) {
					continue;
				}
				Icon icon = item.getIcon();
				Image img = null;
				AbstractOutputElement elem = null;
				if (icon != null) {
					// A small icon is preferred. When the item has no icon, or no image fits, the
					// link shows the item label as text instead.
					img = icon.getBestFit(Icon.SIZE_SMALL, Icon.SIZE_SMALL);
				}
				if (img == null) {
					Link link = new Link(new Text(item.getLabel()), item.getReference());
					link.setOnClick(item.getOnClick());
					elem = link;
				} else {
					Link link = new Link(img, item.getReference());
					link.setOnClick(item.getOnClick());
					elem = link;
				}
				((Link) elem).setTarget(item.getTarget());
				titelRow.addCell(new Cell(elem));
			}
		}

		table1.addRow(titelRow);

		// When the inherited comments flag is on, an HTML comment with the box title is written
		// just before the title table.
		if (comments) {
			indentation.println(out);
			indentation.indentPrintln(out, "<!-- InfoBox: " + box.getTitle() + " -->");
		}

		render(table1, out);

		/////////////////////////////////////////

		Table table = new Table();
		table.setWidth("100%");
		table.setBorder(0);
		table.setCellspacing(0);
		table.setCellpadding(1);
		table.setBackgroundColor(mainColor);

		Table table2 = new Table();
		table2.setWidth("100%");
		table2.setBorder(0);
		table2.setCellspacing(0);
		table2.setCellpadding(5);
		table2.setBackgroundColor(backgroundColor);

		Cell cell = new Cell();
		OutputElementIterator iter = box.iterator();
		while (iter.hasNext()) {
			cell.addElement(iter.next());
		}

		table2.addRow(new Row(cell));
		table.addRow(new Row(new Cell(table2)));
		render(table, out);
	}

	public void render(Box box, PrintWriter out) {
		String title = box.getTitle();
		// The title bar is emitted only for a non-null, non-empty title. No widths are set in this
		// method, so both tables shrink to their content, unlike the full-width InfoBox.
		if (title != null && title.length() != 0) {
			Table table1 = new Table();
			table1.setBorder(0);
			table1.setCellspacing(0);
			table1.setCellpadding(1);
			table1.setBackgroundColor(mainColor);

			Text ts = new Text(title);
			ts.setCssClass("boxtitle");
			Cell cell1 = new Cell();
			cell1.addElement(SpecialCharacter.NBSP);
			cell1.addElement(ts);
			cell1.addElement(SpecialCharacter.NBSP);
			table1.addRow(new Row(cell1));
			render(table1, out);
		}

		Table table = new Table();
		table.setBorder(0);
		table.setCellspacing(0);
		table.setCellpadding(1);
		table.setBackgroundColor(mainColor);

		Table table2 = new Table();
		table2.setBorder(0);
		table2.setCellspacing(0);
		table2.setCellpadding(5);
		table2.setBackgroundColor(backgroundColor);

		// The inner table is put into the frame before it holds any rows; its row is added below,
		// before rendering.
		table.addRow(new Row(new Cell(table2)));

		OutputElementIterator iter = box.iterator();

		Cell cell = new Cell();
		while (iter.hasNext()) {
			cell.addElement(iter.next());
		}

		table2.addRow(new Row(cell));
		render(table, out);
	}

	public void render(ListTable table, PrintWriter out) {

		Table realTable = new Table();
		realTable.setBorder(0);
		realTable.setCellspacing(1);
		realTable.setCellpadding(2);
		realTable.setWidth(table.getWidth());

		RowIterator iter = table.iterator();

		// Only when the table is headlined and has at least one row does the first row get the
		// gray header background. Every other row gets the listtable-row CSS class.
		if (iter.hasNext() && table.isHeadlined()) {
			Row r = iter.next();
			r.setBackgroundColor(Color.GRAY);
			realTable.addRow(r);
		}

		while (iter.hasNext()) {
			Row r = iter.next();
			r.setCssClass("listtable-row");
			realTable.addRow(r);
		}

		// The table is wrapped in a div with class listtable so the stylesheet can style the whole
		// list.
		Div div = new Div();
		div.setCssClass("listtable");
		div.addElement(realTable);

		render(div, out);
	}

	public void render(SimpleMenu menu, PrintWriter out) {
		MenuItem item = menu.getCurrentItem();
		String titile = null;

		// The heading is the current item's label, falling back to the menu title when there is no
		// current item or it has no label. For example, with current item "Courses" the heading is
		// "Courses" and the body lists that item's children. With no current item, the body lists
		// the menu's own items.
		if (item == null || item.getLabel() == null) {
			titile = menu.getTitle();
		} else {
			titile = item.getLabel();
		}
		Target target = menu.getTarget();

		/////////////////////////////////////////
		Table table1 = new Table();
		table1.setWidth("100%");
		table1.setBorder(0);
		table1.setCellspacing(0);
		table1.setCellpadding(2);
		table1.setBackgroundColor(mainColor);

		Text title = new Text(titile);
		Toolbar toolbar = menu.getToolbar();
		// Title
		title.setCssClass("boxtitle");
		Cell cell1 = new Cell();
		cell1.addElement(SpecialCharacter.NBSP);
		cell1.addElement(title);
		cell1.setWidth("100%");
		cell1.setNowrap(true);

		Row titelRow = new Row();
		titelRow.addCell(cell1);
		// Toolbar cells are built as in render(InfoBox): hidden items skipped, small icon if
		// available, otherwise a label link.
		if (toolbar != null) {
			MenuItemIterator iter = toolbar.iterator();
			while (iter.hasNext()) {
				MenuItem mitem = iter.next();
				if (!mitem.isVisible()) {
					continue;
				}
				Icon icon = mitem.getIcon();
				Image img = null;
				if (icon != null) {
					img = icon.getBestFit(Icon.SIZE_SMALL, Icon.SIZE_SMALL);
				}
				AbstractOutputElement elem = null;
				if (img == null) {
					Link link1 =
						new Link(new Text(mitem.getLabel()), mitem.getReference());
					link1.setOnClick(mitem.getOnClick());
					elem = link1;
				} else {
					Link link2 = new Link(img, mitem.getReference());
					link2.setOnClick(mitem.getOnClick());
					elem = link2;
				}
				Cell c = new Cell(elem);
				titelRow.addCell(c);
			}
		}

		table1.addRow(titelRow);

		if (comments) {
			indentation.println(out);
			indentation.indentPrintln(out, "<!-- Menu: " + titile + " -->");
		}

		render(table1, out);

		/////////////////////////////////////////

		Table table = new Table();
		table.setWidth("100%");
		table.setBorder(0);
		table.setCellspacing(0);
		table.setCellpadding(1);
		table.setBackgroundColor(mainColor);

		Table table2 = new Table();
		table2.setWidth("100%");
		table2.setBorder(0);
		table2.setCellspacing(0);
		table2.setCellpadding(5);
		table2.setBackgroundColor(backgroundColor);

		MenuItemIterator iter1;
		if (item != null) {
			iter1 = item.iterator();
		} else {
			iter1 = menu.iterator();
		}

		while (iter1.hasNext()) {
			MenuItem mitem = iter1.next();
			if (!mitem.isVisible()) {
				continue;
			}
			Row r = new Row();

			Icon icon = mitem.getIcon();
			Image img = null;
			// Icon lookup falls back from small to medium to large. Whatever image is found is
			// then forced to SIZE_SMALL in both width and height, so every row's icon column lines
			// up.
			if (icon != null) {
				img = icon.getSmall();
				if (img == null) {
					img = icon.getMedium();
					if (img == null) {
						img = icon.getLarge();
					}
				}
			}
			if (img != null) {
				img.setWidth(Icon.SIZE_SMALL);
				img.setHeight(Icon.SIZE_SMALL);
				r.addCell(new Cell(img));
			} else {
				// A non-breaking space keeps the icon column present in rows without an image.
				r.addCell(new Cell(SpecialCharacter.NBSP));
			}

			AbstractOutputElement elem;
			// Enabled items become links, taking a target in this order: the item's own target,
			// then the menu's target, then none. Disabled items are plain text.
			if (mitem.isEnabled()) {
				if (mitem.getTarget() != null) {
					elem =
						new Link(new Text(mitem.getLabel()), mitem.getReference(), mitem.getTarget());
				} else if (target != null) {
					elem =
						new Link(new Text(mitem.getLabel()), mitem.getReference(), target);
				} else {
					elem = new Link(new Text(mitem.getLabel()), mitem.getReference());
				}
			} else {
				elem = new Text(mitem.getLabel());
			}

			Cell c = new Cell(elem);
			// The label cell takes 100% width so the icon cell stays as narrow as its image.
			c.setWidth("100%");
			r.addCell(c);

			table2.addRow(r);
		}

		table.addRow(new Row(new Cell(table2)));
		render(table, out);
	}
	
	public void render(TopBar bar, PrintWriter out) {
		String resPath = bar.getResourcePath();
		// A null resource path becomes empty, so the image paths stay relative as they are.
		if (resPath == null) {
			resPath = "";
		}

		Table table1 = new Table();
		table1.setBorder(0);
		table1.setWidth("100%");
		table1.setBackgroundColor(mainColor);
		table1.setCellpadding(0);
		table1.setCellspacing(0);

		Row row1 = new Row();
		Cell cell1 = new Cell();
		// The logo sits in a narrow left cell. The 100% wide second cell is filled by
		// buildInnerTobBarTable before the table is rendered.
		cell1.addElement(new Image(resPath + LOGO_PATH));
		row1.addCell(cell1);

		Cell cell2 = new Cell();
		cell2.setWidth("100%");
		row1.addCell(cell2);
		table1.addRow(row1);
		buildInnerTobBarTable(bar, cell2);
		render(table1, out);
	}

	/**
	 * Adds to cont a table with three rows: status and refresh link, a 1-pixel separator line, and
	 * the menu row filled by buildTopBarMenu.
	 */
	private void buildInnerTobBarTable(TopBar bar, OutputElementContainer cont) {
		Text statusText = bar.getStatusText();
		String status = "";

		int num = bar.getNumOnlineUsers();
		if (num > 0) {
			// status is still empty here, so appending it again adds nothing. For example, 3 users
			// gives "3 logged in users - " and 1 gives "1 logged in user - ". Zero or a negative
			// count leaves the status empty.
			status += status + num + " logged in user" + (num > 1 ? "s" : "");
			status += " - ";
		}

		String resPath = bar.getResourcePath();
		if (resPath == null) {
			resPath = "";
		}

		Table table1 = new Table();
		table1.setBorder(0);
		table1.setWidth("100%");
		Row row1 = new Row();

		Cell cell12 = new Cell();
		Font font = new Font();
		font.setColor(Color.WHITE);
		font.setSize(FontSize.X_SMALL);
		Text t = new Text(status, font);

		Image resLogo = new Image(resPath + REFRESH_ONLINE_USERS_PIC);
		resLogo.setAlternativeText("Refresh number of online users");
		// The refresh icon reloads the current page through a javascript: URL, which re-requests
		// the user count.
		cell12.addElement(new Link(resLogo, "javascript:window.location.reload();"));

		cell12.addElement(t);

		// Extra status text takes the same white x-small font. The cell is right-aligned only when
		// such text exists.
		if (statusText != null) {
			statusText.setFont(font);
			cell12.addElement(statusText);
			cell12.setHorizontalAlign(HorizontalAlign.RIGHT);
		}

		row1.addCell(cell12);
		table1.addRow(row1);

		Row row2 = new Row();
		Cell cell22 = new Cell();
		// A white pixel image stretched to full width and 1 pixel high draws the separator line.
		Image img = new Image(resPath + WHITE_PIXEL_PATH);
		img.setWidth("100%");
		img.setHeight("1");
		cell22.addElement(img);

		row2.addCell(cell22);
		table1.addRow(row2);

		Row row = new Row();
		Cell cell2 = new Cell();
		row.addCell(cell2);
		table1.addRow(row);
		buildTopBarMenu(bar, cell2);
		cont.addElement(table1);
	}

	/**
	 * Puts all menu items as centred cells in one row on secundaryColor. Item labels must be
	 * non-null, because equalsIgnoreCase is called on them. Labels equal to login or logout, in
	 * any case, get a lighter cell background.
	 */
	private void buildTopBarMenu(TopBar bar, OutputElementContainer cont) {
		Table table1 = new Table();
		table1.setBorder(0);
		table1.setWidth("100%");

		Row row1 = new Row();
		row1.setBackgroundColor(secundaryColor);

		Font font = new Font();
		font.setWeight(FontWeight.BOLD);

		MenuItemIterator iter = bar.menuItemIterator();
		while (iter.hasNext()) {
			MenuItem item = iter.next();
			Cell cell = new Cell();
			cell.setHorizontalAlign(HorizontalAlign.CENTER);

			if (item.getLabel().equalsIgnoreCase("login")
				|| item.getLabel().equalsIgnoreCase("logout")) {
				cell.setBackgroundColor(new Color(240, 240, 255));
			}

			Text text = new Text(item.getLabel());
			text.setFont(font);

			AbstractOutputElement eo;

			if (item.isEnabled()) {
				Link link = new Link();
				link.setElement(text);
				link.setReference(item.getReference());
				link.setTarget(item.getTarget());
				eo = link;
			} else {
				eo = text;
			}

			// Only the small icon is used here, with no fallback to other sizes. A disabled item's
			// icon is passed through Util.renderDisabled and added without a link. An enabled
			// item's icon gets its own link to the same reference and target as the label,
			// followed by a space.
			Image i = item.getIcon() == null ? null : item.getIcon().getSmall();
			if (i != null) {
				if (!item.isEnabled()) {
					Util.renderDisabled(i);
					cell.addElement(i);
				} else {
					Link link = new Link();
					link.setElement(i);
					link.setReference(item.getReference());
					link.setTarget(item.getTarget());
					cell.addElement(link);
				}
				cell.addElement(SpecialCharacter.NBSP);
			}

			cell.addElement(eo);
			row1.addCell(cell);
		}

		table1.addRow(row1);
		cont.addElement(table1);
	}

	/**
	 * Lays out every item in a single row, whether or not it is visible. Enabled items become
	 * links (icon if a medium image fits, else label) carrying onClick and, when set, the target.
	 * Disabled items show the same icon or label without a link.
	 */
	public void render(Toolbar toolbar, PrintWriter out) {
		Table table = new Table();
		Row row = new Row();
		MenuItemIterator iter = toolbar.iterator();
		while (iter.hasNext()) {
			MenuItem item = iter.next();
			Icon icon = item.getIcon();
			Image img = icon == null ? null : icon.getBestFit(Icon.SIZE_MEDIUM, Icon.SIZE_MEDIUM);
			if (item.isEnabled()) {
				Link link = new Link();
				if (img == null) {
					link.setElement(new Text(item.getLabel()));
				} else {
					link.setElement(img);
				}
				link.setReference(item.getReference());
				link.setOnClick(item.getOnClick());
				if (item.getTarget() != null) {
					link.setTarget(item.getTarget());
				}
				row.addCell(new Cell(link));
			} else {
				if (img == null) {
					row.addCell(new Cell(new Text(item.getLabel())));
				} else {
					row.addCell(new Cell(img));
				}
			}
		}
		table.addRow(row);

		Table table1 = new Table();
		render(table, out);
	}

	public Color getMainColor() {
		return mainColor;
	}

	/**
	 * A new colour applies to widgets rendered afterwards; nothing already written is changed.
	 */
	public void setMainColor(Color mainColor) {
		this.mainColor = mainColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Color getSecundaryColor() {
		return secundaryColor;
	}

	public void setSecundaryColor(Color secundaryColor) {
		this.secundaryColor = secundaryColor;
	}

	/**
	 * Each task becomes a small secundaryColor table, holding an optional icon, the label and a
	 * close link, placed in its own cell of one row inside a mainColor table.
	 */
	public void render(TaskBar bar, PrintWriter out) {
		String resPath = bar.getResourcePath();
		Table t1 = new Table();
		t1.setBorder(0);
		t1.setBackgroundColor(mainColor);

		Row r1 = new Row();
		TaskIterator iter = bar.iterator();

		Font linkFont = new Font();
		linkFont.setWeight(FontWeight.BOLD);
		Font activeFont = new Font();
		activeFont.setWeight(FontWeight.BOLD);
		activeFont.setColor(mainColor);

		while (iter.hasNext()) {
			Task t = iter.next();
			Table t2 = new Table();
			t2.setBorder(0);
			t2.setBackgroundColor(secundaryColor);
			t2.setCellspacing(0);
			t2.setCellpadding(1);

			Row r2 = new Row();
			Icon icon = t.getIcon();
			Image img = null;
			if (icon != null) {
				img = icon.getBestFit(Icon.SIZE_SMALL, Icon.SIZE_SMALL);
			}
			if (img != null) {
				r2.addCell(new Cell(img));
			}

			Cell c = new Cell();
			AbstractOutputElement oe = null;

			// The active task is found by reference identity. It is shown as bold text in
			// mainColor and not as a link, so it stands out from the bold link labels of the other
			// tasks.
			if (t != bar.getActiveTask()) {
				Link link = new Link();
				link.setElement(new Text(t.getLabel(), linkFont));
				link.setReference(t.getReference());
				if (t.getTarget() != null) {
					// The task's target value is wrapped in a new Target, and only when one is
					// set.
					link.setTarget(new Target(t.getTarget()));
				}
				oe = link;
			} else {
				oe = new Text(t.getLabel(), activeFont);
			}

			c.addElement(oe);
			r2.addCell(c);

			// Every task needs a closer item, since its reference and target are read for the
			// close link. The close icon path gets the bar's resource path as a prefix.
			MenuItem closer = t.getCloser();
			Link link = new Link();
			Image image = new Image(resPath + CLOSER_ICON_PATH);
			if (image != null) {
				link.setElement(image);
			} else {
				link.setElement(new Text(closer.getLabel()));
			}

			link.setReference(closer.getReference());
			link.setTarget(closer.getTarget());

			r2.addCell(new Cell(link));

			t2.addRow(r2);
			r1.addCell(new Cell(t2));
		}
		t1.addRow(r1);

		render(t1, out);
	}

}
