package at.jku.fim.welearn.objects.user.util;

import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.util.MethodProperty;
import at.jku.fim.welearn.widgets.filters.CompositeSystemObjectFilter;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.DialogLayout;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.util.MatchStringPropertyFilter;
import at.jku.fim.welearn.widgets.util.SystemObjectComponents;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/** Dialog for selecting one or more persons from a filterable list of users.
 */
public class SelectPersonDialog
extends Dialog
{
    /* Constants and Variables ****************************************************************************************/
    
    private static final Logger LOGGER = Logger.getLogger(SelectPersonDialog.class);
    
    
    /* User Interface Components **************************************************************************************/
    
    private Panel           filtersPanel;
    
    private Button          showFiltersButton;
    
    private Label           filtersDescriptionLabel;
    
    private Table           usersTable;
    
    /** Person properties available for filtering. */
    private static final String[] PROPERTIES = {"login", "lastName", "firstName"};
    
    /** Captions of the person properties, in the same order as PROPERTIES. */
    private static final String[] PROPERTY_CAPTIONS = {"login name", "last name", "first name"};
    
    private static final Map captionsToProperties = new HashMap(PROPERTIES.length);
    
    private static final Map propertiesToCaptions = new HashMap(PROPERTIES.length);
    
    static
    {
        for (int i = 0; i < PROPERTIES.length; i++)
        {
            captionsToProperties.put(PROPERTY_CAPTIONS[i], PROPERTIES[i]);
            propertiesToCaptions.put(PROPERTIES[i], PROPERTY_CAPTIONS[i]);
        }
    }
    
    
    /* Logical Fields *************************************************************************************************/
    
    private boolean         multipleSelectionEnabled = true;
    
    private boolean         filtersEnabled = false;
    
    private Group           filterGroup;
    
    private String          filterProperty;
    
    private String          filterString;
    
    private PersonContainer personContainer;
    
    private SystemObjectFilter personsFilter;
    
    /* Constructors ***************************************************************************************************/
    
    public SelectPersonDialog()
    {
        super();
    }
    
    public SelectPersonDialog(String caption)
    {
        super(caption);
    }
    
    public SelectPersonDialog(String caption, DialogListener handler)
    {
        super(caption, handler);
    }
    
    public SelectPersonDialog(String caption, Object target, String method)
    {
        super(caption, target, method);
    }
    
    
    /* Accessors, Etc. ************************************************************************************************/
    
    /** Returns 'true' if multiple persons can be selected from the list.
     */
    public boolean isMultipleSelectionEnabled()
    {
        return multipleSelectionEnabled;
    }
    
    /** Allows/disallows the user to select multiple persons from the list.
     */
    public void setMultipleSelectionEnabled(boolean multipleSelectionEnabled)
    {
        this.multipleSelectionEnabled = multipleSelectionEnabled;
    }
    
    /** Returns the selected filter group.
     */
    public Group getFilterGroup()
    {
        return filterGroup;
    }
    
    /** Returns the person property selected for filtering.
     */
    public String getFilterProperty()
    {
        return filterProperty;
    }
    
    /** Returns the filter string introduced by the user.
     */
    public String getFilterString()
    {
        return filterString;
    }
    
    /** Returns the initial filter applied to the persons table. */
    public SystemObjectFilter getPersonsFilter()
    {
        return personsFilter;
    }
    
    /** Sets the initial filter applied to the persons table. */
    public void setPersonsFilter(SystemObjectFilter personsFilter)
    {
        this.personsFilter = personsFilter;
        if (getApplication() != null) refilter();    // only if already attached to the application
    }
    
    /** Sets the selected filter group.
     */
    public void setFilterGroup(Group filterGroup)
    {
        this.filterGroup = filterGroup;
    }
    
    /** Sets the person property selected for filtering.
     */
    public void setFilterProperty(String filterProperty)
    {
        this.filterProperty = filterProperty;
    }
    
    /** Sets the filter string introduced by the user.
     */
    public void setFilterString(String filterString)
    {
        this.filterString = filterString;
    }
    
    /** Toggles filtering and switches between displaying the list for full
     *  unfiltered browsing and setting filters.
     */
    public void toggleFilters()
    {
        filtersEnabled = !filtersEnabled;
        if (filtersEnabled)
        {
            showFiltersButton.setVisible(false);
            filtersPanel.setVisible(true);
        }
        else
        {
            showFiltersButton.setVisible(true);
            filtersPanel.setVisible(false);
        }
        // Update filter:
        refilter();
    }
    
    /** Refilters the users table according to the filters and updates the text on the filters panel.
     */
    public void refilter()
    {
        // Create a dynamic filter:
        CompositeSystemObjectFilter filter = new CompositeSystemObjectFilter();
        filter.addFilter(new ExcludeSpecialPersonsFilter(true));
        if (personsFilter != null) filter.addFilter(personsFilter);
        // Update filter description:
        StringBuffer buff = new StringBuffer();
        // Apply filtering only if needed:
        if (filtersEnabled)
        {
            // Filter by group membership:
            if (filterGroup != null)
            {
                filter.addFilter(new PersonsInGroupFilter(filterGroup, true));
                buff.append(" belonging to group <strong>").append(escapeMarkup(filterGroup.getName())).append("</strong> ");
            }
            // Filter by property value:
            if ((filterProperty != null)
            &&  (filterString != null)
            &&  (filterString.trim().length() > 0))
            {
                filter.addFilter(new MatchStringPropertyFilter(Person.class, filterProperty, 2, filterString.trim()));
                buff.append(" whose <strong>").append(propertiesToCaptions.get(filterProperty)).append("</strong>")
                    .append(" contains the string <strong>").append(escapeMarkup(filterString)).append("</strong> ");
            }
        }
        if (buff.length() > 0) buff.insert(0, "Currently showing only users ");
        else buff.append("Currently showing all users");
        filtersDescriptionLabel.setValue(buff.toString());
        // Instruct the container to refilter.
        personContainer.setFilter(filter);
    }
    
    /** Encodes plain text for inclusion in the XHTML filter description.
     */
    private static String escapeMarkup(String text)
    {
        if (text == null) return null;
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            switch (ch)
            {
                case '&':  out.append("&amp;");  break;
                case '<':  out.append("&lt;");   break;
                case '>':  out.append("&gt;");   break;
                case '"':  out.append("&quot;"); break;
                case '\'': out.append("&#39;");  break;
                default:   out.append(ch);
            }
        }
        return out.toString();
    }
    
    
    /* Compound Components ********************************************************************************************/
    
    public void attach()
    {
        // First initialize and configure the component providing the Dialog:
        super.attach();
        setBorder(BORDER_NONE);
        setWidth(600);
        setHeight(500);
        // Then the content:
        DialogLayout dialogLayout = new DialogLayout();
        setLayout(dialogLayout);
        dialogLayout.addComponent(new Label(getCaption()), DialogLayout.TITLE_AREA);
        createFiltersPanel();
        createUsersTable();
        createDialogButtons();
    }
    
    
    /** Creates and applies the nested Panel providing extended filtering interface.
     */
    private void createFiltersPanel()
    throws UnsupportedOperationException, Property.ReadOnlyException, Property.ConversionException
    {
        // The button for showing filter section, if it is closed:
        showFiltersButton = new Button("Filter users", this, "toggleFilters");
        showFiltersButton.setDescription("By applying filters you can constrain the number of users shown in the list for selection.");
        addComponent(showFiltersButton);
        // The filters panel:
        filtersPanel = new Panel("Filter users");
        filtersPanel.setVisible(false);
        addComponent(filtersPanel);
        // The group-by property-filter line:
        OrderedLayout groupLine = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        groupLine.setStyle("form");
        Select groupSelect = null;
        try
        {
            // The select with user groups:
            groupSelect = SystemObjectComponents.getGroupsSelect("Show users in group", true, "any group");
            groupSelect.setMultiSelect(false);
            groupSelect.setPropertyDataSource(new MethodProperty(this, "filterGroup"));
        }
        catch (Exception exc)
        {
            LOGGER.error("Unable to initialize the groups' drop-down", exc);
        }
        groupLine.addComponent(groupSelect);
        filtersPanel.addComponent(groupLine);
        // The person property-filter string line:
        OrderedLayout propertyLine = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        propertyLine.setStyle("form");
        // The select with person properties:
        Select propertySelect = new Select("Show users whose");
        propertySelect.addContainerProperty("desc", String.class, "");
        propertySelect.setItemCaptionPropertyId("desc");
        for (int i = 0; i < PROPERTIES.length; i++)
        {
            Item item = propertySelect.addItem(PROPERTIES[i]);
            if (item != null) item.getItemProperty("desc").setValue(PROPERTY_CAPTIONS[i]);
        }
        propertySelect.setMultiSelect(false);
        propertySelect.setPropertyDataSource(new MethodProperty(this, "filterProperty"));
        propertyLine.addComponent(propertySelect);
        // The field with filter string:
        TextField filterField = new TextField("contains", new MethodProperty(this, "filterString"));
        propertyLine.addComponent(filterField);
        filtersPanel.addComponent(propertyLine);
        // The label describing the current filter(s):
        filtersDescriptionLabel = new Label("", 3);
        filtersDescriptionLabel.setStyle("highlight");
        filtersPanel.addComponent(filtersDescriptionLabel);
        // The interface buttons for confirming and canceling the filters:
        OrderedLayout buttonLine = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        buttonLine.setStyle("form");
        buttonLine.addHorizontalGlue();
        Button applyFiltersButton = new Button("Apply filters", this, "refilter");
        applyFiltersButton.dependsOn(groupSelect);
        applyFiltersButton.dependsOn(propertySelect);
        applyFiltersButton.dependsOn(filterField);
        buttonLine.addComponent(applyFiltersButton);
        buttonLine.addComponent(new Button("Do no filter users", this, "toggleFilters"));
        filtersPanel.addComponent(buttonLine);
    }
    
    
    /** Creates and applies the nested table showing persons.
     */
    private void createUsersTable()
    {
        // Create the initial filter:
        CompositeSystemObjectFilter filter = new CompositeSystemObjectFilter();
        filter.addFilter(new ExcludeSpecialPersonsFilter(true));
        if (personsFilter != null) filter.addFilter(personsFilter);
        // Instantiate and configure the table:
        personContainer = new PersonContainer(filter);
        usersTable = new Table("Users", personContainer);
        usersTable.setColumnHeaderMode(0);
        usersTable.setSelectable(true);
        usersTable.setMultiSelect(multipleSelectionEnabled);
        usersTable.setPageLength(15);
        addComponent(usersTable);
    }
    
    /** Creates and applies the nested dialog buttons OK and Cancel.
     */
    private void createDialogButtons()
    {
        OrderedLayout buttonLine = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        buttonLine.setStyle("form");
        buttonLine.addHorizontalGlue();
        // OK Button (active only if something is selected):
        Button okButton = new Button("   OK   ", new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                close(MessageDialog.OK, usersTable.getValue());
            }
        } );
        okButton.dependsOn(usersTable);
        buttonLine.addComponent(okButton);
        buttonLine.addComponent(new Button("Cancel", new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                close(MessageDialog.CANCEL, null);
            }
        } ));
        ((DialogLayout) getLayout()).addComponent(buttonLine, DialogLayout.BOTTOM_AREA);
    }
    
}
