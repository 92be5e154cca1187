/*
 * Lays out an OrderedLayout's children in a table: all in one row when horizontal, with a new row
 * after each child when vertical. Horizontal glue becomes a 100%-wide cell holding a non-breaking
 * space. In the "form" style, matched ignoring case, each visible child takes three cells:
 * caption, the component rendered inline, then description and errors. In any other style each
 * child gets one cell carrying the layout's alignments.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.widgets.ui.Box;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Link;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

import java.util.Iterator;

public class OrderedLayoutUI extends AbstractComponentUI {

  public OrderedLayoutUI() {
    super();
  }
  public void renderContents(OutputElementContainer oec,Component component,boolean inline) {
    if (component == null || !component.isVisible() || !(component instanceof OrderedLayout)) {
      return;
    }
    OrderedLayout ol = (OrderedLayout)component;
    Table table = null;
    Row row = null;
    Cell cell = null;

    table = new Table();
    table.setCellpadding(0);
    table.setCellspacing(3);
    oec.addElement(table);
    if (ol.getExpandHorizontally()) {
      table.setWidth("100%");
    }
    boolean vertical = (ol.getOrientation() == OrderedLayout.ORIENTATION_VERTICAL);
    boolean isForm = "form".equalsIgnoreCase(ol.getStyle());
    row = null;
    cell = null;
    row = new Row();
    table.addRow(row);
    // In vertical orientation a new row follows every child, the last one included, but a
    // form-style child that is skipped adds no row.
    for (Iterator iter = ol.getComponentIterator(); iter.hasNext(); ) {
      Component c = (Component)iter.next();
      if (c instanceof Box.HorizontalGlue) {
        cell = new Cell();
        cell.setWidth("100%");
        cell.addElement(SpecialCharacter.NBSP);
        row.addCell(cell);
      } else if (isForm) {
        // Only the form style skips invisible children; in other styles they still get a cell and
        // a render call.
        if (!c.isVisible()) {
          continue;
        }
        // caption cell, then the component, then description and errors
        cell = new Cell();
        cell.setHorizontalAlign(HorizontalAlign.RIGHT);
        cell.setVerticalAlign(VerticalAlign.TOP);
        row.addCell(cell);
        // special handling for buttons and links
        // since they render the complete input stuff themselves ...
        if ((c instanceof Button && !((Button)c).isSwitchMode()) || c instanceof Link) {
          cell.addElement(SpecialCharacter.NBSP);
        } else {
          Span span = new Span(new Text(c.getCaption()),"caption");
          if (c.getIcon() != null) {
            span.addElement(RenderingUtils.getImageFromResource(c.getIcon()));
          }
          cell.addElement(span);
        }
        Cell cell2 = new Cell();
        // With inline set to true, ImageButtonUI and LinkUI render no Div, caption line,
        // description or errors, so the third cell supplies the description and errors.
        RenderKit.getRendererFor(c).render(cell2,c,true);
        row.addCell(cell2);
        Cell cell3 = new Cell();
        RenderingUtils.addDescriptionAndErrors(cell3,c);
        row.addCell(cell3);
      } else {
        cell = new Cell();
        row.addCell(cell);
        RenderingUtils.setCellHorizontalAlignment(cell,ol.getHorizontalAlignment());
        RenderingUtils.setCellVerticalAlignment(cell,ol.getVerticalAlignment());
        RenderKit.getRendererFor(c).render(cell,c,false);
      }
      if (vertical) {
        row = new Row();
        table.addRow(row);
      }
    }
  }
}
