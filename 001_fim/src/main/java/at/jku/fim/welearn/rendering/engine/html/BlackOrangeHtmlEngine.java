/*
 * Renders page elements for HTML output as nested tables in a four-color scheme. renderTopElement
 * writes the document skeleton (a head with a generator meta tag, title, inline CSS and an
 * optional script), then passes each element of the container to this engine through accept. The
 * overloads for top bars, info boxes, boxes and list tables each build a tree of Table, Row, Cell
 * and Text objects in memory and hand it to the Table overload of render, so none of it is written
 * until that call. All of these methods share the four color fields.
 */
package at.jku.fim.welearn.rendering.engine.html;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.ListTable;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItem;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItemIterator;
import at.jku.fim.welearn.rendering.elements.advanced.Toolbar;
import at.jku.fim.welearn.rendering.elements.advanced.TopBar;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontFamily;
import at.jku.fim.welearn.rendering.elements.basic.FontSize;
import at.jku.fim.welearn.rendering.elements.basic.FontStyle;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.RowIterator;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;

import java.io.PrintWriter;

public class BlackOrangeHtmlEngine extends BasicHtmlEngine {

    /**
     * Emitted verbatim as the content of the GENERATOR meta tag in the head of every page this
     * engine writes.
     */
    private static String GENERATOR = "HTML-BlackOrangeRenderEngine, written by Jane Sample, 2002";
    public static final Color STANDARD_MAINCOLOR = Color.ORANGE;
    public static final Color STANDARD_SECUNDARYCOLOR = Color.GRAY;
    public static final Color STANDARD_BACKGROUNDCOLOR = Color.WHITE;
    public static final Color STANDARD_SECONDARYBACKGROUNDCOLOR = Color.BLACK;

    /**
     * Frame color: outer tables with cellpadding 1 use it as background, so it shows as a thin
     * border around the inner table of menu buttons, info boxes and boxes.
     */
    private Color mainColor = STANDARD_MAINCOLOR;
    /**
     * Fill of the menu-button label areas and of the InfoBox and Box header bars.
     */
    private Color secundaryColor = STANDARD_SECUNDARYCOLOR;
    /**
     * Page body background and the content area inside each frame; it is also the text color of
     * the .boxtitle CSS class.
     */
    private Color backgroundColor = STANDARD_BACKGROUNDCOLOR;
    /**
     * Background of the top bar's toolbar strip, behind the white status text.
     */
    private Color secondaryBackgroundColor = STANDARD_SECONDARYBACKGROUNDCOLOR;


    /**
     * Writes a complete HTML document: the head, then a body with each element of cnt in iteration
     * order. A null titleText gives an empty title element, and a null jss writes no script.
     */
    protected void renderTopElement(String titleText, OutputElementContainer cnt, JavaScript jss, PrintWriter pw) {
        indentation.indentPrintln(pw, "<html>");
        indentation.println(pw);

        // a little bit of header
        indentation.indentPrintln(pw, "<head>");
        indentation.indentPrintln(pw, "<meta name=\"GENERATOR\" content=\"" + GENERATOR + "\">");
        indentation.indentPrint(pw, "<title>");
        if (titleText != null) {
            indentation.print(pw, titleText);
        }
        indentation.println(pw, "</title>");

        // style definition
        indentation.indentPrintln(pw, "<style type=\"text/css\">");
        // Opens an HTML comment around the CSS rules, closed by the "-->" line below, so browsers
        // that don't read style elements don't show the rule text.
        indentation.indentPrintln(pw, "<" + "!--");
        // One Font object is reused: first it yields the family-only rule for BODY and TD, then
        // color and bold weight are added for .boxtitle. Computing strFont before that change
        // keeps color and weight out of the BODY and TD rules.
        Font font = new Font();
        font.addFamily(FontFamily.ARIAL);
        font.addFamily(FontFamily.HELVETICA);
        font.addFamily(FontFamily.SAN_SERIF);
        String strFont = fontStyleString(font);

        indentation.indentPrintln(pw, "BODY {background-color:#" + hexString(backgroundColor) + ";" + strFont + "}");
        indentation.indentPrintln(pw, "TD {" + strFont + "}");
        font.setColor(backgroundColor);
        font.setWeight(FontWeight.BOLD);
        strFont = fontStyleString(font);
        indentation.indentPrintln(pw, ".boxtitle {" + strFont + "}");
        indentation.indentPrintln(pw, "-->");
        indentation.indentPrintln(pw, "</style>");

        // dump javascript if available
        if (jss != null) {
            // The script is written before the closing head tag, so it ends up inside the head.
            render(jss, pw);
        }
        // end header
        indentation.indentPrintln(pw, "</head>");
        indentation.println(pw);

        // start body
        indentation.indentPrintln(pw, "<body marginheight=\"0\" marginwidth=\"0\" rightmargin=\"0\" topmargin=\"0\"leftmargin=\"0\">");
        indentation.println(pw);
        // Each element receives this engine and the writer through accept, and the elements are
        // written in the order the iterator returns them.
        OutputElementIterator iter = cnt.iterator();
        while (iter.hasNext()) {
            iter.next().accept(this, pw);
        }
        indentation.println(pw);
        indentation.indentPrintln(pw, "</body>");
        indentation.println(pw);

        // end body and html
        indentation.indentPrintln(pw, "</html>");
    }

    /**
     * Builds the page header as one outer row: a logo cell 200 wide and a content cell. The
     * content cell holds a nested table with two rows, the toolbar strip on top and the menu
     * buttons below. The whole tree is written by the single render call at the end.
     */
    public void render(TopBar bar, PrintWriter pw) {
        Table table = new Table();
        table.setWidth("100%");
        table.setBorder(0);
        table.setCellspacing(0);
        table.setCellpadding(0);
        table.setBackgroundColor(backgroundColor);

        Row row = new Row();
        Cell cell = new Cell();
        Image img = new Image();

        // logo
        row.addCell(cell);
        table.addRow(row);
        cell.addElement(img);
        cell.setWidth("200");
        // The logo path is relative, so the browser resolves it against the URL of the page being
        // served.
        img.setSource("logo.gif");
        img.setWidth("200");
        img.setAlternativeText("WeLearn Webenvironment for Learning");

        // content (black/orange area)
        Cell cellContent = new Cell();
        Table tableContent = new Table();
        row.addCell(cellContent);
        cellContent.addElement(tableContent);

        // set content attributes
        tableContent.setWidth("100%");
        tableContent.setBorder(0);
        tableContent.setCellspacing(0);
        tableContent.setCellpadding(0);
        tableContent.setBackgroundColor(backgroundColor);

        // Toolbars
        Row rowToolbar = new Row();
        Cell cellRightAlign = new Cell();
        rowToolbar.addCell(cellRightAlign);
        tableContent.addRow(rowToolbar);

        // table for toolbar
        Table tableToolbar = new Table();
        cellRightAlign.addElement(tableToolbar);
        cellRightAlign.setVerticalAlign(VerticalAlign.TOP);

        tableToolbar.setWidth("100%");
        tableToolbar.setBorder(0);
        tableToolbar.setCellspacing(0);
        // Cellpadding 3 spaces the toolbar and status cells inside the secondaryBackgroundColor
        // strip.
        tableToolbar.setCellpadding(3);
        tableToolbar.setBackgroundColor(secondaryBackgroundColor);

        // row for toolbar
        Row barRow = new Row();
        Cell barCell = new Cell();
        barRow.addCell(barCell);
        tableToolbar.addRow(barRow);
        MenuItem m;

        // render through toolbar
        Toolbar toolbar = bar.getToolbar();
        // The iterator is taken only when a toolbar exists. Without one, barCell stays empty, but
        // the row still gets the status cell, so the strip keeps its layout.
        MenuItemIterator iter = toolbar != null ? toolbar.iterator() : null;
        if (toolbar != null) {
            barCell.addElement(toolbar);
            barCell.setHorizontalAlign(HorizontalAlign.LEFT);
            barCell.setWidth("60%");
            barCell.setHeight("26");
            barCell.setVerticalAlign(VerticalAlign.MIDDLE);

            if (iter != null) {
                while (iter.hasNext()) {
                    m = iter.next();
                    if (m.isVisible() && m.getIcon() != null) {
                        // Only visible items with an icon add their small icon image, one after
                        // another in the same cell, after the toolbar element itself.
                        barCell.addElement(m.getIcon().getSmall());
                    }
                }
            }
        }

        // statustext
        Cell textCell = new Cell();
        barRow.addCell(textCell);
        // The status text is shown white and extra small on the black strip. This font is set on
        // the Text returned by getStatusText.
        Text statusText = bar.getStatusText();

        Font textFont = new Font();
        textFont.setStyle(FontStyle.NORMAL);
        textFont.setSize(FontSize.XX_SMALL);
        textFont.setColor(Color.WHITE);
        textFont.addFamily(FontFamily.ARIAL);
        textFont.addFamily(FontFamily.SERIF);
        statusText.setFont(textFont);

        textCell.addElement(statusText);
        textCell.setHorizontalAlign(HorizontalAlign.RIGHT);
        textCell.setVerticalAlign(VerticalAlign.MIDDLE);

        // Menu
        Row rowMenu = new Row();
        Cell cellLeftAlign = new Cell();
        rowMenu.addCell(cellLeftAlign);
        tableContent.addRow(rowMenu);

        // table for menu
        Table tableMenu = new Table();
        cellLeftAlign.addElement(tableMenu);

        // row for menu
        Row menuRow = new Row();
        tableMenu.addRow(menuRow);

        tableMenu.setWidth("100%");
        tableMenu.setBorder(0);
        tableMenu.setCellspacing(3);
        tableMenu.setCellpadding(0);
        tableMenu.setBackgroundColor(backgroundColor);

        // render everything in menu
        Cell menuCell;
        // A null iterator leaves menuRow without cells, so the menu row renders empty.
        MenuItemIterator iterator = bar.menuItemIterator();

        // declare menu font
        Font menuFont = new Font();
        menuFont.setStyle(FontStyle.NORMAL);
        menuFont.setSize(FontSize.SMALL);
        menuFont.setWeight(FontWeight.BOLD);
        menuFont.setColor(Color.BLACK);
        menuFont.addFamily(FontFamily.TAHOMA);
        menuFont.addFamily(FontFamily.ARIAL);
        menuFont.addFamily(FontFamily.SERIF);

        if (iterator != null) {
            while (iterator.hasNext()) {
                m = iterator.next();

                // only render if element is visible
                if (m.isVisible()) {
                    // Each visible item gets its own cell in the single menuRow, so items line up
                    // left to right in iteration order. Hidden items leave no gap.
                    menuCell = new Cell();
                    menuRow.addCell(menuCell);

                    // frame table
                    Table tableFrame = new Table();
                    Row rowFrame = new Row();
                    Cell cellFrame = new Cell();
                    rowFrame.addCell(cellFrame);
                    tableFrame.addRow(rowFrame);
                    menuCell.addElement(tableFrame);
                    menuCell.setHeight("32");

                    tableFrame.setWidth("100%");
                    tableFrame.setBorder(0);
                    tableFrame.setBackgroundColor(mainColor);
                    tableFrame.setCellspacing(0);
                    tableFrame.setCellpadding(1);

                    // label table
                    Table tableMain = new Table();
                    Row rowMain = new Row();
                    Cell cellMain = new Cell();
                    rowMain.addCell(cellMain);
                    tableMain.addRow(rowMain);
                    cellFrame.addElement(tableMain);

                    tableMain.setWidth("100%");
                    tableMain.setBorder(0);
                    tableMain.setBackgroundColor(secundaryColor);
                    tableMain.setCellspacing(0);

                    // render only label
                    Text textMenu = new Text(m.getLabel());
                    textMenu.setFont(menuFont);
                    cellMain.addElement(textMenu);
                    cellMain.setHorizontalAlign(HorizontalAlign.CENTER);
                    cellMain.setVerticalAlign(VerticalAlign.MIDDLE);
                }
            }
        }
        // Everything built above is written now. Until this call nothing of the top bar has
        // reached pw.
        render(table, pw);
    }

    /**
     * Writes two tables one after the other: a full-width header bar with the title and toolbar
     * links, then a mainColor frame holding the box content. The header is written before the
     * content table is even built.
     */
    public void render(InfoBox box, PrintWriter pw) {
        Table table = new Table();
        table.setWidth("100%");
        table.setBorder(0);
        table.setCellspacing(0);
        table.setCellpadding(2);
        table.setBackgroundColor(secundaryColor);
        Text text = new Text(box.getTitle());
        Toolbar toolbar = box.getToolbar();

        // set font for box header
        Font font = new Font();
        font.setStyle(FontStyle.NORMAL);
        font.setSize(FontSize.SMALL);
        font.setWeight(FontWeight.BOLD);
        font.setColor(Color.BLACK);
        font.addFamily(FontFamily.ARIAL);
        font.addFamily(FontFamily.TAHOMA);
        font.addFamily(FontFamily.SERIF);

        // set font to text
        text.setFont(font);

        // create cell and row with attributes for box header
        Cell cell = new Cell();
        // The leading non-breaking space keeps the title off the left edge. Nowrap and width 100%
        // let the title cell take all free width, so the toolbar cells after it are pushed to the
        // right and sized to their content.
        cell.addElement(SpecialCharacter.NBSP);
        cell.addElement(text);
        cell.setWidth("100%");
        cell.setNowrap(true);
        Row row = new Row();
        row.addCell(cell);

        // render Toolbar if existing
        if (toolbar != null) {
            // Each visible toolbar item becomes one extra cell to the right of the title, in
            // iteration order.
            MenuItemIterator iter = toolbar.iterator();
            while (iter.hasNext()) {
                MenuItem m = iter.next();

                if (m.isVisible()) {
                    // render icon as link if available on toolbar
                    Icon icon = m.getIcon();
                    Image small = null;
                    if (icon != null) {
                        small = icon.getBestFit(Icon.SIZE_SMALL, Icon.SIZE_SMALL);
                    }
                    Link link;
                    // Falls back to a text link showing the label whenever no small image is
                    // obtained, whether the item has no icon or getBestFit returns null.
                    if (small == null) {
                        link = new Link(new Text(m.getLabel()), m.getReference());
                    } else {
                        link = new Link(small, m.getReference());
                    }
                    Cell cellLink = new Cell(link);
                    row.addCell(cellLink);
                }
            }
        }
        table.addRow(row);

        // render output inside table
        if (comments) {
            // When the comments flag is set, an HTML comment naming the box is written just before
            // its header, so the page source shows where each info box starts.
            indentation.println(pw);
            indentation.indentPrintln(pw, "<!-- InfoBox: " + box.getTitle() + " -->");
        }
        render(table, pw);

        // Reassigning table begins the content part. The header table has already been written and
        // is not touched again.
        table = new Table();
        table.setWidth("100%");
        table.setBorder(0);
        table.setCellspacing(0);
        // Padding 1 on the mainColor table draws a thin border around the backgroundColor table.
        // Padding 5 inside that table spaces the content away from the border.
        table.setCellpadding(1);
        table.setBackgroundColor(mainColor);

        Table tableForTableMain = new Table();
        tableForTableMain.setWidth("100%");
        tableForTableMain.setBorder(0);
        tableForTableMain.setCellspacing(0);
        tableForTableMain.setCellpadding(5);
        tableForTableMain.setBackgroundColor(backgroundColor);

        Cell cellForTableMain = new Cell();
        // All box children go into one cell in iteration order. An empty box still writes the
        // frame with an empty cell.
        OutputElementIterator iterator = box.iterator();
        while (iterator.hasNext()) {
            cellForTableMain.addElement(iterator.next());
        }

        tableForTableMain.addRow(new Row(cellForTableMain));
        table.addRow(new Row(new Cell(tableForTableMain)));
        render(table, pw);
    }

    /**
     * Works like the InfoBox but has no toolbar and sets no width, so header and frame are sized
     * to their content. The header bar is written only for a non-null, non-empty title; otherwise
     * only the frame appears.
     */
    public void render(Box box, PrintWriter pw) {
        String title = box.getTitle();

        // if title is set
        if (title != null && title.length() != 0) {
            Table table = new Table();
            table.setBorder(0);
            table.setCellspacing(0);
            table.setCellpadding(1);
            table.setBackgroundColor(secundaryColor);
            Text text = new Text(title);

            // set font for box header
            Font font = new Font();
            font.setStyle(FontStyle.NORMAL);
            font.setSize(FontSize.SMALL);
            font.setWeight(FontWeight.BOLD);
            font.setColor(Color.BLACK);
            font.addFamily(FontFamily.ARIAL);
            font.addFamily(FontFamily.TAHOMA);
            font.addFamily(FontFamily.SERIF);

            // add font to text
            text.setFont(font);

            Cell cell = new Cell();
            // Non-breaking spaces on both sides pad the title inside the header bar.
            cell.addElement(SpecialCharacter.NBSP);
            cell.addElement(text);
            cell.addElement(SpecialCharacter.NBSP);
            table.addRow(new Row(cell));

            // The header is written at once, before the frame is built, so it appears directly
            // above the frame in the output.
            render(table, pw);
        }

        // box frame
        Table table = new Table();
        table.setBorder(0);
        table.setCellspacing(0);
        table.setCellpadding(1);
        table.setBackgroundColor(mainColor);

        Table tableMain = new Table();
        tableMain.setBorder(0);
        tableMain.setCellspacing(0);
        tableMain.setCellpadding(5);
        tableMain.setBackgroundColor(backgroundColor);
        // The frame table wraps tableMain in its only cell. Rows added to tableMain afterwards
        // still appear, because the frame holds the table itself.
        table.addRow(new Row(new Cell(tableMain)));

        // iterate through box content
        OutputElementIterator iterator = box.iterator();
        Cell cellMain = new Cell();

        while (iterator.hasNext()) {
            cellMain.addElement(iterator.next());
        }

        tableMain.addRow(new Row(cellMain));
        render(table, pw);
    }

    /**
     * Puts the list's rows into a new Table with alternating gray backgrounds, keeping the width
     * the list asks for. The rows returned by the iterator get their background set directly and
     * are then added to the new table.
     */
    public void render(ListTable listTable, PrintWriter pw) {
        Table table = new Table();
        table.setBorder(0);
        table.setCellspacing(1);
        table.setCellpadding(2);
        table.setWidth(listTable.getWidth());
        boolean gray = true;
        RowIterator iter = listTable.iterator();

        // The headline check sits inside hasNext, so an empty list never reads a headline row. A
        // headlined list gets LIGHTORANGE on its first row.
        if (iter.hasNext()) {
            if (listTable.isHeadlined()) {
                Row row = iter.next();
                row.setBackgroundColor(Color.LIGHTORANGE);
                table.addRow(row);
                gray = false;   // first row is the headline, the rows after it alternate starting without gray
            }
        }

        // gray flips on every row, so every second row is set to GRAY and the others keep whatever
        // background they had. Without a headline, data rows 1 and 3 are gray. With a headline,
        // the first data row is not gray, so data rows 2 and 4 are.
        while (iter.hasNext()) {
            Row row = iter.next();
            if (gray) {
                row.setBackgroundColor(Color.GRAY);
                gray = false;
            } else {
                gray = true;
            }
            table.addRow(row);
        }
        // Output happens only here, after every row has been colored and added.
        render(table, pw);
    }
}
