package at.jku.fim.welearn.objects.user.util;

import at.jku.fim.welearn.objects.user.Group;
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
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.util.MatchStringPropertyFilter;

import org.apache.log4j.Logger;

/**
 * Modal dialog to select existing groups. This dialog lists all groups and should be used to select groups which
 * should be referenced by an object.
 * <p>
 * After closing the dialog, <code>MessageDialog.OK</code> and the selected item, or <code>MessageDialog.CANCEL</code>
 * is passed to <code>DialogListener</code> (if one is set).
 * <p>
 * If only some groups should be shown for selections, a group SystemObjectFilter can be provided. By default, all
 * groups can be selected.
 *
 */
@SuppressWarnings("serial")
public class SelectGroupDialog extends Dialog
{

	private static final Logger LOGGER = Logger.getLogger(SelectGroupDialog.class);

	private Panel filtersPanel;
	private Button showFiltersButton;
	private Label filtersDescriptionLabel;
	private Table groupsTable;

	/**
	 * This field and groupsFilter are read once when the table is built in attach(), so they must
	 * be set before attach(). A later setGroupsFilter only takes effect on the next refilter().
	 */
	private boolean multipleSelectionEnabled = true;
	private boolean filtersEnabled = false;
	private String filterString;
	private GroupContainer groupContainer;

	private SystemObjectFilter groupsFilter;

	/** Create standard select group dialog. */
	public SelectGroupDialog()
	{
		super();
	}

	/**
	 * Create standard select group dialog providing a caption which is used as the window caption
	 */
	public SelectGroupDialog(String caption)
	{
		super(caption);
	}

	/**
	 * Create standard select group dialog providing a listener which is notified after closing the dialog. After the
	 * dialog has been closed, <code>MessageDialog.OK</code> and the selected item, or <code>MessageDialog.CANCEL</code>
	 * is passed to <code>listener</code>.
	 */
	public SelectGroupDialog(String caption, Dialog.DialogListener listener)
	{
		super(caption, listener);
	}

	/**
	 * Create standard select group dialog providing a caption which is used as the window caption and further
	 * arguments which are passed on to the dialog.
	 */
	public SelectGroupDialog(String caption, Object messageContents, String description)
	{
		super(caption, messageContents, description);
	}

	public boolean isMultipleSelectionEnabled()
	{
		return multipleSelectionEnabled;
	}

	public void setMultipleSelectionEnabled(boolean multipleSelectionEnabled)
	{
		this.multipleSelectionEnabled = multipleSelectionEnabled;
	}

	public String getFilterString()
	{
		return filterString;
	}

	public SystemObjectFilter getGroupsFilter()
	{
		return groupsFilter;
	}

	public void setGroupsFilter(SystemObjectFilter groupsFilter)
	{
		this.groupsFilter = groupsFilter;
	}

	/**
	 * A text field in the filters panel binds to this property by the name "filterString", so the
	 * getter and setter names must stay as they are.
	 */
	public void setFilterString(String filterString)
	{
		this.filterString = filterString;
	}

	/**
	 * The filter buttons invoke this method by its name. It needs the components that attach()
	 * creates.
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
		refilter();
	}

	public void refilter()
	{
		// A new composite is built on every call. groupsFilter is always included, so turning off
		// the name filter never shows groups the caller excluded.
		CompositeSystemObjectFilter filter = new CompositeSystemObjectFilter();
		if (groupsFilter != null)
		{
			filter.addFilter(groupsFilter);
		}
		StringBuffer description = new StringBuffer();
		if (filtersEnabled)
		{
			// A blank or whitespace-only string adds no name filter. Matching uses the trimmed
			// text, but the description shows the text as entered.
			if (filterString != null && filterString.trim().length() > 0)
			{
				filter.addFilter(new MatchStringPropertyFilter(Group.class, "name", 2, filterString.trim()));
				description.append(" whose <strong>name</strong> ").append("contains the string <strong>").append(
						filterString).append("</strong> ");
			}
		}
		// For example, "abc" gives "Currently showing only groups whose name contains the string
		// abc", with the name and the text in bold.
		if (description.length() > 0)
		{
			description.insert(0, "Currently showing only groups ");
		}
		else
		{
			description.append("Currently showing all groups");
		}
		filtersDescriptionLabel.setValue(description.toString());
		// This needs groupContainer, which exists only after createGroupsTable().
		groupContainer.setFilter(filter);
	}

	/**
	 * Create the dialog.
	 */
	public void attach()
	{
		// The parent's attach runs before any components are added.
		super.attach();

		setBorder(BORDER_NONE);
		setWidth(600);
		setHeight(500);

		DialogLayout dialogLayout = new DialogLayout();
		setLayout(dialogLayout);
		dialogLayout.addComponent(new Label(getCaption()), DialogLayout.TITLE_AREA);

		// The filters panel is added before the table, and the table is added before the buttons.
		// refilter() cannot work until the table's container exists.
		createFiltersPanel();
		createGroupsTable();
		createDialogButtons();
	}

	/**
	 * Create the filter dialog panel.
	 */
	private void createFiltersPanel() throws UnsupportedOperationException, Property.ReadOnlyException,
			Property.ConversionException
	{
		showFiltersButton = new Button("Filter groups", this, "toggleFilters");
		showFiltersButton.setDescription("By applying filters you can constrain the number of "
				+ "groups shown in the list for selection.");
		addComponent(showFiltersButton);

		filtersPanel = new Panel("Filter groups");
		filtersPanel.setVisible(false);
		addComponent(filtersPanel);

		OrderedLayout filtersLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		filtersLayout.setStyle("form");
		TextField groupNameText = new TextField("Show only groups whose name contains", new MethodProperty(this,
				"filterString"));
		filtersLayout.addComponent(groupNameText);
		filtersPanel.addComponent(filtersLayout);

		// This stays empty until the first refilter().
		filtersDescriptionLabel = new Label("", 3);
		filtersDescriptionLabel.setStyle("highlight");
		filtersPanel.addComponent(filtersDescriptionLabel);

		OrderedLayout filtersActionsLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		filtersActionsLayout.setStyle("form");
		filtersActionsLayout.addHorizontalGlue();
		Button applyFilter = new Button("Apply filters", this, "refilter");
		applyFilter.dependsOn(groupNameText);
		filtersActionsLayout.addComponent(applyFilter);
		filtersActionsLayout.addComponent(new Button("Do no filter groups", this, "toggleFilters"));
		filtersPanel.addComponent(filtersActionsLayout);
	}

	/**
	 * Create the groups table.
	 */
	private void createGroupsTable()
	{
		// The initial container honours only groupsFilter. The name filter is applied later by
		// refilter().
		if (groupsFilter != null)
		{
			groupContainer = new GroupContainer(groupsFilter);
		}
		else
		{
			groupContainer = new GroupContainer();
		}
		groupsTable = new Table("Groups", groupContainer);
		groupsTable.setColumnHeaderMode(0);
		groupsTable.setSelectable(true);
		groupsTable.setMultiSelect(multipleSelectionEnabled);
		groupsTable.setPageLength(15);
		addComponent(groupsTable);
	}

	/**
	 * Create the dialog's buttons.
	 */
	private void createDialogButtons()
	{
		OrderedLayout layoutActions = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		layoutActions.setStyle("form");
		layoutActions.addHorizontalGlue();
		Button ok = new Button("   OK   ", new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				// Passes the table's current selection, which is a multi-selection value when
				// multiple selection is enabled.
				close(MessageDialog.OK, groupsTable.getValue());
			}
		});
		ok.dependsOn(groupsTable);
		layoutActions.addComponent(ok);
		layoutActions.addComponent(new Button("Cancel", new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				// Cancel always passes null as the selected item.
				close(MessageDialog.CANCEL, null);
			}
		}));
		((DialogLayout) getLayout()).addComponent(layoutActions, DialogLayout.BOTTOM_AREA);
	}
}
