/*
 * Renders a Chart as its image framed by zoom controls, followed by the chart's image map when
 * enabled. The image sits in a three-column table, where it spans two rows and two columns. Y-axis
 * zoom links fill the right column, and a bottom row holds X-axis zoom, zoom-out-both and a corner
 * marker. Each link sends a command to wWdg_ plus the chart ID plus the action moniker, with the
 * zoom action as its argument. The table is wrapped in a one-cell bordered table.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.RawHtml;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.widgets.ui.Chart;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentConstants;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

public class ChartUI extends AbstractComponentUI {

    /**
     * Background of the zoom control cells and the bottom control row.
     */
    private static final Color BUTTON_BACKGROUND_COLOR = new Color(255, 255, 220);

    protected void renderContents(OutputElementContainer out, Component component, boolean readonly)
    {
        // Null, hidden or non-Chart components produce nothing.
        if (component == null || !component.isVisible())
            return;

        if (component instanceof Chart) {
            Chart chart = (Chart) component;

            Image image = RenderingUtils.getImageFromResource(chart.getImage());
            // Without a loadable image only a non-breaking space is output, with no zoom controls.
            if (image != null)
            {

                // The chart's description doubles as alt text, and the image is sized to the
                // chart's width and height.
                image.setAlternativeText(chart.getDescription());
                image.setWidth(chart.getWidth());
                image.setHeight(chart.getHeight());

                Table outer = new Table();
                outer.setCellpadding(0);
                outer.setCellspacing(0);
                {
                    Row row = new Row();
                    outer.addRow(row);

                    Cell cell = new Cell();
                    // Spanning two rows and two columns lets the right column carry the Y controls
                    // beside the image and the bottom row carry the X controls under it.
                    cell.setColspan(2);
                    cell.setRowspan(2);
                    cell.addElement(image);
                    row.addCell(cell);

                    cell = new Cell();
                    // The right column is 20 wide and top aligned, holding zoom out Y, the Y
                    // marker and zoom in Y, which send smaller_y and larger_y.
                    cell.setWidth("20");
                    cell.setBackgroundColor(BUTTON_BACKGROUND_COLOR);
                    cell.setVerticalAlign(VerticalAlign.TOP);
                    cell.setHorizontalAlign(HorizontalAlign.CENTER);
                    cell.addElement(new Link(new Image("resources/statistics/zoomout.gif", "zoom out Y axis"),
                                    "javascript:command('wWdg_"
                                            + chart.getID().toStringForm()
                                            + ComponentConstants.MONIKER_ACTION
                                            + "', '" + "smaller_y"
                                            + "');"));
                    cell.addElement(new Image("resources/statistics/zoomy.gif"));
                    cell.addElement(new Link(new Image("resources/statistics/zoomin.gif", "zoom in Y axis"),
                            "javascript:command('wWdg_"
                                    + chart.getID().toStringForm()
                                    + ComponentConstants.MONIKER_ACTION
                                    + "', '" + "larger_y"
                                    + "');"));

                    row.addCell(cell);

                    row = new Row();
                    outer.addRow(row);

                    // The image fills the first two columns of this row through its rowspan, so
                    // this single cell lands in the right column below the Y controls. It sends
                    // larger to zoom in on both axes.
                    cell = new Cell();
                    cell.setBackgroundColor(BUTTON_BACKGROUND_COLOR);
                    cell.setVerticalAlign(VerticalAlign.BOTTOM);
                    cell.setHorizontalAlign(HorizontalAlign.CENTER);
                    cell.addElement(new Link(new Image("resources/statistics/zoomin.gif", "zoom in both axis"),
                            "javascript:command('wWdg_"
                                    + chart.getID().toStringForm()
                                    + ComponentConstants.MONIKER_ACTION
                                    + "', '" + "larger"
                                    + "');"));
                    row.addCell(cell);

                    // The bottom row puts the X controls under the image's first column, zoom out
                    // on both axes under its second, and the cross marker in the corner under the
                    // Y column.
                    row = new Row();
                    row.setBackgroundColor(BUTTON_BACKGROUND_COLOR);
                    outer.addRow(row);

                    cell = new Cell();
                    cell.setHorizontalAlign(HorizontalAlign.LEFT);
                    cell.setVerticalAlign(VerticalAlign.MIDDLE);
                    // This cell sends smaller_x and larger_x, with the X marker between the two
                    // links.
                    cell.addElement(new Link(new Image("resources/statistics/zoomout.gif", "zoom out X axis"),
                    		   "javascript:command('wWdg_"
                                    + chart.getID().toStringForm()
                                    + ComponentConstants.MONIKER_ACTION
                                    + "', '" + "smaller_x"
                                    + "');"));
                    cell.addElement(new Image("resources/statistics/zoomx.gif"));
                    cell.addElement(new Link(new Image("resources/statistics/zoomin.gif", "zoom in X axis"),
                    		"javascript:command('wWdg_"
                                    + chart.getID().toStringForm()
                                    + ComponentConstants.MONIKER_ACTION
                                    + "', '" + "larger_x"
                                    + "');"));
                    row.addCell(cell);

                    cell = new Cell();
                    cell.setHorizontalAlign(HorizontalAlign.RIGHT);
                    cell.setVerticalAlign(VerticalAlign.MIDDLE);
                    // This right-aligned cell sends smaller to zoom out on both axes.
                    cell.addElement(new Link(new Image("resources/statistics/zoomout.gif", "zoom out both axis"),
                    		"javascript:command('wWdg_"
                                    + chart.getID().toStringForm()
                                    + ComponentConstants.MONIKER_ACTION
                                    + "', '" + "smaller"
                                    + "');"));
                    row.addCell(cell);
                    cell = new Cell();
                    cell.setHorizontalAlign(HorizontalAlign.CENTER);
                    cell.setVerticalAlign(VerticalAlign.MIDDLE);


                    cell.addElement(new Image("resources/statistics/zoomcross.gif"));
                    row.addCell(cell);
                }

                // The one-cell outer table draws a dark gray border of width 1 around the image
                // and the controls.
                Table border = new Table();
                border.setBorder(1);
                border.setBorderColor(Color.DARKGRAY);
                Cell cell = new Cell();
                Row row = new Row();
                row.addCell(cell);
                cell.addElement(outer);
                border.addRow(row);

                out.addElement(border);

            }
            else
                out.addElement(SpecialCharacter.NBSP);

            // The map name is set on the image object already placed in the table, and the chart
            // supplies its map markup as raw HTML. When the chart is disabled neither step runs,
            // so no map is attached.
            if (chart.isEnabled())
            {
                if (image != null)
                    image.setMapName(chart.getImageMapName());
                out.addElement(new RawHtml(chart.getImageMap()));
            }
        }

    }
}
