/*
 * Renders composite widgets (info boxes, framed boxes, striped list tables and menus) by turning
 * each into basic Table, Row, Cell, Link and Text elements and passing them to the inherited table
 * renderer. renderTopElement writes the page skeleton: head, generated styles and optional script,
 * then calls each top-level element's accept with this engine and the writer. Three colour fields
 * set the look. mainColor fills title bars and the one-pixel frame around content, backgroundColor
 * fills the page and inner tables, and secundaryColor stripes list rows. Indentation and the
 * comments flag come from the base engine.
 */
package at.jku.fim.welearn.rendering.engine.html;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.ListTable;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItem;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItemIterator;
import at.jku.fim.welearn.rendering.elements.advanced.SimpleMenu;
import at.jku.fim.welearn.rendering.elements.advanced.Toolbar;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontFamily;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.RowIterator;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Target;
import at.jku.fim.welearn.rendering.elements.basic.Text;

import java.io.PrintWriter;

public class AdvancedHtmlEngine extends BasicHtmlEngine {
	// engine generator name
	private static String GENERATOR = "HTML-AdvancedRenderEngine, written 2002 by Alex Sample";

	public static final Color STANDARD_MAINCOLOR = Color.RED;

	public static final Color STANDARD_SECUNDARYCOLOR = Color.LIGHTGRAY;

	public static final Color STANDARD_BACKGROUNDCOLOR = Color.WHITE;

	/**
	 * These start at the STANDARD_ constants and are read at render time, so a setter changes only
	 * output rendered after it is called.
	 */
	private Color mainColor = STANDARD_MAINCOLOR;

	private Color secundaryColor = STANDARD_SECUNDARYCOLOR;

	private Color backgroundColor = STANDARD_BACKGROUNDCOLOR;

	/**
	 * Output order: html, head with generator meta, stylesheet link and title, inline CSS,
	 * optional script, then the body holding every container child in iteration order.
	 */
	protected void renderTopElement(String title, OutputElementContainer container, JavaScript javascript,
			PrintWriter out) {
		OutputElement element;
		indentation.indentPrintln(out, "<html>");
		indentation.println(out);
		indentation.indentPrintln(out, "<head>");
		indentation.indentPrintln(out, "<meta name=\"GENERATOR\" content=\"" + GENERATOR + "\">");
		indentation.indentPrintln(out, "<link href=\"resources/widgets/widgets.css\" rel=\"stylesheet\" type=\"text/css\" />");
		indentation.indentPrint(out, "<title>");
		// With a null title the title element is written empty.
		if (title != null)
			indentation.print(out, title);
		indentation.println(out, "</title>");
		indentation.indentPrintln(out, "<style type=\"text/css\">");
		// begin comment
		indentation.indentPrintln(out, "<!--");
		Font font = new Font();
		font.addFamily(FontFamily.ARIAL);
		font.addFamily(FontFamily.HELVETICA);
		font.addFamily(FontFamily.SAN_SERIF);
		String family = fontStyleString(font);
		indentation.indentPrintln(out, "BODY {background-color:#" + hexString(backgroundColor) + ";" + family + "}");
		indentation.indentPrintln(out, "TD {" + family + "}");
		// The same Font object is reused, so .boxtitle keeps the Arial/Helvetica/sans-serif
		// families and adds bold text in the background colour, which stands out on title bars
		// filled with mainColor.
		font.setColor(backgroundColor);
		font.setWeight(FontWeight.BOLD);
		family = fontStyleString(font);
		indentation.indentPrintln(out, ".boxtitle {" + family + "}");
		indentation.indentPrintln(out, "-->");
		// end comment
		indentation.indentPrintln(out, "</style>");
		if (javascript != null) {
			render(javascript, out);
		}
		indentation.indentPrintln(out, "</head>");
		indentation.println(out);
		indentation.indentPrintln(out,
				"<body marginheight=\"0\" marginwidth=\"0\" rightmargin=\"0\" topmargin=\"0\"leftmargin=\"0\">");
		indentation.println(out);
		// Each element picks its own rendering by calling accept with this engine, which lets
		// subclasses such as this one add widget overloads.
		OutputElementIterator iterator = container.iterator();
		while (iterator.hasNext()) {
			element = iterator.next();
			element.accept(this, out);
		}
		indentation.println(out);
		indentation.indentPrintln(out, "</body>");
		indentation.println(out);
		indentation.indentPrintln(out, "</html>");
	}

	/**
	 * Builds a full-width title bar, then a framed content area. The bar's first cell holds a
	 * non-breaking space and the title, is 100% wide and does not wrap, so each visible toolbar
	 * item gets its own narrow cell at the right.
	 */
	public void render(InfoBox element, PrintWriter out) {
		Table table;
		Row row;
		Cell cell;
		Text text;

		// main table
		table = new Table();
		table.setWidth("100%");
		table.setBorder(0);
		table.setCellspacing(0);
		table.setCellpadding(2);
		table.setBackgroundColor(mainColor);
		text = new Text(element.getTitle());
		Toolbar toolbar = element.getToolbar();
		text.setCssClass("boxtitle");
		cell = new Cell();
		cell.addElement(SpecialCharacter.NBSP);
		cell.addElement(text);
		cell.setWidth("100%");
		cell.setNowrap(true);
		row = new Row();
		row.addCell(cell);
		if (toolbar != null) {
			MenuItemIterator iterator = toolbar.iterator();
			AbstractOutputElement currentElement;
			MenuItem currentItem;
			Link link;
			while (iterator.hasNext()) {
				currentItem = iterator.next();
				if (currentItem.isVisible()) {
					Icon icon = currentItem.getIcon();
					Image image = null;
					if(icon != null){
						// Takes the icon image that best fits the small size. If there is no icon,
						// or no image fits, the item falls back to a text link with its label.
						// Both branches carry the item's onClick.
						image = icon.getBestFit(Icon.SIZE_SMALL, Icon.SIZE_SMALL);		
									
					}
					if (image == null) {
						link = new Link(new Text(currentItem.getLabel()), currentItem.getReference());
						link.setOnClick(currentItem.getOnClick());
						currentElement = link;
					} else {
						link = new Link(image, currentItem.getReference());
						link.setOnClick(currentItem.getOnClick());
						currentElement = link;
					}
					cell = new Cell(currentElement);
					row.addCell(cell);
				}
			}
		}
		table.addRow(row);
		
		// When the inherited comments flag is on, an HTML comment with the box title is written
		// before the tables to mark the box in the page source.
		if (comments) {
			indentation.println(out);
			indentation.indentPrintln(out, "<!-- InfoBox: " + element.getTitle() + " -->");
		}
		render(table, out);

		// outer table
		Table outerTable = new Table();
		outerTable.setWidth("100%");
		outerTable.setBorder(0);
		outerTable.setCellspacing(0);
		outerTable.setCellpadding(1);
		outerTable.setBackgroundColor(mainColor);

		// inner table
		Table innerTable = new Table();
		innerTable.setWidth("100%");
		innerTable.setBorder(0);
		innerTable.setCellspacing(0);
		innerTable.setCellpadding(5);
		innerTable.setBackgroundColor(backgroundColor);

		cell = new Cell();
		// All child elements go into one cell, so they flow together inside the frame and are not
		// split into rows.
		OutputElementIterator iterator = element.iterator();
		while (iterator.hasNext()) {
			cell.addElement(iterator.next());
		}
		innerTable.addRow(new Row(cell));
		// add inner cell
		outerTable.addRow(new Row(new Cell(innerTable)));
		render(outerTable, out);
	}

	/**
	 * Like an info box, but without a toolbar or 100% widths, so both tables shrink to fit their
	 * content.
	 */
	public void render(Box element, PrintWriter out) {
		Table table;
		Row row;
		Cell cell;
		Text text;
		String title;
		
		// Title
		title = element.getTitle();
		// The title bar is skipped for a null or empty title, leaving only the framed content.
		if (title != null && title.length() != 0) {
			// main table
			table = new Table();
			table.setBorder(0);
			table.setCellspacing(0);
			table.setCellpadding(1);
			table.setBackgroundColor(mainColor);
			text = new Text(title);
			text.setCssClass("boxtitle");
			cell = new Cell();
			cell.addElement(SpecialCharacter.NBSP);
			cell.addElement(text);
			cell.addElement(SpecialCharacter.NBSP);
			table.addRow(new Row(cell));
			render(table, out);
		}

		// outer table
		table = new Table();
		table.setBorder(0);
		table.setCellspacing(0);
		table.setCellpadding(1);
		table.setBackgroundColor(mainColor);

		// inner table
		Table innerTable = new Table();
		innerTable.setBorder(0);
		innerTable.setCellspacing(0);
		innerTable.setCellpadding(5);
		innerTable.setBackgroundColor(backgroundColor);
		table.addRow(new Row(new Cell(innerTable)));

		OutputElementIterator iterator = element.iterator();
		cell = new Cell();
		while (iterator.hasNext()) {
			cell.addElement(iterator.next());
		}
		innerTable.addRow(new Row(cell));
		render(table, out);
	}

	/**
	 * Copies the rows into a table and stripes them, setting the background on the Row objects the
	 * ListTable returns.
	 */
	public void render(ListTable element, PrintWriter out) {
		Table table = new Table();
		table.setBorder(0);
		table.setCellspacing(1);
		table.setCellpadding(2);
		table.setWidth(element.getWidth());

		// Striping starts with a coloured row. Without a headline, rows A, B, C get
		// secundaryColor, none, secundaryColor.
		boolean secundary = true;

		RowIterator iterator = element.iterator();
		// With a headline, the first row turns gray and the flag is cleared, so for H, A, B, C,
		// row A stays uncoloured, B gets secundaryColor and C stays uncoloured. If there are no
		// rows, the headline is skipped.
		if (iterator.hasNext() && element.isHeadlined()) {
			// first line of table displayed as headline
			Row row = iterator.next();
			row.setBackgroundColor(Color.GRAY);
			table.addRow(row);
			secundary = false;
		}
		while (iterator.hasNext()) {
			Row row = iterator.next();
			if (secundary) {
				row.setBackgroundColor(secundaryColor);
				secundary = false;
			} else {
				secundary = true;
			}
			table.addRow(row);
		}
		render(table, out);
	}

	/**
	 * The menu shows a title bar with the current item's label (the menu title if there is no
	 * current item or it has no label), a toolbar like an info box, and a frame listing the
	 * entries.
	 */
	public void render(SimpleMenu element, PrintWriter out) {
		String title;
		MenuItem item;
		AbstractOutputElement currentElement;

		item = element.getCurrentItem();
		if (item != null && item.getLabel() != null)
			title = item.getLabel();
		else
			title = element.getTitle();
		Target target = element.getTarget();
		Table table;
		Row row;
		Cell cell;
		Text text;

		// main table
		table = new Table();
		table.setWidth("100%");
		table.setBorder(0);
		table.setCellspacing(0);
		table.setCellpadding(2);
		table.setBackgroundColor(mainColor);
		text = new Text(title);
		Toolbar toolbar = element.getToolbar();
		text.setCssClass("boxtitle");
		cell = new Cell();
		cell.addElement(SpecialCharacter.NBSP);
		cell.addElement(text);
		cell.setWidth("100%");
		cell.setNowrap(true);
		row = new Row();
		row.addCell(cell);
		if (toolbar != null) {
			MenuItemIterator iterator = toolbar.iterator();
			MenuItem currentItem;
			Link link;
			while (iterator.hasNext()) {
				currentItem = iterator.next();
				if (currentItem.isVisible()) {
					Icon icon = currentItem.getIcon();
					Image image = null;
					if(icon != null){
						image = icon.getBestFit(Icon.SIZE_SMALL, Icon.SIZE_SMALL);		

							
					}
					if (image == null) {
						link = new Link(new Text(currentItem.getLabel()), currentItem.getReference());
						link.setOnClick(currentItem.getOnClick());
						currentElement = link;
					} else {
						link = new Link(image, currentItem.getReference());
						link.setOnClick(currentItem.getOnClick());
						currentElement = link;
					}
					cell = new Cell(currentElement);
					row.addCell(cell);
				}
			}
		}
		table.addRow(row);
		if (comments) {
			indentation.println(out);
			indentation.indentPrintln(out, "<!-- Menu: " + title + " -->");
		}
		render(table, out);

		// outer table
		Table outerTable = new Table();
		outerTable.setWidth("100%");
		outerTable.setBorder(0);
		outerTable.setCellspacing(0);
		outerTable.setCellpadding(1);
		outerTable.setBackgroundColor(mainColor);

		// inner table
		Table innerTable = new Table();
		innerTable.setWidth("100%");
		innerTable.setBorder(0);
		innerTable.setCellspacing(0);
		innerTable.setCellpadding(5);
		innerTable.setBackgroundColor(backgroundColor);

		MenuItemIterator iterator;
		// if an item exists, we iterate through his children
		if (item != null) {
			iterator = item.iterator();
		} else {
			iterator = element.iterator();
		}
		while (iterator.hasNext()) {
			// The loop reuses item, so from here on it no longer refers to the current item chosen
			// above.
			item = iterator.next();
			if (item.isVisible()) {
				row = new Row();
				Icon icon = item.getIcon();
				Image image = null;
				// Tries the small image first, then medium, then large.
				if(icon != null ){
					image = icon.getSmall();
					if(image == null){
						image = icon.getMedium();
						if(image == null){
							image = icon.getLarge();
						}
					}
				}
				if (image != null) {
					// Whichever image was found is drawn at SIZE_SMALL in both width and height,
					// so a medium or large picture is scaled down. If there is no image, a
					// non-breaking space keeps the icon column aligned.
					image.setWidth(Icon.SIZE_SMALL);
					image.setHeight(Icon.SIZE_SMALL);
					row.addCell(new Cell(image));
				} else {
					row.addCell(new Cell(SpecialCharacter.NBSP));
				}
				// check if the current item should be link
				if (item.isEnabled()) {
					if (item.getTarget() != null) {
						currentElement = new Link(new Text(item.getLabel()), item.getReference(), item
								.getTarget());
					} else {
						if (target != null)
							currentElement = new Link(new Text(item.getLabel()), item.getReference(),
									target);
						else
							currentElement = new Link(new Text(item.getLabel()), item.getReference());
					}
				} else {
					currentElement = new Text(item.getLabel());
				}
				cell = new Cell(currentElement);
				// The label cell is 100% wide, so the icon column stays as narrow as its content.
				cell.setWidth("100%");
				row.addCell(cell);
				innerTable.addRow(row);
			}
		}

		outerTable.addRow(new Row(new Cell(innerTable)));
		render(outerTable, out);
	}

	/**
	 * Gets the mainColor.
	 * 
	 * @return Returns a Color
	 */
	public Color getMainColor() {
		return mainColor;
	}

	/**
	 * Sets the mainColor.
	 * 
	 * @param mainColor
	 *            The mainColor to set
	 */
	public void setMainColor(Color mainColor) {
		this.mainColor = mainColor;
	}

	/**
	 * Gets the backgroundColor.
	 * 
	 * @return Returns a Color
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Sets the backgroundColor.
	 * 
	 * @param backgroundColor
	 *            The backgroundColor to set
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Gets the secundaryColor.
	 * 
	 * @return Returns a Color
	 */
	public Color getSecundaryColor() {
		return secundaryColor;
	}

	/**
	 * Sets the secundaryColor.
	 * 
	 * @param secundaryColor
	 *            The secundaryColor to set
	 */
	public void setSecundaryColor(Color secundaryColor) {
		this.secundaryColor = secundaryColor;
	}

}
