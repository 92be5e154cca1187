/*
 * Turns a tree of output elements into HTML text, and for raw and redirect outputs writes bytes or
 * a redirect to the servlet response instead. Elements are walked by calling accept(this, writer)
 * on each child, which dispatches back to the matching render overload here; each overload writes
 * its tag and recurses into its children. Composite widgets such as info boxes, menus, toolbars,
 * list tables and top bars are not drawn directly: they are rebuilt as Table, Row and Cell trees
 * and handed to the table renderer. One Indentation object is shared by every method, so each
 * change of nesting level or inline mode is paired with a decrement or pop before the method
 * returns. The indentation and the treeview item index are instance fields, so one instance
 * carries state while a render is running.
 */
package at.jku.fim.welearn.rendering.engine.html;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.Frame;
import at.jku.fim.welearn.rendering.elements.FrameIterator;
import at.jku.fim.welearn.rendering.elements.FramePage;
import at.jku.fim.welearn.rendering.elements.FrameSet;
import at.jku.fim.welearn.rendering.elements.MultiOutput;
import at.jku.fim.welearn.rendering.elements.MultiOutputPart;
import at.jku.fim.welearn.rendering.elements.MultiOutputPartIterator;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.Page;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.RedirectOutput;
import at.jku.fim.welearn.rendering.elements.Renderer;
import at.jku.fim.welearn.rendering.elements.RightAlignedContainer;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.SinglePage;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InputCalendar;
import at.jku.fim.welearn.rendering.elements.advanced.ListTable;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItem;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItemIterator;
import at.jku.fim.welearn.rendering.elements.advanced.PopUp;
import at.jku.fim.welearn.rendering.elements.advanced.Refresher;
import at.jku.fim.welearn.rendering.elements.advanced.SimpleMenu;
import at.jku.fim.welearn.rendering.elements.advanced.TaskBar;
import at.jku.fim.welearn.rendering.elements.advanced.Toolbar;
import at.jku.fim.welearn.rendering.elements.advanced.TopBar;
import at.jku.fim.welearn.rendering.elements.advanced.TreeviewMenu;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.CellIterator;
import at.jku.fim.welearn.rendering.elements.basic.CheckBox;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.EmbeddedObject;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontFamilyIterator;
import at.jku.fim.welearn.rendering.elements.basic.FontSize;
import at.jku.fim.welearn.rendering.elements.basic.FontStyle;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Heading;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalRule;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.ImageMap;
import at.jku.fim.welearn.rendering.elements.basic.InputFile;
import at.jku.fim.welearn.rendering.elements.basic.InputHidden;
import at.jku.fim.welearn.rendering.elements.basic.InputImage;
import at.jku.fim.welearn.rendering.elements.basic.InputText;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.OptionIterator;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.Preformated;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.RawHtml;
import at.jku.fim.welearn.rendering.elements.basic.Reset;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.RowIterator;
import at.jku.fim.welearn.rendering.elements.basic.Select;
import at.jku.fim.welearn.rendering.elements.basic.SimpleButton;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.StringIterator;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Target;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.TextArea;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.rendering.engine.Indentation;
import at.jku.fim.welearn.rendering.engine.RenderEngine;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Renders output elements as plain HTML.
 */
public class BasicHtmlEngine implements RenderEngine, Renderer {
    /**
     * To enable the logging category for this class.
     */
    private static final Logger logger = Logger.getLogger(BasicHtmlEngine.class);

    /**
     * Written into the GENERATOR meta tag of every document produced by renderTopElement and by
     * the FramePage renderer.
     */
    private static String GENERATOR = "HTML-BasicRenderEngine, written 2002 by Alex Sample";

    /**
     * Position of the current menu item within the TREE_NODES array built by the treeview
     * renderer. It is reset to 0 at the start of each treeview render and then written during the
     * recursive addItem calls, so its value only means something right after one treeview render;
     * 0 remains when the current item is never found.
     */
    private int indexOfCurItem = 0;

    /**
     * Shared nesting level and inline state for everything written. Methods that call increment or
     * push must call decrement or pop before returning, otherwise every later sibling is printed
     * at the wrong level.
     */
    protected Indentation indentation;

    /**
     * When true, info boxes, embedded info boxes and simple menus print an HTML comment naming the
     * widget and its title just before their table.
     */
    protected boolean comments;

    /**
     * Starts with widget comments switched off and a fresh Indentation object whose step size and
     * starting level are whatever Indentation itself defaults to.
     */
    public BasicHtmlEngine() {
        this.indentation = new Indentation();
        this.comments = false;
    }

    /**
     * Affects only renders that start after the call, because the flag is read inside each widget
     * renderer.
     */
    public void setComments(boolean nc) {
        this.comments = nc;
    }

    /**
     * Changes only the step added per nesting level; the current level itself is left as it is.
     */
    public void setIndent(int i) {
        indentation.setIndentIncrement(i);
    }

    public void render(SystemObjectOutput output, HttpServletResponse response) throws IOException {
        // Output is dispatched by concrete type: RawOutput is streamed as bytes, RedirectOutput
        // only triggers sendRedirect with no body, and every other output is rendered as HTML
        // through the visitor methods.
        if (output instanceof RawOutput) {
            RawOutput rawOutput = (RawOutput) output;
            // A forced download uses the generic binary content type with an attachment
            // disposition, so browsers save the data rather than display it; otherwise the
            // output's own content type is used with an inline disposition. In both cases the
            // location becomes the suggested file name.
            if (rawOutput.isForcedDownload()) {
                response.setContentType("application/octet-stream");
                response.setHeader("Content-Disposition", "attachment; filename=\"" + rawOutput.getLocation() + "\"");
            } else {
                response.setContentType(rawOutput.getContentType());
                response.setHeader("Content-Disposition", "inline; filename=\"" + rawOutput.getLocation() + "\"");
            }
            // The byte stream is used instead of the writer because raw content may be binary; it
            // is flushed and closed here, since render(RawOutput, OutputStream) closes only the
            // input side.
            OutputStream out = response.getOutputStream();
            render(rawOutput, out);
            out.flush();
            out.close();
        } else if (output instanceof RedirectOutput) {
            // No headers other than those set by sendRedirect are written, and the element tree is
            // not visited at all.
            response.sendRedirect(((RedirectOutput) output).getLocation());
        } else {
            // Wenn die PAge keiner anderen, psezielleren Klasse
            // angehoert, dann nimm weil soll aus dem VisitorPatter
            // genutzt werden
            response.setHeader("Cache-Control", "no-cache");
            // Together the three headers tell HTTP/1.0 and HTTP/1.1 clients and proxies not to
            // cache the generated page; the Expires value lies in the past, so any cached copy
            // counts as already stale.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "Thu, 01 Dec 1994 16:00:00 GMT");
            response.setContentType("text/html");
            // The writer is taken only after the headers and content type are set, because the
            // servlet API ignores header changes once the response body is committed; closing it
            // after accept finishes the response.
            PrintWriter w = response.getWriter();
            output.accept(this, w);
            w.close();
        }
    }

    public void render(Page page, OutputStream out) {
        // The stream is wrapped in a PrintWriter that uses the platform default encoding; closing
        // the writer at the end also closes the given stream.
        PrintWriter writer = new PrintWriter(out);
        page.accept(this, writer);
        writer.close();
    }

    public void render(Table table, PrintWriter writer) {
        // Width and height are written only when non-empty. Cellspacing 2 and cellpadding 1 are
        // treated as defaults and omitted, and border is always written. Example: width "100%",
        // spacing 2, padding 0, border 1 gives <table width="100%" cellpadding="0" border="1">.
        String width = table.getWidth();
        String height = table.getHeight();
        HorizontalAlign align = table.getHorizontalAlign();
        int spacing = table.getCellspacing();
        int padding = table.getCellpadding();
        int border = table.getBorder();
        Color color = table.getBackgroundColor();
        Color bColor = table.getBorderColor();
        String bImage = table.getBackgroundImageUrl();
        String cssClass = table.getCssClass();
        String s = "<table";

        // Ob-Optionals
        if (width != null && width.length() > 0) {
            s += " width=\"" + width + "\"";
        }
        if (height != null && height.length() > 0) {
            s += " height=\"" + height + "\"";
        }

        // Optionals
        if (spacing != 2) {
            s += " cellspacing=\"" + spacing + "\"";
        }
        if (padding != 1) {
            s += " cellpadding=\"" + padding + "\"";
        }
        // Only LEFT, CENTER and RIGHT produce an align attribute; JUSTIFY or a null alignment
        // writes nothing.
        if (align == HorizontalAlign.LEFT) {
            s += " align=\"left\"";
        } else if (align == HorizontalAlign.CENTER) {
            s += " align=\"center\"";
        } else if (align == HorizontalAlign.RIGHT) {
            s += " align=\"right\"";
        }

        // Written unconditionally, so a table whose border is 0 still gets border="0".
        s += " border=\"" + border + "\"";

        // A background image takes precedence: the background colour is written only when no image
        // URL is set.
        if (bImage != null) {
            s += " background=\"" + bImage + "\"";
        } else if (color != null) {
            // hexString returns six uppercase hex digits without a prefix, so the # is added here.
            s += " bgcolor=\"#" + hexString(color) + "\"";
        }

        if (bColor != null) {
            s += " bordercolor=\"#" + hexString(bColor) + "\"";
        }

        // style
        if (cssClass != null) {
            s += " class=\"" + cssClass + "\"";
        }

        s += ">";

        // Ausgabe
        indentation.indentPrintln(writer, s);
        // Rows are printed one level deeper than the table tag, and the decrement before </table>
        // restores the level for the table's siblings.
        indentation.increment();
        // Rows are passed straight to render(Row) rather than through accept, so every row of the
        // table goes through the row renderer of this engine.
        RowIterator rit = table.iterator();
        while (rit.hasNext()) {
            render(rit.next(), writer);
        }
        indentation.decrement();
        indentation.indentPrintln(writer, "</table>");
    }

    public void render(Row row, PrintWriter writer) {
        // The row's font is turned into an inline CSS declaration list by fontStyleString; a font
        // with only weight BOLD, as set by the list table renderer for headlined lists, yields
        // style="font-weight:bold".
        String style = null;
        Color color = row.getBackgroundColor();
        style = fontStyleString(row.getFont());
        String cssClass = row.getCssClass();
        String s = "<tr";
        if (color != null) {
            s += " bgcolor=\"#" + hexString(color) + "\"";
        }

        // An empty class string is skipped here, while render(Table) and render(Cell) write any
        // class that is non-null.
        if (cssClass != null && cssClass.length() > 0) {
            s += " class=\"" + cssClass + "\"";
        }
        if (style != null) {
            s += " style=\"" + style + "\"";
        }

        s += ">";
        indentation.indentPrintln(writer, s);
        indentation.increment();
        CellIterator cit = row.iterator();
        while (cit.hasNext()) {
            render(cit.next(), writer);
        }
        indentation.decrement();
        indentation.indentPrintln(writer, "</tr>");
    }

    public void render(Cell cell, PrintWriter writer) {
        // Cell attributes follow the table rules: width and height only when non-empty, vertical
        // and horizontal alignment only for the listed constants, and colspan and rowspan only
        // when they differ from 1.
        String width = cell.getWidth();
        String height = cell.getHeight();
        HorizontalAlign hAlign = cell.getHorizontalAlign();
        VerticalAlign vAlign = cell.getVerticalAlign();
        Color color = cell.getBackgroundColor();

        String cssClass = cell.getCssClass();
        String s = "<td";

        // Ob-Optionals
        if (width != null && width.length() > 0) {
            s += " width=\"" + width + "\"";
        }
        if (height != null && height.length() > 0) {
            s += " height=\"" + height + "\"";
        }

        // Optionals

        if (vAlign == VerticalAlign.TOP) {
            s += " valign=\"top\"";
        } else if (vAlign == VerticalAlign.MIDDLE) {
            s += " valign=\"middle\"";
        } else if (vAlign == VerticalAlign.BASELINE) {
            s += " valign=\"baseline\"";
        } else if (vAlign == VerticalAlign.BOTTOM) {
            s += " valign=\"bottom\"";
        }

        if (hAlign == HorizontalAlign.LEFT) {
            s += " align=\"left\"";
        } else if (hAlign == HorizontalAlign.CENTER) {
            s += " align=\"center\"";
        } else if (hAlign == HorizontalAlign.RIGHT) {
            s += " align=\"right\"";
        } else if (hAlign == HorizontalAlign.JUSTIFY) {
            s += " align=\"justify\"";
        }

        if (color != null) {
            s += " bgcolor=\"#" + hexString(color) + "\"";
        }
        // nowrap is written as a bare attribute with no value.
        if (cell.isNowrap()) {
            s += " nowrap";
        }
        if (cssClass != null) {
            s += " class=\"" + cssClass + "\"";
        }
        // Example: a colspan of 3 adds colspan="3", while the default of 1 writes nothing.
        if (cell.getColspan() != 1) {
            s += " colspan=\"" + cell.getColspan() + "\"";
        }
        if (cell.getRowspan() != 1) {
            s += " rowspan=\"" + cell.getRowspan() + "\"";
        }
        s += ">";
        // The opening tag is printed without a line end; the counting pass below decides the
        // inline mode in which the cell's content and closing tag follow.
        indentation.indentPrint(writer, s);

        // The first pass only counts children: Text, Link and Image count as text, special
        // characters such as NBSP are not counted at all, and everything else counts as a block
        // element.
        OutputElementIterator it = cell.iterator();
        int textCount = 0;
        int elementCount = 0;
        while (it.hasNext()) {
            OutputElement elm = it.next();
            if (elm instanceof Text || elm instanceof Link || elm instanceof Image) {
                textCount++;
            } else if (elm instanceof SpecialCharacter) {
                // special characters are not counted
            } else {
                elementCount++;
            }
        }
        // push saves the current indentation state so that the inline flag set for this cell is
        // undone by the pop after </td> and the parent's mode survives.
        indentation.push();
        // Inline mode is set only for exactly one text-like child and no other element. Example: a
        // Text plus an NBSP counts 1 and 0, so inline is on; two Texts, or a Text and a Table,
        // count 2 and 0 or 1 and 1, so inline is off.
        indentation.setInline(textCount == 1 && elementCount == 0);
        indentation.println(writer);
        indentation.increment();
        // A fresh iterator is needed because the counting loop has exhausted the first one.
        it = cell.iterator();
        while (it.hasNext()) {
            it.next().accept(this, writer);
        }
        indentation.decrement();
        indentation.indentPrint(writer, "</td>");
        // pop runs before the final println, so the line end after </td> follows the enclosing
        // mode rather than the cell's.
        indentation.pop();
        indentation.println(writer);
    }

    public void render(Paragraph paragraph, PrintWriter writer) {
        HorizontalAlign align = paragraph.getHorizontalAlign();
        // Font and alignment are merged into one style attribute through three buildCssString
        // calls: the first opens it with the font style, the second appends the alignment, the
        // third closes the quote.
        String style = fontStyleString(paragraph.getFont());
        String alignStyle = alignStyleString(align);

        // Trace with a bold font and CENTER alignment: style="font-weight:bold, then
        // ;text-align:center is appended, then the closing quote, giving
        // style="font-weight:bold;text-align:center". With neither font nor alignment every call
        // returns null and a bare <p> is printed.
        String cssclassString = buildCssString(null, style);
        if (alignStyle != null) {
            cssclassString = buildCssString(cssclassString, alignStyle);
        }
        cssclassString = buildCssString(cssclassString, null);

        if (cssclassString != null) {
            indentation.indentPrint(writer, "<p " + cssclassString + ">");
        } else {
            indentation.indentPrint(writer, "<p>");
        }

        OutputElementIterator it = paragraph.iterator();
        int textCount = 0;
        int elementCount = 0;
        while (it.hasNext()) {
            OutputElement elm = it.next();
            // Unlike the cell renderer, only Text counts as text here; a Link or an Image counts
            // as an element, so a paragraph holding just one link is not put into inline mode.
            if (elm instanceof Text) {
                textCount++;
            } else {
                elementCount++;
            }
        }
        // As in the cell renderer, the inline flag is scoped by push and pop so the paragraph's
        // siblings keep the mode they had before.
        indentation.push();
        indentation.setInline(textCount == 1 && elementCount == 0);
        indentation.println(writer);
        indentation.increment();
        it = paragraph.iterator();
        while (it.hasNext()) {
            it.next().accept(this, writer);
        }
        indentation.decrement();
        indentation.indentPrint(writer, "</p>");
        indentation.pop();
        indentation.println(writer);
    }

    public void render(HorizontalRule horizontalRule, PrintWriter writer) {
        // A size of -1 means unset and is omitted; the width is written whenever it is non-null,
        // even when empty.
        int size = horizontalRule.getSize();
        String width = horizontalRule.getWidth();
        HorizontalAlign align = horizontalRule.getAlign();
        String s = "<hr";

        if (size != -1) {
            s += " size=\"" + size + "\"";
        }
        if (width != null) {
            s += " width=\"" + width + "\"";
        }
        if (horizontalRule.isNoshade()) {
            s += " noshade";
        }
        if (align != null) {
            // Only LEFT, CENTER and RIGHT produce an align attribute; any other non-null alignment
            // writes nothing.
            if (HorizontalAlign.LEFT == align) {
                s += " align=\"left\"";
            } else if (HorizontalAlign.CENTER == align) {
                s += " align=\"center\"";
            } else if (HorizontalAlign.RIGHT == align) {
                s += " align=\"right\"";
            }
        }
        s += ">";
        indentation.indentPrintln(writer, s);
    }

    public void render(RawOutput output, OutputStream writer) throws IOException {
        // A null input stream writes nothing. Otherwise bytes are copied through a 32 KB array
        // from a 64 KB buffered wrapper until read returns -1; exceptions from reading or writing
        // propagate to the caller, while exceptions from closing are only logged.
        InputStream in = output.getStream();
        if (in != null) {
            int read = 0;
            byte[] bytes = new byte[32768];
            BufferedInputStream bin = new BufferedInputStream(in, 65536);
            try {
                while ((read = bin.read(bytes)) != -1) {
                    writer.write(bytes, 0, read);
                }
            } finally {
                // The buffered wrapper is closed in finally so the source is released even when
                // the copy fails part way.
                try {
                    if (bin != null) {
                        bin.close();
                    }
                } catch (IOException iox) {
                    logger.error(iox);
                }
            }
        }
        try {
            // The underlying stream is closed as well, separately from its wrapper; the output
            // stream is not closed here.
            if (in != null) {
                in.close();
            }
        } catch (IOException iox) {
            logger.error(iox);
        }
    }

    public void render(MultiOutput frames, PrintWriter writer) {
        // A multi-output is converted into a FramePage: title and script are copied over, the
        // nested part structure becomes a frameset via makeFrameSet, and the result is written by
        // render(FramePage).
        FramePage fp = new FramePage();
        fp.setTitle(frames.getTitle());
        fp.setJavaScript(frames.getJavaScript());
        fp.setFrameSet(makeFrameSet(frames));
        render(fp, writer);
    }

    private FrameSet makeFrameSet(MultiOutput frames) {
        // Converts the part tree recursively while keeping the order of the parts: a part that is
        // itself a MultiOutput becomes a nested FrameSet, any other part becomes a leaf Frame.
        // Size, orientation, border flag and id of each level are copied onto the matching
        // FrameSet.
        FrameSet result = new FrameSet();
        result.setSize(frames.getSize());
        result.setVertical(frames.isVertical());
        result.setBordered(frames.isBordered());
        result.setId(frames.getId());
        MultiOutputPartIterator parts = frames.iterator();
        Frame frame = null;
        MultiOutputPart part = null;
        while (parts.hasNext()) {
            part = parts.next();
            if (part instanceof MultiOutput) {
                // The result of the recursion is stored in a Frame variable, so a FrameSet is
                // added to its parent exactly like a plain frame.
                frame = makeFrameSet((MultiOutput) part);
            } else {
                frame = new Frame();
                frame.setName(part.getName());
                frame.setSize(part.getSize());
                frame.setResizable(part.isResizable());
                frame.setScrollable(part.isScrollable());
                // A part without an internet reference gets no source, which render(Frame) later
                // writes as about:blank.
                if (part.getInetReference() != null) {
                    frame.setSource(part.getInetReference().toString());
                }
            }
            result.addFrame(frame);
        }
        return result;
    }

    /**
     * This method is called to render an element of type <b>Container</b>.
     * <br>
     * @param elm The container.
     * @param writer The output stream to render to.
     */
    public void render(Container elm, PrintWriter writer) {
        // A plain container prints no tag of its own; its children are rendered in order at the
        // current nesting level.
        OutputElementIterator elmIt = elm.iterator();
        while (elmIt.hasNext()) {
            elmIt.next().accept(this, writer);
        }
    }

    /**
     * This method is called to render an element of type <b>RightAlignedContainer</b>.
     * This container should be rendered within one div element with a specified
     * css class.
     * <br>
     * @param container The container that is aligned to right.
     * @param writer The output to render to.
     */
    public void render(RightAlignedContainer container, PrintWriter writer) {
        // Each child is preceded by one non-breaking space inside the div, so children A and B
        // become NBSP, A, NBSP, B; an empty container still yields an empty div with the
        // rightaligned class.
        Div divElm = new Div();
        divElm.setCssClass("rightaligned");
        OutputElementIterator elmIt = container.iterator();
        while (elmIt.hasNext()) {
            divElm.addElement(SpecialCharacter.NBSP);
            divElm.addElement(elmIt.next());
        }
        // Rendered through render(Div), so the div's inline push and pop rules apply to the
        // wrapped children.
        render(divElm, writer);
    }

    /**
     * Die Seite ausgeben
     */
    public void render(SingleOutput page, PrintWriter writer) {
        // SingleOutput and SinglePage share the full document skeleton; the page itself is passed
        // as the container whose children fill the body.
        String title = page.getTitle();
        JavaScript script = page.getJavaScript();
        renderTopElement(title, page, script, writer);
    }

    public void render(Break lineBreak, PrintWriter writer) {
        // A line break is printed as a lone <br> on its own line.
        indentation.indentPrintln(writer, "<br>");
    }

    public void render(Image image, PrintWriter writer) {
        String source = image.getSource();
        String width = image.getWidth();
        String height = image.getHeight();
        String alt = image.getAlternativeText();
        String mouseOver = image.getOnMouseOver();
        String style = image.getStyle();
        String cssClass = image.getCssClass();
        String mapName = image.getMapName();

        // border="0" is always written so images inside links get no border; the remaining
        // attributes are added only when non-empty.
        String s = "<img border=\"0\"";

        if (cssClass != null && cssClass.length() > 0) {
            s += " class=\"" + cssClass + "\"";
        }
        if (style != null && style.length() > 0) {
            s += " style=\"" + style + "\"";
        }
        if (source != null && source.length() > 0) {
            s += " src=\"" + source + "\"";
        }
        if (width != null && width.length() > 0) {
            s += " width=\"" + width + "\"";
        }
        if (height != null && height.length() > 0) {
            s += " height=\"" + height + "\"";
        }
        // The alternative text is escaped and also copied into a title attribute, so the same text
        // shows as a tooltip.
        if (alt != null && alt.length() > 0) {
            s += " alt=\"" + escapeHtml(alt) + "\"";
            s += " title=\"" + escapeHtml(alt) + "\"";
        }
        if (mouseOver != null && mouseOver.length() > 0) {
            s += " onmouseover=\"" + mouseOver + "\"";
        }
        // The map name gets a # prefix so it refers to the map element that render(ImageMap)
        // writes under the same name.
        if (mapName != null && mapName.length() > 0) {
            s += " usemap=\"#" + mapName + "\"";
        }
        s += ">";
        indentation.indentPrintln(writer, s);
    }

    public void render(Text text, PrintWriter writer) {
        // Null or empty text prints nothing at all, not even an empty span.
        String s = text.getText();
        String cssClass = text.getCssClass();
        String style = fontStyleString(text.getFont());
        if (s == null || s.length() == 0) {
            return;
        }
        StringWriter sw = new StringWriter();
        // The text is first written through HtmlWriter into a string buffer; an IOException there
        // is only printed to standard error, and whatever reached the buffer so far is used.
        HtmlWriter hw = new HtmlWriter(sw);
        try {
            hw.write(s);
        } catch (IOException iox) {
            System.err.println(iox);
        }
        s = sw.toString();

        if (cssClass != null) {
            // A css class takes precedence over the font: when both are set, the font style is
            // dropped.
            indentation.indentPrintln(writer, "<span class=\"" + cssClass + "\">" + s + "</span>");
        } else if (style != null) {
            indentation.indentPrintln(writer, "<span style=\"" + style + "\">" + s + "</span>");
        } else {
            indentation.indentPrintln(writer, s);
        }
    }

    public void render(Heading heading, PrintWriter writer) {
        // Uses the same HtmlWriter conversion and class-over-style rule as the Text renderer; null
        // or empty text prints nothing.
        String s = heading.getText();
        String cssClass = heading.getCssClass();
        String style = fontStyleString(heading.getFont());
        if (s == null || s.length() == 0) {
            return;
        }
        StringWriter sw = new StringWriter();
        HtmlWriter hw = new HtmlWriter(sw);
        try {
            hw.write(s);
        } catch (IOException iox) {
            System.err.println(iox);
        }
        s = sw.toString();

        // The level is concatenated into the tag name as it is, so level 2 gives <h2>...</h2>.
        String tag = "h" + heading.getLevel();
        if (cssClass != null) {
            indentation.indentPrintln(writer, "<" + tag + " class=\"" + cssClass + "\">" + s + "</" + tag + ">");
        } else if (style != null) {
            indentation.indentPrintln(writer, "<" + tag + " style=\"" + style + "\">" + s + "</" + tag + ">");
        } else {
            indentation.indentPrintln(writer, "<" + tag + ">" + s + "</" + tag + ">");
        }
    }

    protected String buildCssString(String cssString, String style) {
        // Builds a style attribute in steps that leave the quote open between calls: (null, s)
        // returns style="s, (prefix, s) returns prefix;s, (prefix, null) closes it with a quote,
        // and (null, null) stays null. Callers must finish with a null style to close the
        // attribute.
        if (style == null && cssString == null) {
            return null;
        }
        if (cssString == null) {
            return "style=\"" + style;
        } else if (style == null) {
            return cssString + "\"";
        } else {
            return cssString + ";" + style;
        }
    }

    protected String alignStyleString(HorizontalAlign align) {
        // A null alignment, or one that is none of the four listed constants, yields null, which
        // the paragraph renderer treats as no alignment.
        if (align == null) {
            return null;
        }
        String cssClass = null;
        if (align == HorizontalAlign.LEFT) {
            cssClass = "text-align:left";
        } else if (align == HorizontalAlign.CENTER) {
            cssClass = "text-align:center";

        } else if (align == HorizontalAlign.RIGHT) {
            cssClass = "text-align:right";

        } else if (align == HorizontalAlign.JUSTIFY) {
            cssClass = "text-align:justify";
        }
        return cssClass;
    }

    protected String fontStyleString(Font font) {
        // A null font yields null, and so does a font with no part set. Present parts are joined
        // as CSS declarations separated by semicolons, in the fixed order style, size, weight,
        // families, colour.
        if (font == null) {
            return null;
        }

        String fontStyle = null;
        FontStyle style = font.getStyle();
        FontSize size = font.getSize();
        FontWeight weight = font.getWeight();
        Color color = font.getColor();

        // Each block either starts the string or appends ;property: to it; this keeps the
        // separator out of the first declaration. Example: ITALIC and BOLD give
        // font-style:italic;font-weight:bold.
        if (style != null) {
            if (fontStyle == null) {
                fontStyle = "font-style:";
            } else {
                fontStyle = fontStyle + ";font-style:";
            }

            if (style.equals(FontStyle.NORMAL)) {
                fontStyle = fontStyle + "normal";
            } else if (style.equals(FontStyle.ITALIC)) {
                fontStyle = fontStyle + "italic";
            } else if (style.equals(FontStyle.OBLIQUE)) {
                fontStyle = fontStyle + "oblique";
            }
        }
        if (size != null) {
            if (fontStyle == null) {
                fontStyle = "font-size:";
            } else {
                fontStyle = fontStyle + ";font-size:";
            }

            if (size.equals(FontSize.XX_SMALL)) {
                fontStyle = fontStyle + "xx-small";
            } else if (size.equals(FontSize.X_SMALL)) {
                fontStyle = fontStyle + "x-small";
            } else if (size.equals(FontSize.SMALL)) {
                fontStyle = fontStyle + "small";
            } else if (size.equals(FontSize.MEDIUM)) {
                fontStyle = fontStyle + "medium";
            } else if (size.equals(FontSize.LARGE)) {
                fontStyle = fontStyle + "large";
            } else if (size.equals(FontSize.X_LARGE)) {
                fontStyle = fontStyle + "x-large";
            } else if (size.equals(FontSize.XX_LARGE)) {
                fontStyle = fontStyle + "xx-large";
            } else if (size.equals(FontSize.SMALLER)) {
                fontStyle = fontStyle + "smaller";
            } else if (size.equals(FontSize.LARGER)) {
                fontStyle = fontStyle + "larger";
            }
        }
        if (weight != null) {
            if (fontStyle == null) {
                fontStyle = "font-weight:";
            } else {
                fontStyle = fontStyle + ";font-weight:";
            }

            if (weight.equals(FontWeight.LIGHTER)) {
                fontStyle = fontStyle + "lighter";
            } else if (weight.equals(FontWeight.NORMAL)) {
                fontStyle = fontStyle + "normal";
            } else if (weight.equals(FontWeight.BOLD)) {
                fontStyle = fontStyle + "bold";
            } else if (weight.equals(FontWeight.BOLDER)) {
                fontStyle = fontStyle + "bolder";
            }
        }

        // All family names are joined by commas without quotes or spaces; example: Arial and
        // sans-serif give font-family:Arial,sans-serif.
        FontFamilyIterator ffit = font.iterator();
        if (ffit != null && ffit.hasNext()) {
            if (fontStyle == null) {
                fontStyle = "font-family:";
            } else {
                fontStyle = fontStyle + ";font-family:";
            }

            fontStyle = fontStyle + ffit.next().getName();

            while (ffit.hasNext()) {
                fontStyle = fontStyle + "," + ffit.next().getName();
            }
        }
        if (color != null) {
            if (fontStyle == null) {
                fontStyle = "color:";
            } else {
                fontStyle = fontStyle + ";color:";
            }

            // The colour uses the same six-digit hex form as the bgcolor attributes, with a #
            // prefix.
            fontStyle = fontStyle + "#" + hexString(color);
        }

        return fontStyle;
    }

    protected String hexString(Color color) {
        // Each channel becomes uppercase hex, left-padded with a zero when it has a single digit.
        // Example: red 10, green 255, blue 0 give 0A, FF and 00, so the result is 0AFF00.
        String s1 = Integer.toHexString(color.getRed()).toUpperCase();
        if (s1.length() <= 1) {
            s1 = "0" + s1;
        }
        String s2 = Integer.toHexString(color.getGreen()).toUpperCase();
        if (s2.length() <= 1) {
            s2 = "0" + s2;
        }
        String s3 = Integer.toHexString(color.getBlue()).toUpperCase();
        if (s3.length() <= 1) {
            s3 = "0" + s3;
        }
        return s1 + s2 + s3;
    }

    private static String escapeHtml(String value) {
        // Replaces the five characters that matter inside HTML text and attribute values with
        // entities and leaves all others as they are. Example: Tom's "A&B" becomes Tom&#39;s
        // &quot;A&amp;B&quot;. A null value throws NullPointerException on value.length(), so
        // every caller checks for null first.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void render(SpecialCharacter specialCharacter, PrintWriter writer) {
        if (SpecialCharacter.NBSP == specialCharacter) {
            indentation.indentPrintln(writer, "&#160;");
        } else if (SpecialCharacter.COPYRIGHT == specialCharacter) {
            indentation.indentPrintln(writer, "&#169;");
        }
    }

    public void render(Link link, PrintWriter writer) {
        // href, target and class are each written only when set; an onClick handler is then added
        // from the link's JavaScript, if any.
        String reference = link.getReference();
        Target target = link.getTarget();
        OutputElement content = link.getElement();
        JavaScript js = link.getOnClick();
        String cssClass = link.getCssClass();
        String s = "<a";

        if (reference != null) {
            s += " href=\"" + reference + "\"";
        }
        if (target != null) {
            s += " target=\"" + target.getTargetName() + "\"";
        }

        if (cssClass != null && cssClass.length() > 0) {
            s += " class=\"" + cssClass + "\"";
        }

        indentation.indentPrint(writer, s);
        if (js != null) {
            // Each line of the script is printed in turn with a single space between lines, so a
            // script of several lines becomes one attribute value.
            indentation.indentPrint(writer, " onClick=\"");
            StringIterator sit = js.iterator();
            while (sit.hasNext()) {
                indentation.print(writer, sit.next());
                if (sit.hasNext()) {
                    indentation.print(writer, " ");
                }
            }
            indentation.indentPrint(writer, "\"");
        }

        indentation.print(writer, ">");
        // Link content is always rendered in inline mode; the pop after </a> restores the caller's
        // mode.
        indentation.push();
        indentation.setInline(true);
        indentation.println(writer);
        indentation.increment();

        if (content != null) {
            // Content takes precedence; without content the reference URL itself is printed as the
            // link text, and with neither the anchor stays empty.
            content.accept(this, writer);
        } else if (reference != null) {
            indentation.indentPrintln(writer, reference);
        }

        indentation.decrement();
        indentation.indentPrint(writer, "</a>");
        indentation.pop();
        indentation.println(writer);
    }

    /**
     * Render the generator head of an html document.
     * @param title The title of the page.
     * @param container The page element content container.
     * @param script The java script for this page.
     * @param writer The writer to use to render to.
     */
    protected void renderTopElement(String title, OutputElementContainer container, JavaScript script,
            PrintWriter writer) {
        // Writes the document in a fixed order: html, the head with the generator meta tag, the
        // widgets stylesheet link and the escaped title, the page script, the body with all
        // margins set to 0, the container's children and finally the closing tags.
        indentation.indentPrintln(writer, "<html>");
        indentation.println(writer);
        indentation.indentPrintln(writer, "<head>");
        indentation.indentPrintln(writer, "<meta name=\"GENERATOR\" content=\"" + GENERATOR + "\">");
        indentation.indentPrintln(writer, "<link href=\"resources/widgets/widgets.css\" rel=\"stylesheet\" type=\"text/css\" />");
        indentation.indentPrint(writer, "<title>");
        if (title != null) {
            indentation.print(writer, escapeHtml(title));
        }
        indentation.println(writer, "</title>");

        if (script != null) {
            // The page script is rendered inside the head, ahead of all body content.
            render(script, writer);
        }

        indentation.indentPrintln(writer, "</head>");
        indentation.println(writer);
        indentation.indentPrintln(writer, "<body marginheight=\"0\" marginwidth=\"0\" rightmargin=\"0\" topmargin=\"0\""
                + "leftmargin=\"0\">");
        indentation.println(writer);

        // in den Body wird jetzt die Seite reingerendert
        OutputElementIterator it = container.iterator();
        // Only the container's direct children are visited here; each dispatches to its own
        // renderer through accept.
        while (it.hasNext()) {
            it.next().accept(this, writer);
        }
        indentation.println(writer);
        indentation.indentPrintln(writer, "</body>");
        indentation.println(writer);
        indentation.indentPrintln(writer, "</html>");
    }

    public void render(SinglePage page, PrintWriter writer) {
        // Same skeleton as the SingleOutput renderer, with the page itself as the body container.
        String title = page.getTitle();
        JavaScript script = page.getJavaScript();
        renderTopElement(title, page, script, writer);
    }

    public void render(FramePage page, PrintWriter writer) {
        // A frame page has the same head as a normal document, but its script and frameset follow
        // </head> and there is no body element.
        indentation.indentPrintln(writer, "<html>");
        indentation.println(writer);
        indentation.indentPrintln(writer, "<head>");
        indentation.indentPrintln(writer, "<meta name=\"GENERATOR\" content=\"" + GENERATOR + "\">");
        indentation.indentPrintln(writer, "<link href=\"resources/widgets/widgets.css\" rel=\"stylesheet\" type=\"text/css\" />");
        indentation.indentPrint(writer, "<title>");
        if (page.getTitle() != null) {
            indentation.print(writer, escapeHtml(page.getTitle()));
        }
        indentation.println(writer, "</title>");
        indentation.indentPrintln(writer, "</head>");
        indentation.println(writer);

        if (page.getJavaScript() != null) {
            render(page.getJavaScript(), writer);
        }

        if (page.getFrameSet() != null) {
            render(page.getFrameSet(), writer);
        }

        indentation.println(writer);
        indentation.indentPrintln(writer, "</html>");
    }

    public void render(Frame frame, PrintWriter writer) {
        // A frame without a source gets about:blank; noresize and scrolling="no" are written only
        // when the frame forbids resizing or scrolling.
        String src = frame.getSource();
        String name = frame.getName();
        String s = "<frame";
        if (src != null) {
            s += " src=\"" + src + "\"";
        } else {
            s += " src=\"about:blank\"";
        }
        if (name != null) {
            s += " name=\"" + name + "\"";
        }
        if (!frame.isResizable()) {
            s += " noresize";
        }
        if (!frame.isScrollable()) {
            s += " scrolling=\"no\"";
        }
        s += ">";
        indentation.indentPrintln(writer, s);
    }

    public void render(FrameSet frameSet, PrintWriter writer) {
        // A frameset without border sets border, frameborder and framespacing to 0. Frame sizes
        // become cols when vertical and rows otherwise, joined by commas in frame order; example:
        // vertical with sizes 200 and * gives cols="200,*".
        String s = "<frameset ";

        if (!frameSet.isBordered()) {
            s += "border=\"0\" frameborder=\"0\" framespacing=\"0\" ";
        }

        if (frameSet.getId() != null) {
            s += "id=\"" + frameSet.getId() + "\"";
        }

        if (frameSet.isVertical()) {
            s += "cols=\"";
        } else {
            s += "rows=\"";
        }

        // The first pass reads only the sizes; a second iterator then renders the frames
        // themselves one level deeper.
        FrameIterator fit = frameSet.iterator();
        if (fit.hasNext()) {
            s = s + fit.next().getSize();
        }
        while (fit.hasNext()) {
            s = s + "," + fit.next().getSize();
        }
        s += "\">";
        indentation.indentPrintln(writer, s);
        indentation.increment();
        fit = frameSet.iterator();
        while (fit.hasNext()) {
            // Children are dispatched through accept, so a nested FrameSet produces a nested
            // frameset tag rather than a frame.
            fit.next().accept(this, writer);
        }
        indentation.decrement();
        indentation.indentPrintln(writer, "</frameset>");
    }

    public void render(TaskBar taskBar, PrintWriter writer) {
        // Task bars produce no output.
        return;
    }

    public void render(Toolbar toolbar, PrintWriter writer) {
        // Each menu item becomes one cell of a single row. Enabled items are wrapped in a link
        // carrying the item's reference and onClick script, disabled items show the bare label or
        // icon. Icons are chosen with getBestFit at the medium size, and the row's table is
        // centered inside a full-width outer table.
        Table table = new Table();
        Row row = new Row();
        MenuItemIterator mit = toolbar.iterator();
        while (mit.hasNext()) {
            MenuItem item = mit.next();
            Icon icon = item.getIcon();
            if (item.isEnabled()) {
                Link link = new Link();
                if (icon == null) {
                    link.setElement(new Text(item.getLabel()));
                } else {
                    link.setElement(icon
                            .getBestFit(Icon.SIZE_MEDIUM, Icon.SIZE_MEDIUM));
                }
                link.setReference(item.getReference());
                link.setOnClick(item.getOnClick());
                row.addCell(new Cell(link));
            } else {
                if (icon == null) {
                    row.addCell(new Cell(new Text(item.getLabel())));
                } else {
                    row.addCell(new Cell(icon
                            .getBestFit(Icon.SIZE_MEDIUM, Icon.SIZE_MEDIUM)));
                }
            }
        }
        table.addRow(row);

        Table mainTable = new Table();
        mainTable.setWidth("100%");
        mainTable.addRow(new Row(new Cell(table, HorizontalAlign.CENTER)));
        render(mainTable, writer);
    }

    public void render(Preformated preformated, PrintWriter writer) {
        // The pre tag is printed first, then the indent is set to 0 and inline mode on so that no
        // indentation whitespace ends up inside the preformatted text.
        indentation.indentPrintln(writer, "<pre>");
        indentation.push();
        indentation.setIndent(0);
        indentation.setInline(true);

        OutputElementIterator it = preformated.iterator();
        while (it.hasNext()) {
            OutputElement elm = it.next();
            // A Break becomes a bare newline written straight to the writer instead of <br>, since
            // line breaks inside pre are shown literally.
            if (elm instanceof Break) {
                writer.println();
            } else {
                elm.accept(this, writer);
            }
        }

        // pop restores the indent and inline mode saved before the content, so the closing tag and
        // later siblings use the caller's settings.
        indentation.pop();
        indentation.println(writer);
        indentation.println(writer, "</pre>");
    }

    public void render(InputText inputText, PrintWriter writer) {
        // The password flag selects the input type. Size and maxlength of -1 mean unset, the
        // readonly flag is written as disabled, and only the value is escaped.
        String name = inputText.getName();
        String value = inputText.getValue();
        String id = inputText.getId();
        String cssClass = inputText.getCssClass();
        String onChange = inputText.getOnChange();
        int size = inputText.getSize();
        int maxlength = inputText.getMaxlength();
        boolean readonly = inputText.isReadonly();
        String s;
        if (inputText.isPassword() == true) {
            s = "<input type=\"password\"";
        } else {
            s = "<input type=\"text\"";
        }

        if (cssClass != null && cssClass.length() > 0) {
            s += " class=\"" + cssClass + "\"";
        }
        if (id != null && id.length() > 0) {
            s += " id=\"" + id + "\"";
        }

        // Optionals
        if (name != null && name.length() > 0) {
            s += " name=\"" + name + "\"";
        }
        if (value != null && value.length() > 0) {
            s += " value=\"" + escapeHtml(value) + "\"";
        }
        if (size != -1) {
            s += " size=\"" + size + "\"";
        }
        if (maxlength != -1) {
            s += " maxlength=\"" + maxlength + "\"";
        }
        if (readonly) {
            s += " disabled";
        }

        if (onChange != null && onChange.length() > 0) {
            s += " onChange=\"" + onChange + "\"";
        }
        s += ">";
        indentation.indentPrintln(writer, s);
    }

    public void render(InputFile inputFile, PrintWriter writer) {
        // Same layout as the text input, built in a StringBuffer; here any size or maxlength above
        // -1 is written, so 0 is written too, and an onFocus handler may be added.
        String name = inputFile.getName();
        String value = inputFile.getValue();
        int size = inputFile.getSize();
        int maxlength = inputFile.getMaxlength();
        boolean readonly = inputFile.isReadonly();
        String onFocus = inputFile.getOnFocus();

        StringBuffer sb = new StringBuffer();
        sb.append("<input type=\"file\"");

        // Optionals
        if (name != null && name.length() > 0) {
            sb.append(" name=\"").append(name).append("\"");
        }
        if (value != null && value.length() > 0) {
            sb.append(" value=\"").append(escapeHtml(value)).append("\"");
        }
        if (size > -1) {
            sb.append(" size=\"").append(size).append("\"");
        }
        if (maxlength > -1) {
            sb.append(" maxlength=\"").append(maxlength).append("\"");
        }
        if (onFocus != null && onFocus.length() > 0) {
            sb.append(" onFocus=\"").append(onFocus).append("\"");
        }
        if (readonly) {
            sb.append(" disabled");
        }
        sb.append(">");
        indentation.indentPrintln(writer, sb.toString());
    }

    public void render(InputHidden inputHidden, PrintWriter writer) {
        // Name, id and escaped value are each written only when non-empty, so an empty value
        // leaves out the value attribute entirely.
        String name = inputHidden.getName();
        String id = inputHidden.getId();
        String value = inputHidden.getValue();

        StringBuffer sb = new StringBuffer();
        sb.append("<input type=\"hidden\"");

        // Optionals
        if (name != null && name.length() > 0) {
            sb.append(" name=\"").append(name).append("\"");
        }
        if (id != null && id.length() > 0) {
            sb.append(" id=\"").append(id).append("\"");
        }
        if (value != null && value.length() > 0) {
            sb.append(" value=\"").append(escapeHtml(value)).append("\"");
        }
        sb.append(">");
        indentation.indentPrintln(writer, sb.toString());
    }

    public void render(TextArea textArea, PrintWriter writer) {
        // Rows and cols are always written, even when 0. The escaped text sits between the tags
        // within the same printed string, so no indentation whitespace becomes part of the field's
        // value.
        String name = textArea.getName();
        String text = textArea.getValue();
        String javaScript = textArea.getOnChange();
        String cssClass = textArea.getCssClass();
        int rows = textArea.getRows();
        int cols = textArea.getCols();
        boolean readonly = textArea.isReadonly();
        String s = "<textarea ";

        // Optionals
        if (name != null && name.length() > 0) {
            s += " name=\"" + name + "\"";
        }
        if (javaScript != null && javaScript.length() > 0) {
            s += " onchange=\"" + javaScript + "\"";
        }
        if (cssClass != null && cssClass.length() > 0) {
            s += " class=\"" + cssClass + "\"";
        }
        if (readonly) {
            s += " disabled";
        }

        // Pflicht
        s += " rows=\"" + rows + "\"";
        s += " cols=\"" + cols + "\">";
        if (text != null && text.length() > 0) {
            s += escapeHtml(text);
        }
        s += "</textarea>";

        indentation.indentPrintln(writer, s);
    }

    public void render(InfoBox infoBox, PrintWriter writer) {
        // Built as a full-width table with border 1: a title row, optional toolbar cells next to
        // the title, and one content row holding all children in a single cell.
        String title = infoBox.getTitle();
        Toolbar toolbar = infoBox.getToolbar();
        Table table = new Table();
        table.setWidth("100%");
        table.setBorder(1);
        Row tblRow = new Row();
        Cell tblCell = new Cell();

        if (title != null && title.length() > 0) {
            tblCell.addElement(new Text(title));
        } else {
            tblCell.addElement(SpecialCharacter.NBSP);
        }

        if (toolbar != null) {
            // With a toolbar, the title cell is stretched to 100% and each visible toolbar item
            // becomes another cell in the same row; that row goes into a borderless inner table,
            // which fills one cell of the outer table.
            Table toolbarTable = new Table();
            toolbarTable.setWidth("100%");
            toolbarTable.setBorder(0);
            toolbarTable.setCellpadding(0);
            toolbarTable.setCellspacing(1);

            tblCell.setWidth("100%");
            tblRow.addCell(tblCell);

            MenuItem menuItem = null;
            Icon menuIcon = null;
            Image image = null;
            AbstractOutputElement elm = null;
            Cell cell = null;

            MenuItemIterator iter = toolbar.iterator();
            while (iter.hasNext()) {
                menuItem = iter.next();
                // Invisible items are skipped entirely and leave no empty cell.
                if (menuItem.isVisible()) {
                    menuIcon = menuItem.getIcon();
                    // The icon image is taken in the order small, medium, large; whichever is
                    // found is set to SIZE_SMALL in both width and height.
                    if (menuIcon != null) {
                        image = menuIcon.getSmall();
                        if (image == null) {
                            image = menuIcon.getMedium();
                            if (image == null) {
                                image = menuIcon.getLarge();
                            }
                        }
                    } else {
                        image = null;
                    }
                    if (image != null) {
                        image.setWidth(Icon.SIZE_SMALL);
                        image.setHeight(Icon.SIZE_SMALL);
                        if (menuItem.isEnabled()) {
                            // Enabled items link to their reference, disabled items show the same
                            // image or label without a link.
                            elm = new Link(image, menuItem.getReference());
                        } else {
                            elm = image;
                        }
                    } else {
                        if (menuItem.isEnabled()) {
                            elm = new Link(new Text(menuItem.getLabel()),
                                    menuItem.getReference());
                        } else {
                            elm = new Text(menuItem.getLabel());
                        }
                    }
                    cell = new Cell(elm);
                    cell.setVerticalAlign(VerticalAlign.MIDDLE);
                    tblRow.addCell(cell);
                }
            }
            toolbarTable.addRow(tblRow);
            table.addRow(new Row(new Cell(toolbarTable)));
        } else {
            tblRow.addCell(tblCell);
            table.addRow(tblRow);
        }

        // All children go into one cell; with no children a cell holding only NBSP is added so the
        // content row still has content.
        OutputElementIterator iter = infoBox.iterator();
        if (iter.hasNext()) {
            Cell cell = new Cell();
            while (iter.hasNext()) {
                cell.addElement(iter.next());
            }
            table.addRow(new Row(cell));
        } else {
            table.addRow(new Row(new Cell(SpecialCharacter.NBSP)));
        }

        // The title is inserted unescaped, and a null title prints as the word null.
        if (comments) {
            indentation.indentPrintln(writer, "<!-- InfoBox: " + title + " -->");
        }

        render(table, writer);
    }

    public void render(EmbeddedInfoBox embeddedInfoBox, PrintWriter writer) {
        // Same structure as the InfoBox renderer, but borderless with zero spacing and padding and
        // with the css classes embeddedbox, title and body, so its look comes from the stylesheet.
        String title = embeddedInfoBox.getTitle();
        Toolbar toolbar = embeddedInfoBox.getToolbar();
        Table table = new Table();
        table.setWidth("100%");
        table.setBorder(0);
        table.setCellspacing(0);
        table.setCellpadding(0);
        table.setCssClass("embeddedbox");
        Row tblRow = new Row();
        Cell tblCell = new Cell();
        tblCell.setCssClass("title");

        if (title != null && title.length() > 0) {
            tblCell.addElement(new Text(title));
        } else {
            tblCell.addElement(SpecialCharacter.NBSP);
        }

        if (toolbar != null) {
            Table toolbarTable = new Table();
            toolbarTable.setWidth("100%");
            toolbarTable.setBorder(0);
            toolbarTable.setCellpadding(0);
            toolbarTable.setCellspacing(1);

            tblCell.setWidth("100%");
            tblRow.addCell(tblCell);

            MenuItem menuItem = null;
            Icon menuIcon = null;
            Image image = null;
            AbstractOutputElement elm = null;
            Cell cell = null;

            MenuItemIterator iter = toolbar.iterator();
            while (iter.hasNext()) {
                menuItem = iter.next();
                if (menuItem.isVisible()) {
                    menuIcon = menuItem.getIcon();
                    if (menuIcon != null) {
                        image = menuIcon.getSmall();
                        if (image == null) {
                            image = menuIcon.getMedium();
                            if (image == null) {
                                image = menuIcon.getLarge();
                            }
                        }
                    } else {
                        image = null;
                    }
                    if (image != null) {
                        image.setWidth(Icon.SIZE_SMALL);
                        image.setHeight(Icon.SIZE_SMALL);
                        if (menuItem.isEnabled()) {
                            elm = new Link(image, menuItem.getReference());
                        } else {
                            elm = image;
                        }
                    } else {
                        if (menuItem.isEnabled()) {
                            elm = new Link(new Text(menuItem.getLabel()),
                                    menuItem.getReference());
                        } else {
                            elm = new Text(menuItem.getLabel());
                        }
                    }
                    cell = new Cell(elm);
                    cell.setVerticalAlign(VerticalAlign.MIDDLE);
                    tblRow.addCell(cell);
                }
            }
            toolbarTable.addRow(tblRow);
            table.addRow(new Row(new Cell(toolbarTable)));
        } else {
            tblRow.addCell(tblCell);
            table.addRow(tblRow);
        }

        OutputElementIterator iter = embeddedInfoBox.iterator();
        if (iter.hasNext()) {
            Cell cell = new Cell();
            cell.setCssClass("body");
            while (iter.hasNext()) {
                cell.addElement(iter.next());
            }
            table.addRow(new Row(cell));
        } else {
            // The NBSP cell used for an empty box carries no body class, unlike the content cell
            // above.
            table.addRow(new Row(new Cell(SpecialCharacter.NBSP)));
        }

        if (comments) {
            indentation.indentPrintln(writer, "<!-- EmbeddedInfoBox: " + title + " -->");
        }

        render(table, writer);
    }

    public void render(Box box, PrintWriter writer) {

        // Title
        String title = box.getTitle();
        // A non-empty title is printed as plain text above the table, through the Text renderer.
        if (title != null && title.length() != 0) {
            render(new Text(title), writer);
        }

        // All children go into one cell of a table with border 1; with no children an empty cell
        // is still emitted.
        Table table = new Table();
        table.setBorder(1);
        OutputElementIterator elmIt = box.iterator();
        Cell col = new Cell();
        while (elmIt.hasNext()) {
            col.addElement(elmIt.next());
        }
        table.addRow(new Row(col));

        render(table, writer);
    }

    /**
     * Erzeugen eines HTML-Formular Elements.
     *
     * @param form Das abzuarbeitende Element
     * @param writer ZO-Strom
     */
    public void render(Form form, PrintWriter writer) {
        String s = "<form";
        String action = form.getAction();
        boolean useMethodGet = form.isUseMethodGet();
        String name = form.getName();
        String encoding = form.getEnctype();
        Target target = form.getTarget();

        // Optionals
        if (action != null && action.length() > 0) {
            // Action, name, enctype and target are each written only when set.
            s += " action=\"" + action + "\"";
        }
        // method="POST" is written unless GET is requested; without the attribute, browsers submit
        // the form with GET.
        if (!useMethodGet) {
            s += " method=\"POST\"";
        }
        if (name != null && name.length() > 0) {
            s += " name=\"" + name + "\"";
        }
        if (encoding != null && encoding.length() > 0) {
            s += " enctype=\"" + encoding + "\"";
        }
        if (target != null) {
            s += " target=\"" + target.getTargetName() + "\"";
        }
        s += ">";
        indentation.indentPrintln(writer, s);
        // Form children are rendered one level deeper, and the decrement before </form> restores
        // the level.
        indentation.increment();
        OutputElementIterator it = form.iterator();
        while (it.hasNext()) {
            it.next().accept(this, writer);
        }
        indentation.decrement();
        indentation.indentPrintln(writer, "</form>");
    }

    public void render(SimpleButton simpleButton, PrintWriter writer) {
        // Value is escaped, name is written as given.
        String value = simpleButton.getValue();
        String name = simpleButton.getName();
        String onClick = simpleButton.getOnClick();
        String s = "<input type=\"button\"";

        // Optionals
        if (value != null && value.length() > 0) {
            s += " value=\"" + escapeHtml(value) + "\"";
        }
        if (name != null && name.length() > 0) {
            s += " name=\"" + name + "\"";
        }
        // A disabled button gets no onClick handler at all, even when one is set.
        if (simpleButton.isDisabled()) {
            s += " disabled";
        } else if (onClick != null && onClick.length() > 0) {
            // Disabled buttons doesn't need onClick, it's equal.
            s += " onClick=\"" + onClick + "\"";
        }
        s += ">";
        indentation.indentPrintln(writer, s);
    }

    public void render(Submit submit, PrintWriter writer) {
        // Value and name are written only when non-empty, and disabled is added as a bare
        // attribute.
        String value = submit.getValue();
        String name = submit.getName();
        String s = "<input type=\"submit\"";

        // Optionals
        if (value != null && value.length() > 0) {
            s += " value=\"" + escapeHtml(value) + "\"";
        }
        if (name != null && name.length() > 0) {
            s += " name=\"" + name + "\"";
        }
        if (submit.isDisabled()) {
            s += " disabled";
        }
        s += ">";
        indentation.indentPrintln(writer, s);
    }

    public void render(PopUp popUp, PrintWriter writer) {
        // Emits an inline script that calls window.open. A null URL becomes about:blank and a null
        // name becomes _blank; the third argument is the comma-joined feature string built below.
        String url = popUp.getTarget();
        String name = popUp.getName();
        int width = popUp.getWidth();
        int height = popUp.getHeight();
        int left = popUp.getLeft();
        int top = popUp.getTop();
        boolean location = popUp.isLocationEnabled();
        boolean menubar = popUp.isMenubarEnabled();
        boolean resizeable = popUp.isResizeableEnabled();
        boolean scrollbars = popUp.isScrollbarsEnabled();
        boolean status = popUp.isStatusEnabled();
        boolean toolbar = popUp.isToolbarEnabled();

        // Inline mode is switched off for the script lines, and the pop at the end restores the
        // caller's setting.
        indentation.push();
        indentation.setInline(false);
        indentation.indentPrintln(writer, "<script type=\"text/javascript\">");
        // The <!-- and //--> lines wrap the script body in an HTML comment; the JavaScript line
        // comment keeps the closing marker from being parsed as script.
        indentation.indentPrintln(writer, "<!--");
        indentation.increment();
        if (url == null) {
            url = "about:blank";
        }
        if (name == null) {
            name = "_blank";
        }
        String s = "window.open(\"" + url + "\",\"" + name + "\"";
        String tmp = null;

        // A value of -1 means unset for each of width, height, left and top. The boolean options
        // add name=yes only when true. Example: width 400, height 300 and scrollbars give
        // "width=400,height=300,scrollbars=yes".
        if (width != -1) {
            if (tmp == null) {
                tmp = "width=" + width;
            } else {
                tmp += ",width=" + width;
            }
        }

        if (height != -1) {
            if (tmp == null) {
                tmp = "height=" + height;
            } else {
                tmp += ",height=" + height;
            }
        }

        if (left != -1) {
            if (tmp == null) {
                tmp = "left=" + left;
            } else {
                tmp += ",left=" + left;
            }
        }

        if (top != -1) {
            if (tmp == null) {
                tmp = "top=" + top;
            } else {
                tmp += ",top=" + top;
            }
        }

        if (location) {
            if (tmp == null) {
                tmp = "location=yes";
            } else {
                tmp += ",location=yes";
            }
        }

        if (menubar) {
            if (tmp == null) {
                tmp = "menubar=yes";
            } else {
                tmp += ",menubar=yes";
            }
        }

        if (resizeable) {
            if (tmp == null) {
                tmp = "resizable=yes";
            } else {
                tmp += ",resizable=yes";
            }
        }

        if (scrollbars) {
            if (tmp == null) {
                tmp = "scrollbars=yes";
            } else {
                tmp += ",scrollbars=yes";
            }
        }

        if (status) {
            if (tmp == null) {
                tmp = "status=yes";
            } else {
                tmp += ",status=yes";
            }
        }

        if (toolbar) {
            if (tmp == null) {
                tmp = "toolbar=yes";
            } else {
                tmp += ",toolbar=yes";
            }
        }

        // With no feature set, the third argument is left out and the call passes only URL and
        // name.
        if (tmp != null) {
            s += ",\"" + tmp + "\"";
        }

        s += ");";
        indentation.indentPrintln(writer, s);
        indentation.decrement();
        indentation.indentPrintln(writer, "//-->");
        indentation.indentPrintln(writer, "</script>");
        indentation.pop();
    }

    public void render(Reset r, PrintWriter writer) {
        // Only an escaped, non-empty value is written; a reset input takes no name here.
        String value = r.getValue();
        String s = "<input type=\"reset\"";

        // Optionals
        if (value != null && value.length() > 0) {
            s += " value=\"" + escapeHtml(value) + "\"";
        }

        s += ">";
        indentation.indentPrintln(writer, s);
    }

    public void render(RadioButton radioButton, PrintWriter writer) {
        // Optionals
        String name = radioButton.getName();
        String value = radioButton.getValue();
        String label = radioButton.getLabel();
        String javaScript = radioButton.getOnClick();
        boolean checked = radioButton.isChecked();
        boolean readonly = radioButton.isReadonly();

        String s = "<input type=\"radio\"";
        if (name != null && name.length() > 0) {
            s += " name=\"" + name + "\"";
        }
        if (value != null && value.length() > 0) {
            s += " value=\"" + escapeHtml(value) + "\"";
        }
        if (checked) {
            s += " checked";
        }
        if (readonly) {
            s += " disabled";
        }
        if (javaScript != null && javaScript.length() > 0) {
            s += " onclick=\"" + javaScript + "\"";
        }
        s += ">";

        indentation.indentPrint(writer, s);
        if (label != null && label.length() > 0) {
            indentation.println(writer);
            indentation.increment();
            indentation.indentPrintln(writer, escapeHtml(label));
            indentation.decrement();
        }
        indentation.indentPrintln(writer, "</input>");
    }

    public void render(CheckBox checkBox, PrintWriter writer) {
        // Unlike the radio button, the escaped label follows on the same line as the input tag,
        // directly before </input>.
        String name = checkBox.getName();
        String value = checkBox.getValue();
        String label = checkBox.getLabel();
        String javaScript = checkBox.getOnClick();
        boolean checked = checkBox.isChecked();
        boolean readonly = checkBox.isReadonly();
        String cb = "<input type=\"checkbox\"";

        // Optionals
        if (name != null && name.length() > 0) {
            cb += " name=\"" + name + "\"";
        }
        if (value != null && value.length() > 0) {
            cb += " value=\"" + escapeHtml(value) + "\"";
        }
        if (javaScript != null && javaScript.length() > 0) {
            cb += " onclick=\"" + javaScript + "\"";
        }
        if (checked) {
            cb += " checked";
        }
        if (readonly) {
            cb += " disabled";
        }
        cb += ">";

        indentation.indentPrint(writer, cb);
        if (label != null && label.length() > 0) {
            indentation.print(writer, escapeHtml(label));
        }
        indentation.println(writer, "</input>");
    }

    public void render(ListTable listTable, PrintWriter writer) {
        // Copies the rows into a new Table that takes the list's width. When the list is
        // headlined, only the first row gets a bold Font, which render(Row) writes as
        // style="font-weight:bold". An empty list produces an empty table.
        Table table = new Table();
        table.setWidth(listTable.getWidth());
        RowIterator rowIter = listTable.iterator();
        if (rowIter.hasNext()) {
            Row row = rowIter.next();
            if (listTable.isHeadlined()) {
                row.setFont(new Font(FontWeight.BOLD));
            }
            table.addRow(row);
        }
        while (rowIter.hasNext()) {
            table.addRow(rowIter.next());
        }

        render(table, writer);
    }

    /**
     * This method is called to render a top bar element.
     *
     * @param topBar The top bar to render.
     * @param writer The output to render to.
     *
     */
    public void render(TopBar topBar, PrintWriter writer) {
        AbstractOutputElement elm;
        // Builds a full-width table: an optional first row with the status text, then one row with
        // one cell per menu item, where enabled items become links to their reference.
        Table table = new Table();
        table.setWidth("100%");

        // Status Text
        Text statusText = topBar.getStatusText();
        if (statusText != null) {
            table.addRow(new Row(new Cell(statusText)));
        }

        // Create menu item list from top cell
        Row menuRow = new Row();
        MenuItemIterator it = topBar.menuItemIterator();
        MenuItem menuItem;
        while (it.hasNext()) {
            menuItem = it.next();
            if (menuItem.isEnabled()) {
                elm = new Link(new Text(menuItem.getLabel()), menuItem
                        .getReference());
            } else {
                elm = new Text(menuItem.getLabel());
            }
            menuRow.addCell(new Cell(elm));
        }
        table.addRow(menuRow);

        // Render it
        render(table, writer);
    }

    /**
     * To render a select group.
     *
     * @param select The select element to render.
     * @param writer The output to render the element to.
     */
    public void render(Select select, PrintWriter writer) {
        String name = select.getName();
        String id = select.getId();
        String cssClass = select.getCssClass();
        String javaScript = select.getOnChange();
        int size = select.getSize();
        boolean multiple = select.isMultiple();
        boolean readonly = select.isReadonly();

        // Name, class, id and onchange are written only when non-empty. A size of -1 means unset,
        // multiple is a bare attribute, and the readonly flag is written as disabled.
        String s = "<select";

        // Name
        if (name != null && name.length() > 0) {
            s += " name=\"" + name + "\"";
        }

        if (cssClass != null && cssClass.length() > 0) {
            s += " class=\"" + cssClass + "\"";
        }

        if (id != null && id.length() > 0) {
            s += " id=\"" + id + "\"";
        }

        if (javaScript != null && javaScript.length() > 0) {
            s += " onchange=\"" + javaScript + "\"";
        }

        // Optionals
        if (size != -1) {
            s += " size=\"" + size + "\"";
        }

        if (multiple) {
            s += " multiple";
        }

        if (readonly) {
            s += " disabled";
        }

        // Finish tag
        s += ">";
        indentation.indentPrintln(writer, s);

        // Render child elements

        indentation.increment();
        // Options are rendered one level deeper by render(Option); a null iterator is tolerated
        // and yields an empty select.
        OptionIterator it = select.iterator();
        if (it != null) {
            while (it.hasNext()) {
                render(it.next(), writer);
            }
        }

        indentation.decrement();
        // Finish select group
        indentation.indentPrintln(writer, "</select>");
    }

    /**
     * To render a single selecion.
     *
     * @param option The selection to render.
     * @param writer The output to render to.
     */
    public void render(Option option, PrintWriter writer) {
        String label = option.getLabel();
        String value = option.getValue();
        boolean selected = option.isSelected();

        // Begin the tag
        String s = "<option";

        // Pflicht
        if (value != null && value.length() > 0) {
            s += " value=\"" + escapeHtml(value) + "\"";
        }

        // Optional
        if (selected) {
            s += " selected";
        }
        s += ">";

        // Pflicht
        if (label != null && label.length() > 0) {
            s += escapeHtml(label);
        }

        // enddes
        s += "</option>";
        indentation.indentPrintln(writer, s);
    }

    /**
     * This method is called to render an element of type <b>Refresher</b>.
     * <br>
     * @param refresher The element to refresh.
     * @param writer The output to render to.
     */
    public void render(Refresher refresher, PrintWriter writer) {
        String target = refresher.getTarget();
        String reference = refresher.getReference();
        JavaScript js = new JavaScript();
        // For the target _top, the script sets top.location directly to the reference.
        if ("_top".equals(target)) {
            js.addSourceCode("top.location='" + reference + "';");

        } else {
            // Search the target frame by walking up the parent frames
            js.addSourceCode("current=parent; frame=null; count=0;");
            // Otherwise the script looks for a frame with the target name, starting at the parent
            // window and moving one parent up each time it is not found. The counter check breaks
            // out of the loop right after the twelfth climb.
            js.addSourceCode("while ((current != null) && (frame == null)) {");
            js.addSourceCode("  if (current.frames['" + target
                    + "'] != null) {");
            js.addSourceCode("    frame=current.frames['" + target + "'];");
            js.addSourceCode("  } else {");
            js.addSourceCode("    current = current.parent;");
            js.addSourceCode("    if (count++ > 10) break;");
            js.addSourceCode("  }");
            js.addSourceCode("}");
            js.addSourceCode("if (frame != null) {");
            // A null reference reloads the found frame; otherwise the frame is pointed at the
            // reference. When no frame is found, nothing happens.
            if (reference == null) {
                js.addSourceCode("  frame.location.reload();");
            } else {
                js.addSourceCode("  frame.location.href='"
                        + reference + "';");
            }
            js.addSourceCode("}");
        }
        render(js, writer);
    }

    public void render(JavaScript javaScript, PrintWriter writer) {
        // The version is appended directly to the language name, so version "1.2" gives
        // language="JavaScript1.2". An external source is written as src.
        String version = javaScript.getVersion();
        String s = "<script";
        String src = javaScript.getSource();

        s += " language=\"JavaScript";
        if (version != null) {
            s += version;
        }
        s += "\"";

        if (src != null) {
            s += " src=\"" + src + "\"";
        }

        s += ">";
        indentation.indentPrint(writer, s);
        StringIterator it = javaScript.iterator();
        // With inline lines, each line is printed on its own line one level deeper and the closing
        // tag gets its own line; with none, </script> follows the opening tag on the same line.
        if (it.hasNext()) {
            indentation.println(writer);
            indentation.increment();
            while (it.hasNext()) {
                indentation.indentPrintln(writer, it.next());
            }
            indentation.decrement();
            indentation.indentPrintln(writer, "</script>");
        } else {
            indentation.println(writer, "</script>");
        }
    }

    /**
     * This method is called to render a menu element.
     *
     * @param menu The menu to render.
     * @param writer The output to render to.
     *
     */
    public void render(SimpleMenu menu, PrintWriter writer) {
        String title = menu.getTitle();         // The title of the menu
        Toolbar toolbar = menu.getToolbar();    // A toolbar for menu actions
        MenuItem topItem = menu.getCurrentItem();      // The selected top item
        Target target = menu.getTarget();
        MenuItemIterator it;
        MenuItem menuItem;
        AbstractOutputElement elm;

        String topTitle = null;
        // The title row shows the current item's label, else the menu title, else NBSP. The
        // content rows then list the visible children of the current item, or the menu's own items
        // when there is no current item.
        if (topItem != null) {
            topTitle = topItem.getLabel();
        }

        //
        // Title bar
        //

        Table table = new Table();
        table.setWidth("100%");
        Row menuRow = new Row();
        Cell menuCell = new Cell();

        // create title row content
        if (topTitle != null && topTitle.length() > 0) {
            menuCell.addElement(new Text(topTitle));
        } else {
            if ((title != null) && (title.length() > 0)) {
                menuCell.addElement(new Text(title));
            } else {
                menuCell.addElement(SpecialCharacter.NBSP);
            }
        }

        // render toolbar
        if (toolbar != null) {
            Table toolbarTable = new Table();
            toolbarTable.setWidth("100%");
            toolbarTable.setBorder(0);
            toolbarTable.setCellpadding(0);
            toolbarTable.setCellspacing(1);

            // With a toolbar, the title cell is stretched to 100% and each visible toolbar item
            // becomes another cell in the same row, inside a borderless inner table.
            menuCell.setWidth("100%");
            menuRow.addCell(menuCell);

            Image image = null;
            Icon menuIcon = null;
            Cell cell;

            it = toolbar.iterator();
            while (it.hasNext()) {
                menuItem = it.next();
                if (menuItem.isVisible()) {
                    menuIcon = menuItem.getIcon();
                    if (menuIcon != null) {
                        image = menuIcon.getSmall();
                        if (image == null) {
                            image = menuIcon.getMedium();
                            if (image == null) {
                                image = menuIcon.getLarge();
                            }
                        }
                    } else {
                        image = null;
                    }

                    if (image != null) {
                        image.setWidth(Icon.SIZE_SMALL);
                        image.setHeight(Icon.SIZE_SMALL);
                        if (menuItem.isEnabled()) {
                            elm = new Link(image, menuItem.getReference());
                        } else {
                            elm = image;
                        }
                    } else {
                        if (menuItem.isEnabled()) {
                            // For text links the target is chosen in order: the item's own target,
                            // else the menu's target, else none.
                            if (menuItem.getTarget() != null) {
                                elm = new Link(new Text(menuItem.getLabel()),
                                        menuItem.getReference(),
                                        menuItem.getTarget());
                            } else if (target != null) {
                                elm = new Link(new Text(menuItem.getLabel()),
                                        menuItem.getReference(), target);
                            } else {
                                elm = new Link(new Text(menuItem.getLabel()),
                                        menuItem.getReference());
                            }
                        } else {
                            elm = new Text(menuItem.getLabel());
                        }
                    }
                    cell = new Cell(elm);
                    cell.setVerticalAlign(VerticalAlign.MIDDLE);
                    menuRow.addCell(cell);
                }
            }
            toolbarTable.addRow(menuRow);
            table.addRow(new Row(new Cell(toolbarTable)));
        } else {
            menuRow.addCell(menuCell);
            table.addRow(menuRow);
        }

        //
        // The content area
        //

        if (topItem != null) {
            // Once a current item is set, the rows list that item's children instead of the
            // top-level items, so the menu shows one level at a time.
            it = topItem.iterator();
        } else {
            it = menu.iterator();
        }
        while (it.hasNext()) {
            menuItem = it.next();
            if (menuItem.isVisible()) {
                menuRow = new Row();

                // render icon or placehoclder for icon

                Icon menuIcon = menuItem.getIcon();
                Image image;
                if (menuIcon != null) {
                    image = menuIcon.getSmall();
                    if (image == null) {
                        image = menuIcon.getMedium();
                        if (image == null) {
                            image = menuIcon.getLarge();
                        }
                    }
                } else {
                    image = null;
                }
                if (image != null) {
                    // Icons are forced to SIZE_SMALL. An item without an image gets an NBSP cell,
                    // so every row has the same two cells and the labels stay in one column.
                    image.setWidth(Icon.SIZE_SMALL);
                    image.setHeight(Icon.SIZE_SMALL);
                    menuRow.addCell(new Cell(image));
                } else {
                    menuRow.addCell(new Cell(SpecialCharacter.NBSP));
                }

                // render label (with or without link)

                if (menuItem.isEnabled()) {
                    if (menuItem.getTarget() != null) {
                        elm = new Link(new Text(menuItem.getLabel()),
                                menuItem.getReference(), menuItem
                                .getTarget());
                    } else if (target != null) {
                        elm = new Link(new Text(menuItem.getLabel()),
                                menuItem.getReference(), target);
                    } else {
                        elm = new Link(new Text(menuItem.getLabel()),
                                menuItem.getReference());
                    }
                } else {
                    elm = new Text(menuItem.getLabel());
                }
                menuCell = new Cell(elm);
                // The label cell is set to 100% width, so the icon cell keeps only the width it
                // needs.
                menuCell.setWidth("100%");
                menuRow.addCell(menuCell);

                table.addRow(menuRow);
            }
        }

        if (comments) {
            indentation.indentPrintln(writer, "<!-- Menu: " + title + " -->");
        }

        render(table, writer);
    }

    /**
     * This method is called to render a menu element.
     *
     * @param menu The menu to render.
     * @param writer The output to render to.
     *
     */
    public void render(TreeviewMenu menu, PrintWriter writer) {
        String title = menu.getTitle();             // The title of the menu

        String srcPath = "resources/menus/treeview/";

        if (title == null) {
            // A null title becomes "Menu", and that value is used only in the widget comment if
            // one is written.
            title = "Menu";
        }

        Target target = menu.getTarget();
        JavaScript js = new JavaScript();

        // Include the DHTML tree script
        js.setSource(srcPath + "src/nostree.js");
        // The first script block only includes the tree script from the treeview resource path;
        // the two blocks after it configure and build the tree.
        render(js, writer);

        // Format the DHTML tee
        js = new JavaScript();
        js.addSourceCode("var TREE_FORMAT = [");
        js.addSourceCode("0,");

        // The second TREE_FORMAT entry is 5 plus the menu's minimum Y value; example: a minimum of
        // 100 writes 105.
        int x = 5;
        x += menu.getMinYValue();
        js.addSourceCode("" + x + ",");

        js.addSourceCode("true,");
        js
                .addSourceCode("['" + srcPath + "img/c.gif', '" + srcPath + "img/e.gif', '" + srcPath + "img/b.gif'],");
        js.addSourceCode("[16,16,16],");
        js.addSourceCode("true,");
        js.addSourceCode("['" + srcPath + "img/fc.gif', '" + srcPath + "img/fe.gif', '" + srcPath + "img/i.gif'],");
        js.addSourceCode("[16,16],");
        js.addSourceCode("[0,16,32,48,64,80,96,112,128,144,160,176,192,208,224],");
        js.addSourceCode("'',");
        js.addSourceCode("'clsNode',"); // CSS class
        js.addSourceCode("[],");
        js.addSourceCode("false,");
        js.addSourceCode("[0,2],");
        js.addSourceCode("];");
        render(js, writer);

        // Render link tree JavaScript
        js = new JavaScript();

        // Build treeview from TreeviewMenu


        js.addSourceCode("var TREE_NODES= [");

        // Each top-level item is emitted by addItem. The counter advances once per item, after the
        // item and all its descendants are written, and the item that equals curItem records the
        // value right after its own advance. Example starting at 1: leaves A and B get 2 and 3; a
        // parent P with children C1 and C2 gives C1 2, C2 3 and P 4.
        MenuItemIterator menuIter = menu.iterator();
        MenuItem curItem = menu.getCurrentItem();
        indexOfCurItem = 0;
        int itemIndex = 1;
        while (menuIter.hasNext()) {
            MenuItem menuItem = menuIter.next();
            itemIndex = addItem(js, menuItem, target, itemIndex, curItem);
            itemIndex++;
            if (menuItem.equals(curItem)) {
                indexOfCurItem = itemIndex;
            }
        }


        // Open and highlight current page

        js.addSourceCode("];");
        js.addSourceCode("var treeName='Menu'; new NosTree(treeName, TREE_NODES, TREE_FORMAT);");
        // Expands the branch at the recorded index; if no item matched curItem, the index stays 0.
        js.addSourceCode("NTrees[treeName].expandBranch(" + indexOfCurItem + ");");
        render(js, writer);
    }

    private int addItem(JavaScript js, MenuItem menuItem, Target target, int indexOfCurItem, MenuItem curItem) {
        // Writes one node as ['label','reference','target','icon']. A leaf closes its array at
        // once; a parent leaves it open, appends its children as nested arrays, then closes it.
        // The parameter named indexOfCurItem is the running counter and shadows the field, which
        // is written only through this.
        String label = menuItem.getLabel();
        if (label == null) {
            label = "";
        } else {
            // Apostrophes in the label are replaced by an acute accent so they cannot end the
            // single-quoted string; a null label becomes an empty string.
            label = label.replace('\'', '\u00b4');
        }
        String reference = menuItem.getReference();
        Icon menuIcon = menuItem.getIcon();
        String icon;
        if (menuIcon != null) {
            Image image = menuIcon.getSmall();
            if (image == null) {
                image = menuIcon.getMedium();
                if (image == null) {
                    image = menuIcon.getLarge();
                }
            }
            // The icon is taken in the order small, medium, large; an empty string is written when
            // there is none.
            icon = (image != null) ? image.getSource() : "";
        } else {
            icon = "";
        }

        // The default target is _blank; the item's own target overrides the menu's target.
        String targetName = "_blank";
        if (menuItem.getTarget() != null) {
            targetName = menuItem.getTarget().getTargetName();
        } else if (target != null) {
            targetName = target.getTargetName();
        }

        if (menuItem.isLeaf()) {
            // A null reference writes null for both reference and target, so the node is shown
            // without a link.
            js.addSourceCode("['" + label + "',"
                    + ((reference == null) ? "null,null," : ("'" + reference + "','" + targetName + "',")) + "'" + icon + "'],");
        } else {
            js
                    .addSourceCode("['" + label + "',"
                            + ((reference == null) ? "null,null," : ("'" + reference + "','" + targetName + "',")) + "'" + icon
                            + "',");

            MenuItemIterator menuIter = menuItem.iterator();
            while (menuIter.hasNext()) {
                MenuItem menuItem2 = menuIter.next();
                indexOfCurItem = addItem(js, menuItem2, target, indexOfCurItem, curItem);
                indexOfCurItem++;
                // A matching child records the counter value right after its own advance, the same
                // rule the top-level loop applies.
                if (menuItem2.equals(curItem)) {
                    this.indexOfCurItem = indexOfCurItem;
                }
            }
            js.addSourceCode("],");
        }
        return indexOfCurItem;
    }

    public void render(HtmlText text, PrintWriter writer) {
        // Null or empty text prints nothing. Instead of going through HtmlWriter, the text passes
        // HTMLUtilities.validateTags and then createLinks, and optionally newline conversion,
        // before the class-over-style rule of the Text renderer is applied.
        String s = text.getText();
        String cssClass = text.getCssClass();
        String style = fontStyleString(text.getFont());

        if (s == null || s.length() == 0) {
            return;
        }

        // Separate all links with 'http://' and convert them into HTML links
        s = HTMLUtilities.createLinks(HTMLUtilities.validateTags(s));

        // Convert all newlines into HTML <br> tags
        if (text.getConvertNewlines()) {
            s = HTMLUtilities.convertNewlines(s);
        }

        if (cssClass != null) {
            indentation.indentPrintln(writer, "<span class=\"" + cssClass + "\">" + s + "</span>");
        } else if (style != null) {
            indentation.indentPrintln(writer, "<span style=\"" + style + "\">" + s + "</span>");
        } else {
            indentation.indentPrintln(writer, s);
        }
    }

    public void render(InputCalendar inputCalendar, PrintWriter writer) {
        String cssClass = "resources/calendar/";
        // The variable named cssClass holds the calendar resource path. When not readonly, the
        // calendar script may be included first, then the text field is written, then a script
        // creating the calendar object, then a link with the calendar image.
        boolean readonly = inputCalendar.isReadonly();

        if (!readonly && inputCalendar.getInsertIncludeScript()) {
            JavaScript javaScript = new JavaScript();
            javaScript.setSource(cssClass + "calendar1.js");
            render(javaScript, writer);
        }
        // The cast makes the compiler select the InputText overload, so the field is written as a
        // text input instead of this method calling itself.
        render((InputText) inputCalendar, writer);
        if (!readonly) {
            JavaScript javaScript = new JavaScript();
            // The variable name is "cal" plus the field name, e.g. field start gives calstart; the
            // popup link below calls the same name, so both must match. The form is looked up by
            // the calendar's form name.
            javaScript.addSourceCode("var cal" + inputCalendar.getName() + " = new calendar1(document.forms['"
                    + inputCalendar.getFormName() + "'].elements['" + inputCalendar.getName() + "']);");
            render(javaScript, writer);
            // Written straight to the writer, bypassing indentation and without a line end.
            writer.write("<a href=\"javascript:cal" + inputCalendar.getName()
                    + ".popup_first(null,'resources/calendar/');\">" + "<img src=\"" + cssClass + "img/cal.gif\" border=\"0\"/>"
                    + "</a>");
        }
    }

    /**
     * This method is called to render an element of type <b>Div</b>.
     *
     * @param div The Div to be rendered.
     * @param writer The writer to use to render the element.
     */
    public void render(Div div, PrintWriter writer) {
        String cssClass = div.getCssClass();
        // Class and style are written whenever non-null. A disabled div gets disabled="true", and
        // its children are rendered in inline mode, restored by pop after </div>.
        String style = div.getStyle();
        String s = "<div";


        if (cssClass != null) {
            s += " class=\"" + cssClass + "\"";
        }
        if (style != null) {
            s += " style=\"" + style + "\"";
        }

        s += div.isDisabled() ? " disabled=\"true\"" : "";
        s += ">";

        indentation.indentPrint(writer, s);
        indentation.push();
        indentation.setInline(true);
        indentation.println(writer);
        indentation.increment();
        OutputElementIterator iter = div.iterator();
        while (iter.hasNext()) {
            iter.next().accept(this, writer);
        }
        indentation.decrement();
        indentation.indentPrint(writer, "</div>");
        indentation.pop();
        indentation.println(writer);
    }

    /**
     * This method is called to render an element of type <b>Span</b>.
     *
     * @param span The Span to be rendered.
     * @param writer The writer to use to render the element.
     */
    public void render(Span span, PrintWriter writer) {
        String cssClass = span.getCssClass();
        // Same structure as the Div renderer, but without a style attribute.
        String s = "<span";

        if (cssClass != null) {
            s += " class=\"" + cssClass + "\"";
        }
        s += span.isDisabled() ? " disabled=\"true\"" : "";

        s += ">";

        indentation.indentPrint(writer, s);
        indentation.push();
        indentation.setInline(true);
        indentation.println(writer);
        indentation.increment();
        OutputElementIterator iter = span.iterator();
        while (iter.hasNext()) {
            iter.next().accept(this, writer);
        }
        indentation.decrement();
        indentation.indentPrint(writer, "</span>");
        indentation.pop();
        indentation.println(writer);
    }

    /**
     * This method is called to render an <b>EmbeddedObject</b>.
     *
     * @param embeddedObject The embedded object to render.
     * @param writer The output to use.
     */
    public void render(EmbeddedObject embeddedObject, PrintWriter writer) {
        StringBuffer buffer = new StringBuffer();

        // Embedded object tag
        buffer.append("<object");

        // Data attribute
        if (embeddedObject.getData() != null) {
            // Each attribute is written only when its getter returns non-null; the values are
            // inserted as they are.
            buffer.append(" data=\"").append(embeddedObject.getData()).append("\"");
        }

        // Type attribute
        if (embeddedObject.getType() != null) {
            buffer.append(" type=\"").append(embeddedObject.getType()).append("\"");
        }

        // Width
        if (embeddedObject.getWidth() != null) {
            buffer.append(" width=\"").append(embeddedObject.getWidth()).append("\"");
        }

        // Height
        if (embeddedObject.getHeight() != null) {
            buffer.append(" height=\"").append(embeddedObject.getHeight()).append("\"");
        }

        // ClassId
        if (embeddedObject.getClassid() != null) {
            buffer.append(" classid=\"").append(embeddedObject.getClassid()).append("\"");
        }

        // CodeBase
        if (embeddedObject.getCodebase() != null) {
            buffer.append(" codebase=\"").append(embeddedObject.getCodebase()).append("\"");
        }

        // CodeType
        if (embeddedObject.getCodetype() != null) {
            buffer.append(" codetype=\"").append(embeddedObject.getCodetype()).append("\"");
        }

        // standby
        if (embeddedObject.getStandby() != null) {
            buffer.append(" standby=\"").append(embeddedObject.getStandby()).append("\"");
        }

        // Finish tag
        buffer.append(">");
        // The opening tag, the parameters and the closing tag use println rather than
        // indentPrintln.
        indentation.println(writer, buffer.toString());

        // Render parameter
        Collection c = embeddedObject.getParameters();
        // A null collection writes no parameters. Each element must be an
        // EmbeddedObject.Parameter, otherwise the cast throws ClassCastException; parameters are
        // written one level deeper as self-closing param tags.
        if (c != null) {
            indentation.increment();
            EmbeddedObject.Parameter param = null;
            for (Iterator it = c.iterator(); it.hasNext(); ) {
                param = (EmbeddedObject.Parameter) it.next();
                indentation.println(writer, "<param name=\"" + param.getName() + "\" value=\"" + param.getValue() + "\" />");
            }
            indentation.decrement();
        }

        // reder end tag
        indentation.println(writer, "</object>");
    }

    /**
     * This method is called to render an embedded image input.
     *
     * @param inputImage The input image to render.
     * @param writer The output stream to render to.
     */
    public void render(InputImage inputImage, PrintWriter writer) {
        String name = inputImage.getName();
        // Follows the Image renderer with border="0" always written, but as a form input with name
        // and escaped value, and without the title copy of the alternative text.
        String value = inputImage.getValue();
        String source = inputImage.getSource();
        String width = inputImage.getWidth();
        String height = inputImage.getHeight();
        String alt = inputImage.getAlternativeText();
        String mouseOver = inputImage.getOnMouseOver();

        String s = "<input type=\"image\" border=\"0\"";

        if (name != null && name.length() > 0) {
            s += " name=\"" + name + "\"";
        }
        if (value != null && value.length() > 0) {
            s += " value=\"" + escapeHtml(value) + "\"";
        }
        if (source != null && source.length() > 0) {
            s += " src=\"" + source + "\"";
        }
        if (width != null && width.length() > 0) {
            s += " width=\"" + width + "\"";
        }
        if (height != null && height.length() > 0) {
            s += " height=\"" + height + "\"";
        }
        if (alt != null && alt.length() > 0) {
            s += " alt=\"" + escapeHtml(alt) + "\"";
        }
        if (mouseOver != null && mouseOver.length() > 0) {
            s += " onmouseover=\"" + mouseOver + "\"";
        }
        s += ">";
        indentation.indentPrintln(writer, s);
    }

    /**
     * This method is called to render an element of type <b>ImageMap</b>.
     *
     * @param map The image map to be rendered.
     * @param writer The writer to use for output.
     */
    public void render(ImageMap map, PrintWriter writer) {
        // A null or empty source prints nothing. Otherwise the source string is inserted as it is
        // between map tags carrying the map's name, which image tags reference through usemap.
        if (map.getSource() == null || map.getSource().length() < 1) {
            return;
        }

        String s = "<map name=\"" + map.getName() + "\">";
        s += map.getSource();
        s += "</map>";

        indentation.indentPrintln(writer, s);
    }

    /**
     * This method is called to render an element of type <b>RawHtml</b>.
     *
     * @param rawHtml The raw html to be rendered.
     * @param writer The writer to use for output.
     */
    public void render(RawHtml rawHtml, PrintWriter writer) {
        // Null text prints nothing; otherwise println writes the text followed by a line end.
        if (rawHtml.getText() != null) {
            // Note: We do not use identation here to render
            writer.println(rawHtml.getText());
        }
    }

}
