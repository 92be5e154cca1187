/*
 * Turns JFreeChart datasets into styled charts, and turns statistic lists, time series, keyed
 * values and XY series into table widgets inside panels. The get*Statistics methods build a
 * TimeSeriesCollection, create a bar or line chart through ChartFactory, pass it to the matching
 * harmonize method and wrap the result in a Chart component. Each harmonize method first applies
 * the shared gradient background, then tunes the plot, renderer and range axis. The date variants
 * finish by replacing the domain axis with a PeriodAxis chosen by the grouping period. The
 * createTextual* methods build Table widgets and add rows keyed by a running Integer index. Every
 * method is static, and the only fields are constant paints.
 */
package at.jku.fim.welearn.objects.statistics.util;

import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.widgets.ui.Chart;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.KeyedValues;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Week;
import org.jfree.data.time.Year;
import org.jfree.data.xy.XYSeries;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

/**
 * Helper class used to generate Charts and other Statistical Representations.
 *
 */
public class StatisticRenderingHelper
{
    /**
     * Diagonal gradient from white at the origin to blue at (1000,1000), set as the background of
     * every chart that passes through doGeneralHarmonization. Because the gradient is not cyclic,
     * any area beyond that corner is painted in the end colour.
     */
    protected static final Paint CHART_BACKGROUND_PAINT = new GradientPaint(
        0.0f, 0.0f, Color.white, 1000.0f, 1000.0f, Color.blue
    );
    
    /**
     * Colour of the second, coarser label row (month or year) that harmonizeTimeDomainAxis adds
     * below the period labels.
     */
    protected static final Paint DATE_LINE2_PAINT = new Color(0x00, 0x33, 0x99);

    /**
     * Private, so the helper cannot be instantiated and is used only through its static methods.
     */
    private StatisticRenderingHelper()
    {
        super();
    }
    
    /**
     * Make the chart look fancy.
     * 
     */
    protected static void doGeneralHarmonization(final JFreeChart chart)
    {
        // Shared first step of every harmonize method; a null chart is ignored rather than raising
        // an exception.
        if (chart == null)
            return;
        
        chart.setBackgroundPaint(CHART_BACKGROUND_PAINT);
    }
    
    /**
     * Adds a subtitle to a given chart.
     * 
     * @param chart The chart.
     * @param subtitle The subtitle.
     */
    public static void addSubtitle(final JFreeChart chart, final String subtitle)
    {
        // A subtitle is added only when both arguments are non-null; otherwise the call does
        // nothing.
        if (chart == null || subtitle == null)
            return;
        
        // The subtitle is appended to the chart's subtitle list in plain 12-point SansSerif, so
        // repeated calls add further lines rather than replacing earlier ones.
        TextTitle st = new TextTitle(subtitle);
        st.setFont(new Font("SansSerif", Font.PLAIN, 12));
        chart.addSubtitle(st);
    }
    
    /**
     * Harmonizes Periodaxis
     * 
     */
    private static void harmonizeTimeDomainAxis(final JFreeChart chart, final GroupByPeriodData groupByData)
    {
        // Needs an XYPlot, because getXYPlot casts the plot. A null chart or grouping leaves the
        // existing domain axis in place.
        if (chart == null || groupByData == null)
            return;
        
        XYPlot plot = chart.getXYPlot();
        // The new axis has an empty label, so the axis label that ChartFactory took from
        // getAggregationUnitName is no longer shown once this axis is installed.
        final PeriodAxis timeAxis = new PeriodAxis("");
        // When the axis auto-ranges, its range is widened to whole Day periods for every grouping,
        // not only for daily grouping.
        timeAxis.setAutoRangeTimePeriodClass(Day.class);
        
        // The checks are tried in order day, week, month, and only the first match applies. If
        // none matches, the PeriodAxis keeps its default label info.
        if (groupByData.groupByDay())
        {
            PeriodAxisLabelInfo[] info = new PeriodAxisLabelInfo[2];
            // Every label format uses the locale from Formats, so abbreviated month names and week
            // numbering follow that locale.
            info[0] = new PeriodAxisLabelInfo(Day.class, new SimpleDateFormat("d", Formats.getLocale()));
            // Second row in bold 12-point DATE_LINE2_PAINT with 1-pixel padding. The false
            // argument turns off divider lines between periods, so the default divider stroke and
            // paint have no visible effect.
            info[1] = new PeriodAxisLabelInfo(Month.class, new SimpleDateFormat("MMM yyyy", Formats.getLocale()),
                                new RectangleInsets(1.0, 1.0, 1.0, 1.0), new Font("SansSerif", Font.BOLD, 12),
                                DATE_LINE2_PAINT, false, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
                                PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
            timeAxis.setLabelInfo(info);
        }
        else if (groupByData.groupByWeek())
        {
            PeriodAxisLabelInfo[] info = new PeriodAxisLabelInfo[2];
            // Pattern "w" prints the week-of-year number as the locale's calendar counts it, shown
            // above a row of years.
            info[0] = new PeriodAxisLabelInfo(Week.class, new SimpleDateFormat("w", Formats.getLocale()));
            info[1] = new PeriodAxisLabelInfo(Year.class, new SimpleDateFormat("yyyy", Formats.getLocale()),
                                new RectangleInsets(1.0, 1.0, 1.0, 1.0), new Font("SansSerif", Font.BOLD, 12),
                                DATE_LINE2_PAINT, false, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
                                PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
            timeAxis.setLabelInfo(info);
        }
        else if (groupByData.groupByMonth())
        {
            PeriodAxisLabelInfo[] info = new PeriodAxisLabelInfo[2];
            // Pattern "MMM" gives the locale's abbreviated month name, shown above a row of years.
            info[0] = new PeriodAxisLabelInfo(Month.class, new SimpleDateFormat("MMM", Formats.getLocale()));
            info[1] = new PeriodAxisLabelInfo(Year.class, new SimpleDateFormat("yyyy", Formats.getLocale()),
                                new RectangleInsets(1.0, 1.0, 1.0, 1.0), new Font("SansSerif", Font.BOLD, 12),
                                DATE_LINE2_PAINT, false, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
                                PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
            timeAxis.setLabelInfo(info);
        }
        
        // Installed last, so any label info chosen above is already on the axis when the plot
        // starts using it.
        plot.setDomainAxis(timeAxis);
    }

    /**
     * Harmonizes a 3D pie chart.
     * 
     * @param chart The chart.
     */
    public static void harmonizePiePlot3D(final JFreeChart chart)
    {
        // The instanceof test turns the method into a no-op for any chart whose plot is not a
        // PiePlot3D, including flat pie charts.
        if (chart == null || !(chart.getPlot() instanceof PiePlot3D))
            return;
        
        doGeneralHarmonization(chart);
        PiePlot3D plot = (PiePlot3D)chart.getPlot();
        
        // specific change for pie chart
        plot.setStartAngle(290);
        // Together with the 290-degree start angle, this fixes where the first slice begins and
        // that later slices follow it clockwise.
        plot.setDirection(Rotation.CLOCKWISE);
        // Half-transparent slices let the hidden side of the 3D pie show through.
        plot.setForegroundAlpha(0.5f);
        // Shown in place of the pie when the dataset holds no values.
        plot.setNoDataMessage("No data to display");
    }

    /**
     * Harmonizes an Barchart that has an Value Axis
     * 
     * @param chart The chart.
     */
    public static void harmonizeXYBarChart(final JFreeChart chart)
    {
        // Requires an XYPlot whose range axis is a NumberAxis; any other plot or axis raises a
        // ClassCastException from getXYPlot or the cast below.
        if (chart == null)
            return;
        
        doGeneralHarmonization(chart);
        XYPlot plot = chart.getXYPlot();
        
        // specific change for xy bar chart
        plot.setDomainGridlinesVisible(true);
        
        NumberAxis range = (NumberAxis) plot.getRangeAxis();
        // Integer tick units keep the value axis on whole numbers, for example 0, 1, 2 instead of
        // steps of 0.5, which suits counts.
        range.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    }
    
    /**
     * Harmonizes an Barchart that has an Category Axis
     * 
     * @param chart The chart.
     */
    public static void harmonizeCategoryBarChart(final JFreeChart chart)
    {
        // Requires a CategoryPlot with a NumberAxis range and a BarRenderer; any other type fails
        // in getCategoryPlot or in one of the casts below.
        if (chart == null)
            return;
        
        doGeneralHarmonization(chart);
        CategoryPlot plot = chart.getCategoryPlot();
        
        // specific change for category bar chart
        plot.setDomainGridlinesVisible(true);
        final CategoryAxis domainAxis = plot.getDomainAxis();
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90); // rotate labels 90 degrees so they fit better

        final NumberAxis range = (NumberAxis) plot.getRangeAxis();
        range.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        BarRenderer renderer = (BarRenderer)plot.getRenderer();
        // Bars are drawn as filled shapes only, without an outline.
        renderer.setDrawBarOutline(false);
    }

    /**
     * Harmonizes a LineChart that has an DateAxis.
     * 
     * @param chart The chart.
     */
    public static void harmonizeDateLineChart(final JFreeChart chart, final GroupByPeriodData groupByData)
    {
        // Shared by both getLineDateStatistics overloads. A grouping must be supplied, because its
        // date format is read before any other step.
        if (chart == null)
            return;
        
        doGeneralHarmonization(chart);
        // Tooltips show the x value through the grouping's date format and the y value through
        // DecimalFormat("0"). With its half-even rounding, a y of 3.6 appears as "4" and a y of
        // 2.5 as "2".
        StandardXYToolTipGenerator tt = new StandardXYToolTipGenerator ("{1} = {2}",
                groupByData.getSuitableDateFormat(),
                new DecimalFormat("0"));
        XYPlot plot = chart.getXYPlot();
        // The plot's existing renderer is changed in place, so these settings apply to every
        // series in the dataset.
        XYItemRenderer renderer = plot.getRenderer();
        
        if (tt != null)
        {
            renderer.setToolTipGenerator(tt);
        }
        
        // specific change for Line Date Chart
        renderer.setItemLabelsVisible(true);
        // Vertical gridlines mark the domain ticks, which lines up each point with its period
        // label.
        plot.setDomainGridlinesVisible(true);
        
        NumberAxis range = (NumberAxis)plot.getRangeAxis();
        range.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        // Runs last because it replaces the domain axis. The tooltip and range-axis settings
        // survive, because they live on the renderer and the range axis.
        harmonizeTimeDomainAxis(chart, groupByData);
    }

    /**
     * Harmonizes a XY-BarChart that has an DateAxis.
     * 
     * @param chart The chart.
     */
    public static void harmonizeDateXYBarChart(final JFreeChart chart, final GroupByPeriodData groupByData)
    {
        // Same steps as harmonizeDateLineChart, used by the bar builders. The two-series builder
        // installs a ClusteredXYBarRenderer before calling this, so the tooltip and item-label
        // settings land on that renderer.
        if (chart == null)
            return;
        
        doGeneralHarmonization(chart);
        StandardXYToolTipGenerator tt = new StandardXYToolTipGenerator ("{1} = {2}",
                        groupByData.getSuitableDateFormat(),
                        new DecimalFormat("0"));
        XYPlot plot = chart.getXYPlot();
        XYItemRenderer renderer = plot.getRenderer();
        
        if (tt != null)
        {
            renderer.setToolTipGenerator(tt);
        }
        
        // specific change for Bar Date Chart
        renderer.setItemLabelsVisible(true);
        plot.setDomainGridlinesVisible(true);
        
        NumberAxis range = (NumberAxis)plot.getRangeAxis();
        range.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        harmonizeTimeDomainAxis(chart, groupByData);
    }
    
    /**
     * Creates an Textual representation of some arbitary statistics
     * 
     * @param objects List of TextualStatItems and TextualStatSections.
     * @return The chart as an Component.
     */
    public static Component createTextualStatistics(final java.util.List objects)
    {
        // A null or empty list returns a single Label instead of a panel.
        if (objects == null || objects.size() == 0)
            return new Label("No statistics to show");
        
        // test if objects have an additional info
        boolean hasInfo = false;
        // First pass; it stops at the first TextStatItem with non-empty additional info. hasInfo
        // then adds a fourth column to every table built later, so all tables share one column
        // layout.
        for (Iterator i = objects.iterator(); i.hasNext() && !hasInfo;)
        {
            Object object = i.next();
            
            if (object instanceof TextStatItem)
            {
                TextStatItem stat = (TextStatItem)object;
                hasInfo = stat.getAdditionalInfo() != null && stat.getAdditionalInfo().length() > 0;
            }
        }
        
        // mainpanel collects the tables. The first table is unnamed and holds items that come
        // before any section; i counts the rows of the current table and doubles as each row's
        // item id.
        final Panel mainpanel = new Panel();
        Iterator it = objects.iterator();
        int i = 0;
        Table table = new Table("");
        table.setPageLength(0);
        table.addContainerProperty("Key", String.class, "", "Key", null, null);
        table.addContainerProperty("Value", String.class, "", "Value", null, null);
        // The Info column holds a Component, the tooltip label, not text.
        table.addContainerProperty("Info", Component.class, null, "Info", null, null);
        if (hasInfo)
        {
            table.addContainerProperty("Additional Info", String.class, "", "Additional Info", null, null);
        }
        
        table.setColumnHeaderMode(2);

        // Second pass. For example, with [item A, section S, item B], A goes into the unnamed
        // table. S then adds that table to the panel (i is 1) and opens a new table titled S, and
        // B goes into S with id 0. Objects of any other type are skipped.
        while (it.hasNext())
        {
            Object object = it.next();
            if (object instanceof TextStatItem)
            {
                // Create an empty label; if the item has a description,
                // this description will appear as tooltip
                TextStatItem stat = (TextStatItem)object;
                Label label = new Label("");
                if (stat.getDescription() != null && stat.getDescription().length() > 0)
                    label.setDescription(stat.getDescription());
                
                // When hasInfo is set, a missing info string becomes "" so the row still fills all
                // four columns.
                if (hasInfo)
                {
                    String infoStr = stat.getAdditionalInfo();
                    if (infoStr == null)
                        infoStr = "";
                    
                    table.addItem(
                        new Object[]
                            {
                                stat.getKey(),
                                stat.getValue(),
                                label,
                                infoStr
                            },
                            new Integer(i++)
                    );
                }
                else
                {
                    table.addItem(
                        new Object[]
                        {
                            stat.getKey(),
                            stat.getValue(),
                            label
                        },
                        new Integer(i++)
                    );
                }
            }
            else if (object instanceof TextStatSection)
            {
                // An unnamed table with no rows is never added. The containsComponent check stops
                // a section table, which is already on the panel, from being added a second time.
                if (i > 0 && !mainpanel.containsComponent(table))
                    mainpanel.addComponent(table);
                
                TextStatSection section = (TextStatSection)object;
                // Row ids restart at 0 in each section table.
                i = 0;
                table = new Table(section.getSectionName());
                table.setPageLength(0);
                table.addContainerProperty("Key", String.class, "", "Key", null, null);
                table.addContainerProperty("Value", String.class, "", "Value", null, null);
                table.addContainerProperty("Info", Component.class, null, "Info", null, null);
                if (hasInfo)
                {
                    table.addContainerProperty("Additional Info", String.class, "", "Additional Info", null, null);
                }
                
                table.setColumnHeaderMode(2);

                // Section tables are added as soon as they are created, so a section with no items
                // still appears as an empty table.
                mainpanel.addComponent(table);
            }
        }
        
        // items that came before any section are still in the unnamed table
        if (i > 0 && !mainpanel.containsComponent(table))
            mainpanel.addComponent(table);
        
        return mainpanel;
    }
    
    /**
     * Creates an Table representation of some arbitary statistics
     * 
     * @param series TimeSeries with Values
     * @param columnName The name of the column.
     * @return The chart as an Component.
     */
    public static Component createTextualStatFromTimeseries(
            final TimeSeries series, final String columnName)
    {
        // Builds a single table with a Date column and a value column headed by columnName; the
        // series must not be null.
        final Panel mainPanel = new Panel();
        // The period class decides the date text. Periods other than Day, Week or Month leave the
        // Date cell empty.
        Class periodClass = series.getTimePeriodClass();
        
        Table table = new Table("");
        mainPanel.addComponent(table);
        table.setPageLength(15);
        table.addContainerProperty("Date", String.class, "", "Date", null, null);
        table.addContainerProperty(columnName, String.class, "", columnName, null, null);
        table.setColumnHeaderMode(2);
        
        for (int i = 0; i < series.getItemCount(); i++)
        {
            String dateStr = "";
            
            if (periodClass.equals(Day.class))
            {
                Day day = (Day)series.getTimePeriod(i);
                // Month is numbered 1 to 12 and not zero-padded, so day 5 of month 3 in year Y
                // reads "5.3.Y".
                dateStr = ""+day.getDayOfMonth()+"."+day.getMonth()+"."+day.getYear();
            }
            else if (periodClass.equals(Week.class))
            {
                Week week = (Week)series.getTimePeriod(i);
                
                // Week number and year, for example "Week 14 Y" for week 14 of year Y.
                dateStr = "Week "+week.getWeek()+" "+week.getYear();
            }
            else if (periodClass.equals(Month.class))
            {
                Month month = (Month)series.getTimePeriod(i);
                
                // Numeric month, for example "Month 3 Y", not the month name.
                dateStr = "Month "+month.getMonth()+" "+month.getYear();
            }

            // The cast requires each series value to be an Integer or null.
            Integer value = (Integer)series.getValue(i);
            
            // The row id is the item's index in the series, so rows keep series order.
            table.addItem(
                new Object[]
                   {
                       dateStr,
                       value
                   },
                   new Integer(i)
            );
        }
        
        return mainPanel;
    }
    
    /**
     * Creates an Table representation of some arbitary statistics
     * 
     * @param series TimeSeries with Values
     * @return The chart as an Component.
     */
    public static Component createTextualStatFromTimeseries(final TimeSeries series)
    {
        // Uses the default header "Value" for the value column.
        return createTextualStatFromTimeseries(series, "Value");
    }

    /**
     * Creates an Table representation of an distribution
     * 
     * @param values Values as a KeyedValues Object.
     * @param labelKey The labels for the keys.
     * @param labelValue The labels for the values.
     * @param showOrdinalOrder Should an ordinal number be prepended to the rows or not
     * @return The chart as an Component.
     */
    public static Component createTextualStatFromKeyedValues(
        final KeyedValues values,
        final String labelKey,
        final String labelValue,
        final boolean showOrdinalOrder
    )
    {
        final Panel mainPanel = new Panel();
        
        Table table = new Table("");
        mainPanel.addComponent(table);
        table.setPageLength(15);
        if (showOrdinalOrder)
        {
            // When requested, the ordinal column comes before the key column.
            table.addContainerProperty("#", Integer.class, "", "#", null, null);
        }
        table.addContainerProperty(labelKey, String.class, "", labelKey, null, null);
        table.addContainerProperty(labelValue, String.class, "", labelValue, null, null);
        table.setColumnHeaderMode(2);
        
        int i = 0;
        
        // Keys and values are read in parallel by position i. Every key must be a String, and
        // every value must be non-null, because toString is called on it.
        for (String key : (java.util.List<String>)values.getKeys())
        {
            String value = values.getValue(i).toString();
            
            if (showOrdinalOrder)
            {
                // The ordinal shows i+1, so the first row displays 1 while its item id is 0.
                table.addItem(
                    new Object[]
                    {
                        new Integer(i+1),
                        key,
                        value
                    },
                    new Integer(i)
                );
           }
           else
           {
               table.addItem(
                    new Object[]
                    {
                        key,
                        value
                    },
                    new Integer(i)
                );
           }
            
            // i moves on after each key so that getValue(i) stays aligned with the key being read.
            i++;
        }
        
        return mainPanel;
    }
    
    /**
     * Creates an Table representation of an distribution
     * 
     * @param values Values as a XYValues Object.
     * @param labelKey The labels for the keys.
     * @param labelValue The labels for the values.
     * @param showOrdinalOrder Should the names be numbered in ordinal order
     * @return The chart as an Component.
     */
    public static Component createTextualStatFromXYValues(
        final XYSeries values,
        final String labelKey,
        final String labelValue,
        final boolean showOrdinalOrder
    )
    {
        final Panel mainPanel = new Panel();
        
        Table table = new Table("");
        mainPanel.addComponent(table);
        table.setPageLength(15);
        if (showOrdinalOrder)
        {
            table.addContainerProperty("#", Integer.class, "", "#", null, null);
        }
        table.addContainerProperty(labelKey, String.class, "", labelKey, null, null);
        table.addContainerProperty(labelValue, String.class, "", labelValue, null, null);
        table.setColumnHeaderMode(2);

        // Rows follow the series' item order, with ids 0 to itemCount-1.
        for (int i = 0; i < values.getItemCount(); i++)
        {
            // Both cells use Number.toString, so a Double x of 2.0 shows as "2.0" and an Integer 2
            // shows as "2".
            String key = values.getX(i).toString();
            String value = values.getY(i).toString();
            
            if (showOrdinalOrder)
            {
                table.addItem(
                    new Object[]
                    {
                        new Integer(i+1),
                        key,
                        value
                    },
                    new Integer(i)
                );
           }
           else
           {
               table.addItem(
                    new Object[]
                    {
                        key,
                        value
                    },
                    new Integer(i)
                );
           }
        }
        
        return mainPanel;
    }

    /**
     * Creates an Table representative of an Chart
     * 
     * @param data XYValues data Object
     * @return The chart as an Component.
     */
    public static Component createTextualStatFromXYValues(final XYSeries data)
    {
        // Defaults: "Key" and "Value" headers and no ordinal column.
        return createTextualStatFromXYValues(data, "Key", "Value", false);
    }

    /**
     * Creates an Table representative of an Chart
     * 
     * @param data KeyedValues data Object
     * @return The chart as an Component.
     */
    public static Component createTextualStatFromKeyedValues(final KeyedValues data)
    {
        // Defaults: "Key" and "Value" headers and no ordinal column.
        return createTextualStatFromKeyedValues(data, "Key", "Value", false);
    }

    /**
     * Creates an Barchartrepresentative of an Chart
     * 
     * @param data TimeSeries data Object
     * @return The chart as an Component.
     */
    public static Chart getBarDateStatistics(final TimeSeries data, final GroupByPeriodData groupByData,
                                             final String domainAxisLabel, final String valueAxisLabel)
    {
        // With points-in-time off, each bar spans its whole period instead of sitting on a single
        // instant.
        final TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(data);
        dataset.setDomainIsPointsInTime(false);
        
        // By createXYBarChart's argument order, domainAxisLabel becomes the chart title and the
        // aggregation unit name becomes the date x-axis label. valueAxisLabel labels the y axis,
        // and legend and tooltips are on while URLs are off.
        final JFreeChart chart = ChartFactory.createXYBarChart(
                domainAxisLabel,
                groupByData.getAggregationUnitName(),
                true,
                valueAxisLabel,
                dataset,
                PlotOrientation.VERTICAL,
                true,
                true,
                false
        );
        
        // Harmonized after creation; this step also replaces the x axis with the period axis.
        harmonizeDateXYBarChart(chart, groupByData);
        return new Chart("", chart);
    }
    
    /**
     * Creates an Barchartrepresentative of an Chart
     * 
     * @param data1 TimeSeries data Object
     * @param data2 TimeSeries data Object
     * @return The chart as an Component.
     */
    public static Chart getBarDateStatistics(final TimeSeries data1,
                                             final TimeSeries data2,
                                             final GroupByPeriodData groupByData,
                                             final String domainAxisLabel,
                                             final String valueAxisLabel)
    {
        // Both series share one collection; the order in which they are added sets series indices
        // 0 and 1 and the legend order.
        final TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(data1);
        dataset.addSeries(data2);
        dataset.setDomainIsPointsInTime(false);
        
        final JFreeChart chart = ChartFactory.createXYBarChart(
                domainAxisLabel,
                groupByData.getAggregationUnitName(),
                true,
                valueAxisLabel,
                dataset,
                PlotOrientation.VERTICAL,
                true,
                true,
                false
        );
        
        XYPlot plot = chart.getXYPlot();
        // The clustered renderer draws the bars of both series for one period side by side instead
        // of on top of each other. It has to be installed before harmonizing, or the tooltip and
        // item-label settings would go to the replaced renderer.
        plot.setRenderer(new ClusteredXYBarRenderer());
        
        harmonizeDateXYBarChart(chart, groupByData);
        
        return new Chart("", chart);
    }

    /**
     * Creates an Linechart representative of an Chart
     * 
     * @param data TimeSeries data Object
     * @return The chart as an Component.
     */
    public static Chart getLineDateStatistics(final TimeSeries data,
                                              final GroupByPeriodData groupByData,
                                              final String domainAxisLabel,
                                              final String valueAxisLabel)
    {
        final TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(data);
        // Points-in-time on gives each period a single x value, so the line joins one point per
        // period.
        dataset.setDomainIsPointsInTime(true);
        
        // By createTimeSeriesChart's argument order, domainAxisLabel becomes the chart title and
        // the aggregation unit name becomes the time-axis label.
        final JFreeChart chart = ChartFactory.createTimeSeriesChart(
                domainAxisLabel,
                groupByData.getAggregationUnitName(),
                valueAxisLabel,
                dataset,
                true,
                true,
                false
        );
        
        // Harmonizing comes first; the marker settings below change only the renderer and are kept
        // after the axis swap.
        harmonizeDateLineChart(chart, groupByData);

        XYPlot plot = chart.getXYPlot();
        XYItemRenderer renderer = plot.getRenderer();
        
        // Only an XYLineAndShapeRenderer gets filled markers at each data point; any other
        // renderer is left as it is.
        if (renderer instanceof XYLineAndShapeRenderer) {
            XYLineAndShapeRenderer lsRenderer = (XYLineAndShapeRenderer) renderer;
            lsRenderer.setBaseShapesVisible(true);
            lsRenderer.setBaseShapesFilled(true);
        }
        
        return new Chart("", chart);
    }
    
    /**
     * Two-series form of the line chart: both series are drawn as separate lines by the same
     * renderer, with the same tooltips, period axis and filled markers as the single-series
     * version.
     */
    public static Chart getLineDateStatistics(final TimeSeries data1, 
                                              final TimeSeries data2,
                                              final GroupByPeriodData groupByData,
                                              final String domainAxisLabel,
                                              final String valueAxisLabel)
    {
        final TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(data1);
        dataset.addSeries(data2);
        dataset.setDomainIsPointsInTime(true);
        
        final JFreeChart chart = ChartFactory.createTimeSeriesChart(
                domainAxisLabel,
                groupByData.getAggregationUnitName(),
                valueAxisLabel,
                dataset,
                true,
                true,
                false
        );
        
        harmonizeDateLineChart(chart, groupByData);

        XYPlot plot = chart.getXYPlot();
        XYItemRenderer renderer = plot.getRenderer();
        if (renderer instanceof XYLineAndShapeRenderer) {
            XYLineAndShapeRenderer lsRenderer = (XYLineAndShapeRenderer) renderer;
            lsRenderer.setBaseShapesVisible(true);
            lsRenderer.setBaseShapesFilled(true);
		}
        
        return new Chart("", chart);
    }
}
