/*
 * Builds a three-tab panel (name, date, size) whose inputs are bound to this object's own bean
 * properties, and turns the entered values into filters for system objects. The interface is built
 * on the first attach. Each Apply button reads the bound values, replaces one single filter and
 * calls updateCompositeFilter, while the Clear buttons set one or all single filters to null.
 * updateCompositeFilter combines whichever single filters are set into a new
 * CompositeSystemObjectFilter, rewrites the markup description label and fires a value-change
 * event carrying that composite to listeners registered through addListener. The getters and
 * setters serve both as data sources for the form fields and as a way to preset values before
 * calling an apply method.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.util.MethodProperty;
import at.jku.fim.welearn.widgets.data.util.ObjectProperty;
import at.jku.fim.welearn.widgets.data.validators.NumberValidator;
import at.jku.fim.welearn.widgets.event.EventRouter;
import at.jku.fim.welearn.widgets.filters.CompositeSystemObjectFilter;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.DateField;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.TabSheet;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.util.MatchDatePropertyFilter;
import at.jku.fim.welearn.widgets.util.MatchSizePropertyFilter;
import at.jku.fim.welearn.widgets.util.MatchStringPropertyFilter;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * A panel showing UI components that allow creating and setting filters for system objects.
 * 
 */
public class SystemObjectFilterPanel extends Panel implements Property.ValueChangeNotifier{
    /**
     * Reflected handle to ValueChangeListener.valueChange. It is resolved once in the static block
     * and passed to the event router whenever a listener is added or removed.
     */
    private static final Method VALUE_CHANGE_METHOD;
    /**
     * Names of the properties a date filter can test. Index i pairs with
     * DATE_PROPERTY_CAPTIONS[i], so both arrays must keep the same length and order.
     */
    private static final String[] DATE_PROPERTIES= new String[]{"created", "modified"};
    private static final String[] DATE_PROPERTY_CAPTIONS= new String[]{"created", "last modified"}; 
    /**
     * Caption lookup filled in the static block. updateCompositeFilter uses it to print the
     * selected property in the description.
     */
    private static final Map datePropertiesToCaptions= new HashMap(DATE_PROPERTIES.length);
    /**
     * Calendar field constants that applyDateFilter passes to Calendar.add. They are also the item
     * ids of the unit select, so the selected value is directly the field to subtract from.
     */
    private static final Integer[] TEMPORAL_PERIODS= new Integer[]{new Integer(Calendar.DAY_OF_MONTH), new Integer(Calendar.WEEK_OF_YEAR), new Integer(Calendar.MONTH)};
    private static final String[] TEMPORAL_PERIOD_CAPTIONS= new String[]{"days", "weeks", "months"};
    private static final Map temporalPeriodsToCaptions= new HashMap(TEMPORAL_PERIODS.length);
    /**
     * FALSE stands for a lower bound ("at least") and TRUE for an upper bound ("at most"). These
     * are the select item ids bound to sizeIsMaximum.
     */
    private static final Boolean[] SIZE_OPTIONS= new Boolean[]{Boolean.FALSE, Boolean.TRUE};
    private static final String[] SIZE_OPTION_CAPTIONS= new String[]{"at least", "at most"};
    private static final Map sizeOptionsToCaptions= new HashMap(SIZE_OPTIONS.length);
    
    private TabSheet filtersTabsheet;
    /**
     * Guards createInterface so that attaching the panel again does not build a second set of
     * tabs.
     */
    private boolean initialized= false;
    /**
     * The fields down to showNativeObjects back the form inputs and are read by the apply methods.
     * The defaults are: "created", within the last 1 day, relative mode, at least 0 KB, items
     * without size included.
     */
    private String nameFilterString;
    private String dateFilterProperty= DATE_PROPERTIES[0];
    private Integer numberOfDateUnits= new Integer(1);
    private Integer dateUnitSize= TEMPORAL_PERIODS[0];
    private Date fromDate= new Date();
    private Date toDate= new Date();
    private Boolean useDateRange= Boolean.FALSE;
    private Boolean sizeIsMaximum= Boolean.FALSE;
    private String objectSize= "0";
    private Boolean showNativeObjects= Boolean.TRUE;
    /**
     * The most recently built combination. Each updateCompositeFilter call replaces it with a new
     * object instead of editing it.
     */
    private CompositeSystemObjectFilter compositeFilter;    
    /**
     * Each single filter is null while its criterion is not applied.
     */
    private MatchStringPropertyFilter nameFilter;
    private MatchDatePropertyFilter dateFilter;
    private MatchSizePropertyFilter sizeFilter;
    /**
     * Cached list items for the description. applyDateFilter and applySizeFilter reset them to
     * null, so they are rebuilt from the values present at apply time rather than from later,
     * unapplied edits.
     */
    private String dateFilterDescription;
    private String sizeFilterDescription;
    /**
     * Created by the first addListener call. While it stays null, updateCompositeFilter fires no
     * event.
     */
    private EventRouter eventRouter;
    /**
     * Shows the active filters. It is created in createInterface, so updateCompositeFilter needs
     * the panel to have been attached at least once.
     */
    private Label filtersDescriptionLabel;
    
	static{
	    try{
	        // If the listener interface has no such method, the exception is rethrown unchecked,
	        // so class initialization fails at once.
	        VALUE_CHANGE_METHOD= Property.ValueChangeListener.class.getDeclaredMethod("valueChange", new Class[]{Property.ValueChangeEvent.class});
        }catch(NoSuchMethodException e){
            throw new RuntimeException(e);
        }
        
        // Pairs each value with its caption by index; for example, Calendar.WEEK_OF_YEAR maps to
        // "weeks".
        for(int i= 0; i < DATE_PROPERTIES.length; i++){
            datePropertiesToCaptions.put(DATE_PROPERTIES[i], DATE_PROPERTY_CAPTIONS[i]); 
        }
        for(int i= 0; i < TEMPORAL_PERIODS.length; i++){
            temporalPeriodsToCaptions.put(TEMPORAL_PERIODS[i], TEMPORAL_PERIOD_CAPTIONS[i]); 
        }
        for(int i= 0; i < SIZE_OPTIONS.length; i++){
            sizeOptionsToCaptions.put(SIZE_OPTIONS[i], SIZE_OPTION_CAPTIONS[i]); 
        }
    }
	
    public SystemObjectFilterPanel(){
        super("Filters");        
    }    
    
    /**
     * Runs the superclass attach first, then builds the interface only on the first attach.
     */
    public void attach(){
        super.attach();
        if(!initialized){
            createInterface();
            initialized= true;
        }
    }
    

    /**
     * builds the user interface.
     */
    private void createInterface(){
        setStyle("light");        
        filtersTabsheet= new TabSheet();
        
        // Tabs are added in the order Name, Date, Size. Each builder returns a self-contained
        // layout with its own Apply and Clear buttons.
        filtersTabsheet.addTab(createNamePanel(), "Name", null);
        filtersTabsheet.addTab(createDatePanel(), "Date", null);
        filtersTabsheet.addTab(createSizePanel(), "Size", null);
        
        // content mode 3: the description is rendered as markup
        filtersDescriptionLabel= new Label("Currently showing all items", 3);
        filtersDescriptionLabel.setStyle("highlight");
              
        addComponent(filtersTabsheet);
        addComponent(filtersDescriptionLabel);
    }
    
    /**
     * builds the panel that allows filtering objects by name.
     * @return the constructed component.
     */
    private OrderedLayout createNamePanel(){
        OrderedLayout mainpanel= new OrderedLayout();
        OrderedLayout topPart= new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        
        topPart.setStyle("form");        
        
        TextField nameFilterField= new TextField("Show only items whose name contains the string ");
        
        nameFilterField.setColumns(15);
        // Binds the text to the nameFilterString property of this panel, whose getter and setter
        // are declared below. applyNameFilter reads whatever the field last wrote there.
        nameFilterField.setPropertyDataSource(new MethodProperty(this,"nameFilterString"));        
        topPart.addComponent(nameFilterField);        
        mainpanel.addComponent(topPart);
        
        OrderedLayout downPart= new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);        
        downPart.setStyle("form");
        downPart.addHorizontalGlue();

        Button applyButton= new Button("Apply name filter");
        
        applyButton.dependsOn(nameFilterField);
        // The handler is named by a string, so renaming applyNameFilter means changing this string
        // too. The same holds for every button listener in this class.
        applyButton.addListener(Button.ClickEvent.class, this, "applyNameFilter");
        downPart.addComponent(applyButton);
        
        Button clearButton= new Button("Clear name filter");
        
        clearButton.addListener(Button.ClickEvent.class, this, "clearNameFilter");
        downPart.addComponent(clearButton);
        
        Button clearAllButton= new Button("Clear all filters");
                
        // Every tab has its own clear-all button, and all of them are wired to the same
        // clearAllFilters method.
        clearAllButton.addListener(Button.ClickEvent.class, this, "clearAllFilters");
        downPart.addComponent(clearAllButton);
        
        mainpanel.addComponent(downPart);        
        
        return mainpanel;
    }
    
    /**
     * Builds the size tab: an at-least/at-most select, a KB text field, a toggle for items without
     * a size, and the button row.
     */
    private OrderedLayout createSizePanel(){
        OrderedLayout mainpanel = new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL);
        OrderedLayout topPart= new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        
        topPart.setStyle("form");

        Select selectSizeTypes= new Select("Show only items whose size is ");
        
        // Items are captioned from their "desc" property. The item ids are the SIZE_OPTIONS
        // values, so choosing "at most" writes TRUE into sizeIsMaximum.
        selectSizeTypes.addContainerProperty("desc", String.class, "");
        selectSizeTypes.setItemCaptionPropertyId("desc");
        
        for(int i= 0; i < SIZE_OPTIONS.length; i++){            
            Item item= selectSizeTypes.addItem(SIZE_OPTIONS[i]);
            // When addItem returns null, no caption is set for that option.
            if(item != null){
                item.getItemProperty("desc").setValue(SIZE_OPTION_CAPTIONS[i]);
            }
        }        
        selectSizeTypes.setMultiSelect(false);            
        
            selectSizeTypes.setPropertyDataSource(new MethodProperty(this, "sizeIsMaximum"));
        topPart.addComponent(selectSizeTypes);
        
		TextField sizeTextField= new TextField();
		
		sizeTextField.setColumns(5);
		// The size is kept as text. applySizeFilter parses it and writes the normalized number
		// back through setObjectSize.
		sizeTextField.setPropertyDataSource(new MethodProperty(this, "objectSize"));
		sizeTextField.addValidator(new NumberValidator());
        topPart.addComponent(sizeTextField);
        topPart.addComponent(new Label(" KB"));
        mainpanel.addComponent(topPart);
        
        Button cbShowNativeObjects= new Button("Always include \"native\" items that don't have a size");
        
        cbShowNativeObjects.setDescription("Items that do not correspond to uploaded files do not have a size by default.");
        cbShowNativeObjects.setSwitchMode(true);
            // The button is used as a toggle, and its state is bound to the showNativeObjects
            // Boolean that applySizeFilter passes to the size filter.
            cbShowNativeObjects.setPropertyDataSource(new MethodProperty(this, "showNativeObjects"));
        mainpanel.addComponent(cbShowNativeObjects);
        
        mainpanel.dependsOn(selectSizeTypes);
        mainpanel.dependsOn(sizeTextField);
        mainpanel.dependsOn(cbShowNativeObjects);
        
        OrderedLayout downPart= new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        
        downPart.setStyle("form");
        downPart.addHorizontalGlue();

        Button applyButton= new Button("Apply size filter");
        
        applyButton.dependsOn(selectSizeTypes);
        applyButton.dependsOn(sizeTextField);
        applyButton.dependsOn(cbShowNativeObjects);
        applyButton.addListener(Button.ClickEvent.class, this, "applySizeFilter");
        downPart.addComponent(applyButton);
        
        Button clearButton= new Button("Clear size filter");
        
        clearButton.addListener(Button.ClickEvent.class, this, "clearSizeFilter");
        downPart.addComponent(clearButton);
        
        Button clearAllButton= new Button("Clear all filters");
        
        clearAllButton.addListener(Button.ClickEvent.class, this, "clearAllFilters");
        downPart.addComponent(clearAllButton);
        
        mainpanel.addComponent(downPart);
        
        return mainpanel;    
    }
    
    /**
     * builds the panel that allows filtering objects by date.
     * @return the constructed component.
     */
    private OrderedLayout createDatePanel(){
        OrderedLayout mainpanel= new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL);
        OrderedLayout topPart= new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        
        topPart.setStyle("form");
        
        Select selectDateTypes= new Select("Show only items that were");
        
        selectDateTypes.addContainerProperty("desc", String.class, "");
        selectDateTypes.setItemCaptionPropertyId("desc");
        for(int i= 0; i < DATE_PROPERTIES.length; i++){            
            // The item ids are the property names themselves, so the selected id goes straight
            // into MatchDatePropertyFilter.
            Item item= selectDateTypes.addItem(DATE_PROPERTIES[i]);
            if(item != null){
                item.getItemProperty("desc").setValue(DATE_PROPERTY_CAPTIONS[i]);
            }
        }        
        selectDateTypes.setMultiSelect(false);            
        
            selectDateTypes.setPropertyDataSource(new MethodProperty(this, "dateFilterProperty"));            
        topPart.addComponent(selectDateTypes);
        mainpanel.dependsOn(selectDateTypes);
        mainpanel.addComponent(topPart);
        
        // Each row of this single-select table holds a whole input layout. The row id, FALSE for
        // "in the last" and TRUE for "between", becomes useDateRange through the binding set
        // further down.
        Table dateFilterMethodTable= new Table();
        
        dateFilterMethodTable.addContainerProperty("component", Component.class, null);
        dateFilterMethodTable.setStyle("list");
        dateFilterMethodTable.setSelectable(true);
        dateFilterMethodTable.setMultiSelect(false);
        dateFilterMethodTable.setImmediate(true);

        //last x days/weeks/months
        OrderedLayout filtersByCountLayout= new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        
        filtersByCountLayout.setStyle("form");
        
        // Bound to numberOfDateUnits. Together with the unit select it forms a phrase such as "in
        // the last 3 weeks".
        TextField numberField= new TextField("in the last", new MethodProperty(this, "numberOfDateUnits"));
        
        numberField.addValidator(new NumberValidator());
        numberField.setColumns(3);
        mainpanel.dependsOn(numberField);
        filtersByCountLayout.addComponent(numberField);
        
        Select dateUnitSizeSelect= new Select();
        
        dateUnitSizeSelect.addContainerProperty("desc", String.class, "");
        dateUnitSizeSelect.setItemCaptionPropertyId("desc");
        for(int i= 0; i < TEMPORAL_PERIODS.length; i++){            
            // Item ids are Calendar field constants, so the bound dateUnitSize receives a field
            // that Calendar.add understands.
            Item item= dateUnitSizeSelect.addItem(TEMPORAL_PERIODS[i]);
            if(item != null){
                item.getItemProperty("desc").setValue(TEMPORAL_PERIOD_CAPTIONS[i]);
            }
        }        
        dateUnitSizeSelect.setMultiSelect(false);            
        
            dateUnitSizeSelect.setPropertyDataSource(new MethodProperty(this, "dateUnitSize"));                
        mainpanel.dependsOn(dateUnitSizeSelect);
        filtersByCountLayout.addComponent(dateUnitSizeSelect);
        
        // Row id FALSE holds the relative-period inputs.
        dateFilterMethodTable.addItem(Boolean.FALSE).getItemProperty("component").setValue(filtersByCountLayout);
        
        //between dates
        OrderedLayout filtersByDateRangeLayout= new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        
        filtersByDateRangeLayout.setStyle("form");
        
        // Bound to fromDate. Its setter moves any picked time to the start of that day.
        DateField fromDateField= new DateField("between", new MethodProperty(this, "fromDate"));
        
        // resolution 4: dates are picked by day
        fromDateField.setResolution(4);
        mainpanel.dependsOn(fromDateField);
        filtersByDateRangeLayout.addComponent(fromDateField);
        
        DateField toDateField= new DateField("and", new MethodProperty(this, "toDate"));
        
        toDateField.setResolution(4);
        mainpanel.dependsOn(toDateField);
        filtersByDateRangeLayout.addComponent(toDateField);
        
        // Row id TRUE holds the date-range inputs.
        dateFilterMethodTable.addItem(Boolean.TRUE).getItemProperty("component").setValue(filtersByDateRangeLayout);
        
            // With this binding, the selected row sets useDateRange, which applyDateFilter checks
            // to decide which row's inputs it reads.
            dateFilterMethodTable.setPropertyDataSource(new MethodProperty(this, "useDateRange"));
        mainpanel.addComponent(dateFilterMethodTable);
        
        OrderedLayout downPart= new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        
        downPart.setStyle("form");
        downPart.addHorizontalGlue();

        Button applyButton= new Button("Apply date filter");
        
        applyButton.dependsOn(selectDateTypes);
        applyButton.dependsOn(dateFilterMethodTable);
        applyButton.dependsOn(numberField);
        applyButton.dependsOn(dateUnitSizeSelect);
        applyButton.dependsOn(fromDateField);
        applyButton.dependsOn(toDateField);
        applyButton.addListener(Button.ClickEvent.class, this, "applyDateFilter");
        downPart.addComponent(applyButton);
        
        Button clearButton= new Button("Clear date filter");
        
        clearButton.addListener(Button.ClickEvent.class, this, "clearDateFilter");
        downPart.addComponent(clearButton);
        
        Button clearAllButton= new Button("Clear all filters");
                
        clearAllButton.addListener(Button.ClickEvent.class, this, "clearAllFilters");
        downPart.addComponent(clearAllButton);
        
        mainpanel.addComponent(downPart);
        
        return mainpanel;
    }
    
    /**
     * called when a name filter is to be applied.
     */
    public void applyNameFilter(){
        // A null or blank string removes the name filter instead of building one that matches
        // everything. Otherwise the trimmed text is matched.
        if(nameFilterString == null || nameFilterString.trim().length() == 0){
            nameFilter= null;
        }else{
            // condition 2: the name contains the string
            nameFilter= new MatchStringPropertyFilter(SystemObject.class, "name", 2, nameFilterString.trim());
        }        
        updateCompositeFilter();
    }
    
    /**
     * called when a date filter is to be applied.
     */
    public void applyDateFilter(){
        // Range mode uses the normalized fromDate and toDate as both bounds.
        if(useDateRange.booleanValue()){
            dateFilter= new MatchDatePropertyFilter(dateFilterProperty, fromDate, toDate);
        }else{
            Calendar calendar= Calendar.getInstance();
            
            // Moves the current time back by the chosen count of units. For example, unit MONTH
            // with count 2 on 15 March gives 15 January at the current time of day. That instant
            // is the lower bound, and null is passed as the upper bound.
            calendar.add(dateUnitSize.intValue(), (-1 * numberOfDateUnits.intValue()));
            dateFilter= new MatchDatePropertyFilter(dateFilterProperty, calendar.getTime(),null);
        }
        // Forces updateCompositeFilter to rebuild the date text from the values just applied.
        dateFilterDescription= null;
        updateCompositeFilter();
    }
    
    /**
     * called when a size filter is to be applied.
     */
    public void applySizeFilter(){
        long objectSizeLong= 0;
        
        // A null or blank size removes the size filter.
        if(objectSize == null || objectSize.trim().length() == 0){
            sizeFilter= null;
        }else{
            try{
                // Long.decode also accepts hex prefixed with 0x or #, so "0x10" yields 16. Text
                // that cannot be parsed falls back to 0.
                objectSizeLong = Long.decode(objectSize).longValue();
            }catch(NumberFormatException e){
                objectSizeLong = 0;
            }
            // Writes the parsed number back, so the field and the description show the decimal
            // value; for example, "0x10" becomes "16".
            setObjectSize(String.valueOf(objectSizeLong));
            if(sizeIsMaximum.booleanValue()){
                // Converts KB to bytes, so 5 becomes 5120. The bound that is not used is passed as
                // -1.
                sizeFilter= new MatchSizePropertyFilter(-1,(objectSizeLong * 1024),showNativeObjects);
            }else{
                sizeFilter= new MatchSizePropertyFilter((objectSizeLong * 1024),-1,showNativeObjects);
            }
        }
        // Forces the size text to be rebuilt from the values just applied.
        sizeFilterDescription= null;
        updateCompositeFilter();
    }
    
    /**
     * called when all filters are to be cleared.
     */
    public void clearAllFilters(){
        // Only the filters are dropped. The form values stay, so the inputs keep their last
        // content for the next apply.
        nameFilter= null;
        dateFilter= null;
        sizeFilter = null;
        updateCompositeFilter();
    }
    
    /**
     * called when the name filter is to be cleared.
     */
    public void clearNameFilter(){
        nameFilter= null;
        updateCompositeFilter();
    }
    
    /**
     * called when the date filter is to be cleared.
     */
    public void clearDateFilter(){
        dateFilter= null;
        updateCompositeFilter();
    }
    
    /**
     * called when the size filter is to be cleared.
     */
    public void clearSizeFilter(){
        sizeFilter= null;
        updateCompositeFilter();
    }
    
    /**
     * called when any filter has been changed. updates the composite filter we're serving
     * and notifies any listeners.
     */
    private void updateCompositeFilter(){
        // A fresh composite is built from whichever single filters are set. Listeners therefore
        // receive a new object on every apply or clear, and the description is regenerated to
        // match, reusing the date and size parts built when those filters were applied.
        compositeFilter= new CompositeSystemObjectFilter();
        
        StringBuffer messageBuffer= new StringBuffer();
        
        // The name part is rebuilt on every call from nameFilterString. It is escaped because the
        // label renders markup and the text comes from user input.
        if(nameFilter != null){
            compositeFilter.addFilter(nameFilter);
            messageBuffer.append("<li>contain the string '<strong>").append(escapeMarkup(nameFilterString)).append("</strong>' in their name</li>");
        }
        
        if(dateFilter != null){
            compositeFilter.addFilter(dateFilter);
            // Reuses the cached text when present. The text is null right after applyDateFilter,
            // so it is built once per apply.
            if(dateFilterDescription == null){
                StringBuffer dateBuffer= new StringBuffer();
                if(useDateRange.booleanValue()){
                    // Dates are appended with Date.toString, and the property and unit are shown
                    // through the caption maps, for example "modified in the last 2 months".
                    dateBuffer.append("<li>were <strong>").append(datePropertiesToCaptions.get(dateFilterProperty)).append("</strong> between <strong>")
                                 .append(fromDate).append(" and ").append(toDate).append("</strong></li>");
                }else{
                    dateBuffer.append("<li>were <strong>").append(datePropertiesToCaptions.get(dateFilterProperty)).append(" in the last ").append(numberOfDateUnits)
                                 .append(" ").append(temporalPeriodsToCaptions.get(dateUnitSize)).append("</strong></li>");
                }
                dateFilterDescription= dateBuffer.toString();
            }
            messageBuffer.append(dateFilterDescription);
        }
        if(sizeFilter != null){
            compositeFilter.addFilter(sizeFilter);
            if(sizeFilterDescription == null){
                StringBuffer sizeBuffer= new StringBuffer();
                // The wording follows sizeIsMaximum, and objectSize holds the decimal value
                // written back by applySizeFilter. For example, at least 12 KB gives "have a size
                // of at least 12 KB".
                sizeBuffer.append("<li>have a size of <strong>").append(sizeIsMaximum.booleanValue() ? (" at most ") : (" at least ")).append(objectSize).append(" KB</strong>");
                if(showNativeObjects){
                    sizeBuffer.append(" (including objects without size) ");
                }
                sizeBuffer.append("</li>");
                sizeFilterDescription= sizeBuffer.toString();
            }
            messageBuffer.append(sizeFilterDescription);
        }
        
        // With no active filter, the default text is shown. Otherwise the collected list items are
        // wrapped under a heading in a single unordered list.
        if(messageBuffer.length() == 0){
            messageBuffer.append("Currently showing all items");                        
        }else{
            messageBuffer.insert(0, "Currently showing only items that: <ul>");
            messageBuffer.append("</ul>");
        }
        
        filtersDescriptionLabel.setValue(messageBuffer.toString());
        
        // Listeners receive an event whose source is an ObjectProperty wrapping the new composite.
        if(eventRouter != null){
            eventRouter.fireEvent(new ValueChangeEvent(new ObjectProperty(compositeFilter)));
        }
    }

    /**
     * escapes characters that have a special meaning in markup.
     * @param text the text to escape, may be null.
     * @return the escaped text, or null if text is null.
     */
    private static String escapeMarkup(String text){
        // Null stays null; callers append it as-is.
        if(text == null){
            return null;
        }
        StringBuffer escaped= new StringBuffer(text.length());
        
        for(int i= 0; i < text.length(); i++){
            char c= text.charAt(i);
            // Each character is replaced on its own, so text that is already escaped is escaped
            // again: "&amp;" becomes "&amp;amp;".
            switch(c){
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * add a listener that is interested in new filters.
     */
    public void addListener(Property.ValueChangeListener listener){
        // The router is created lazily, so a panel without listeners never allocates one.
        if(eventRouter == null){
            eventRouter= new EventRouter();
        }
        eventRouter.addListener(Property.ValueChangeEvent.class, listener, VALUE_CHANGE_METHOD);
    }
    
    /**
     * removes a listener that is no longer interested in new filters.
     */
    public void removeListener(Property.ValueChangeListener listener){
        // With no router, no listener was ever added, so there is nothing to remove.
        if(eventRouter == null){
            return;
        }
        eventRouter.removeListener(Property.ValueChangeEvent.class, listener, VALUE_CHANGE_METHOD);
    }

    public String getDateFilterProperty(){
        return dateFilterProperty;
    }

    /**
     * specifies the property for which to create a date filter. should be called
     * before applyDateFilter.
     * @param dateFilterProperty the property for which to create a date filter.
     */
    public void setDateFilterProperty(String dateFilterProperty){
        this.dateFilterProperty= dateFilterProperty;
    }

    public Integer getDateUnitSize(){
        return dateUnitSize;
    }

    /**
     * specifies the period size. should be called before applyDateFilter.
     * @param dateUnitSize an Integer specifying the size of the filtering period in
     * temporal units. accepted temporal units are Calendar.MONTH, Calendar.WEEK_OF_YEAR,
     * Calendar.DAY_OF_MONTH. e.g. for 'two months', you should call this method with dateUnitSize== (new Integer(Calendar.MONTH))
     * and call setNumberOfDateUnits(new Integer(2)) before you call applyDateFilter.
     */
    public void setDateUnitSize(Integer dateUnitSize){
        this.dateUnitSize= dateUnitSize;
    }

    public Integer getNumberOfDateUnits(){
        return numberOfDateUnits;
    }

    /**
     * see setDateUnitSize
     * @param numberOfDateUnits see setDateUnitSize
     */
    public void setNumberOfDateUnits(Integer numberOfDateUnits){
        this.numberOfDateUnits= numberOfDateUnits;
    }

    public Date getFromDate(){
        return fromDate;
    }

    /**
     * Null clears the date. Otherwise the time is set to 00:00:00.001 of the same day in the
     * default time zone; for example, 14:30 on some day becomes 00:00:00.001 on that day.
     */
    public void setFromDate(Date date){
        if(date == null){
            fromDate= null;
            return;
        }
        Calendar calendar= Calendar.getInstance();
        
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        fromDate= calendar.getTime();
    }

    public Date getToDate(){
        return toDate;
    }

    /**
     * Null clears the date. Otherwise the time is set to 23:59:59.999, so a range whose from and
     * to dates fall on the same day covers that whole day.
     */
    public void setToDate(Date date){
        if(date == null){
            toDate= null;
            return;
        }
        Calendar calendar= Calendar.getInstance();
        
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        toDate= calendar.getTime();     
    }

    public Boolean getUseDateRange(){
        return useDateRange;
    }

    /**
     * sets whether the date filter is to consider a date range or a fixed number of temporal
     * units. if this method is called with false, setDateUnitSize and setNumberOfDateUnits
     * control the filter's behavior, otherwise, setFromDate and setToDate are used to
     * initialize the filter.
     * @param useDateRange if true, setFromDate and setToDate are used to initialize the filter,
     * otherwise, setDateUnitSize and setNumberOfDateUnits control the filter's behavior.
     */
    public void setUseDateRange(Boolean useDateRange){
        this.useDateRange= useDateRange;
    }

    public String getNameFilterString(){
        return nameFilterString;
    }

    /**
     * sets the string that is used when a name filter is applied.
     * @param nameFilterString the string that is to be used to filter 
     * system objects by name.
     */
    public void setNameFilterString(String nameFilterString){
        this.nameFilterString= nameFilterString;
    }    
    
    public Boolean getShowNativeObjects(){
        return showNativeObjects;
    }

    public void setShowNativeObjects(Boolean showNativeObjects){
        this.showNativeObjects= showNativeObjects;
    }

    public Boolean getSizeIsMaximum(){
        return sizeIsMaximum;
    }

    public void setSizeIsMaximum(Boolean sizeIsMaximum){
        this.sizeIsMaximum= sizeIsMaximum;
    }

    public String getObjectSize(){
        return objectSize;
    }

    /**
     * Also called by applySizeFilter to store the normalized decimal text.
     */
    public void setObjectSize(String objectSize){
        this.objectSize= objectSize;
    }
    
    /**
     * Event type fired by updateCompositeFilter. Its source is the property holding the new
     * composite filter.
     */
    private class ValueChangeEvent extends EventObject implements Property.ValueChangeEvent{

        ValueChangeEvent(final Property property) {
            super(property);
        }

        public Property getProperty() {
            // Returns the source cast back to Property; the constructor only accepts a Property,
            // so the cast holds.
            return (Property) getSource();
        }        
    }
}
