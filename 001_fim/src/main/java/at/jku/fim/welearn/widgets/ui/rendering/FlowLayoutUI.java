/*
 * Renders a FlowLayout as a full-width table with one row and one cell. Each child is rendered
 * into that cell in iterator order, through the renderer RenderKit picks for it. Children are
 * separated by a line break when the orientation is vertical and by a non-breaking space
 * otherwise. The layout's horizontal and vertical alignment apply to that single cell.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.FlowLayout;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

import java.util.Iterator;

public class FlowLayoutUI extends AbstractComponentUI {

  public FlowLayoutUI() {
    super();
  }
  public void renderContents(OutputElementContainer oec,Component component,boolean inline) {
    if (component == null || !component.isVisible() || !(component instanceof FlowLayout)) {
      return;
    }
    FlowLayout fl = (FlowLayout)component;
    Table table = new Table();
    table.setCellpadding(0);
    table.setCellspacing(3);
    table.setWidth("100%");
    oec.addElement(table);
    Row row = new Row();
    table.addRow(row);
    Cell cell = new Cell();
    row.addCell(cell);
    RenderingUtils.setCellHorizontalAlignment(cell,fl.getHorizontalAlignment());
    RenderingUtils.setCellVerticalAlignment(cell,fl.getVerticalAlignment());
    boolean needBreak = (fl.getOrientation() == FlowLayout.ORIENTATION_VERTICAL);
    Component sibling = null;
    for (Iterator it = fl.getComponentIterator(); it.hasNext(); ) {
      Component ch = (Component)it.next();
      // The child is rendered before its visibility is checked, and only the separator depends on
      // that check. No separator follows the last child, so children A, B and C give A sep B sep
      // C.
      RenderKit.getRendererFor(ch).render(cell,ch,false);
      if (!ch.isVisible()) {
        continue;
      }
      if (!it.hasNext()) {
        continue;
      }
      if (needBreak) {
        cell.addElement(new Break());
        continue;
      }
      cell.addElement(SpecialCharacter.NBSP);
    }
  }
}
