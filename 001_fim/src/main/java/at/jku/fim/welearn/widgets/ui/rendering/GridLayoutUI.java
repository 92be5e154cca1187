/*
 * Renders a GridLayout as a table of getHeight() rows, scanned position by position over
 * getWidth() columns. Each area is drawn at its top-left corner as one cell spanning its width and
 * height. Runs of empty positions are merged into one colspan cell. rskip remembers, for each
 * column, the last row a multi-row area still covers, so those positions emit no cell.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.GridLayout;
import at.jku.fim.welearn.widgets.ui.GridLayout.Area;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

import java.util.HashMap;
import java.util.Iterator;

public class GridLayoutUI implements ComponentUI {
  public GridLayoutUI() {
    super();
  }
  public void render(OutputElementContainer oec,Component component,boolean inline) {
    if (component == null || !component.isVisible() || !(component instanceof GridLayout)) {
      return;
    }
    GridLayout gl = (GridLayout)component;
    // mark painted
    gl.painted();
    Iterator areaiter = gl.areaIterator();
    Area currentArea = null;
    // An area is matched only when the scan reaches its top-left corner, so the iterator must
    // yield areas ordered by row, then column. An area out of that order stops it and every later
    // area from being drawn.
    if (areaiter.hasNext()) {
      currentArea = (Area)areaiter.next();
    }
    HashMap rskip = new HashMap();
    Table table = null;
    int skip = 0;
    table = new Table();
    table.setBorder(0);
    table.setCellpadding(0);
    table.setCellspacing(3);
    oec.addElement(table);
    if ("full-width".equals(gl.getStyle())) {
      table.setWidth("100%");
    }
    Row row = null;
    Cell cell = null;
    for(int y = 0; y < gl.getHeight(); y++) {
      row = new Row();
    	table.addRow(row);
      for(int x = 0; x < gl.getWidth(); x++) {
        if (currentArea != null && currentArea.getY1() == y && currentArea.getX1() == x) {
          int area_w = 0, area_h = 0;
          if (skip > 0) {
            // fill the skipped columns before this area
            // with an empty cell
            cell = new Cell();
            if (skip > 1) {
              cell.setColspan(skip);
            }
            row.addCell(cell);
            skip = 0;
          }
          area_w = currentArea.getX2() - currentArea.getX1() + 1;
          area_h = currentArea.getY2() - currentArea.getY1() + 1;
          cell = new Cell();
          row.addCell(cell);
          RenderingUtils.setCellAnchor(cell,currentArea.getAnchor());
          if (area_w > 1) {
            cell.setColspan(area_w);
          }
          if (area_h > 1) {
            cell.setRowspan(area_h);
          }
          Component c = currentArea.getComponent();
          RenderKit.getRendererFor(c).render(cell,c,false);
          if (areaiter.hasNext()) {
            currentArea = (Area)areaiter.next();
          } else {
            currentArea = null;
          }
          if (area_h > 1) {
            // Records the area's last row for each column it spans. On the area's own row, x then
            // jumps past these columns, so the entries are first read on the next row.
            int tx = x;
            for(int r = 1; r <= area_w; r++) {
              rskip.put(new Integer(tx),new Integer(y + area_h - 1));
              tx++;
            }
          }
          if (area_w > 1) {
            x += area_w-1;
          }
        } else {
          if (rskip.containsKey(new Integer(x))) {
            Integer val = (Integer)rskip.get(new Integer(x));
            // Example: an area at x1=1, y1=0, x2=2, y2=1 stores 1 for columns 1 and 2. On row 1
            // those columns flush pending empties and add nothing. On row 2 the stored 1 is below
            // y, so they count as empty and their entries are dropped.
            if (val.intValue() < y) {
              skip++;
              rskip.remove(new Integer(x));
            } else {
            	if (skip > 0) {
                cell = new Cell();
                row.addCell(cell);
                if (skip > 1) {
                  cell.setColspan(skip);
                }
                skip = 0;
              }
            }
          } else {
            skip++;
          }
        }
      }
      if (skip > 0) {
        cell = new Cell();
        row.addCell(cell);
        if (skip > 1) {
          cell.setColspan(skip);
        }
        skip = 0;
      }
    }
  }
}
