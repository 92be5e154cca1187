package at.jku.fim.welearn.objects.statistics.wizard;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.objects.filemanager.OpenObjectDialog;
import at.jku.fim.welearn.objects.filemanager.SaveObjectDialog;
import at.jku.fim.welearn.objects.statistics.MultiStatisticsSystemObject;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.registry.StatisticsRegistry;
import at.jku.fim.welearn.objects.statistics.rendering.screen.TabbedStatisticsCategoryRenderer;
import at.jku.fim.welearn.objects.statistics.util.SingleStatisticsConfiguration;
import at.jku.fim.welearn.objects.statistics.util.StatisticsConfigurationBuilder;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.wizards.WizardException;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.Validator;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.FlowLayout;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.TabSheet;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.ui.WizardWindow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Wizard-like component to configure the correct statistics for the online 
 * user. The object can be used in two modes:
 * 
 * <ol>
 * <li>integrated directly into another application, in this case the resulting
 * statistics configuration can be retrieved by the calling application via
 * {@link #getStatisticsInstance()}</li>
 * <li>"standalone", which means that the user can work with the statistics
 * and is able to save the statistics to the file system</li>
 * </ol>
 *
 */
public class StatisticsWizard extends WizardWindow {
	/**
	 * Absolute path, resolved from the root folder, of the folder administrators save statistics
	 * into.
	 */
	protected static final String CONTROL_PANEL_CUSTOM_STATS_FOLDER = 
		"/system/topmenu/Control Panel/System Statistics/Custom Statistics"; 
		
	private final static Logger logger = Logger.getLogger(StatisticsWizard.class);	
	
	/**
	 * First panel of wizard - for selection of the statistics type
	 */
	private Panel				panel_step1;
	
	/**
	 * Second panel of the wizard, used to configure the required statistics
	 * type
	 */
	private FlowLayout			panel_step2;
	
	/**
	 * Switches between the general and the object-specific tab; the selected tab decides which
	 * select is used when moving to step 2.
	 */
	private TabSheet			statTypeTab;
	
	/**
	 * Detail panel displaying the general statistics types
	 */
	private Panel				generalDetailPanel;
	
	/**
	 * Select which can be used to choose the desired statistics category
	 */
	private Select				generalTypes;
	
	private Label				generalTypesDescription;
	
	/**
	 * Detail panel displaying information about the object-specific statistics
	 * types. A system-object must be selected in addition to the statistics type
	 */
	private Panel				objectDetailPanel;
	
	private Button				objectSelectButton;
	
	/**
	 * Label for displaying the type of the selected object we want the
	 * statistics for
	 */
	private Label				objectTypeLabel;
	
	/**
	 * Panel where object specific statistics can be configured
	 */
	private Panel				objectSpecTypesPanel;
	
	/**
	 * Selectable for object-specific statistics types
	 */
	private Select				objectSpecTypes;
	
	/**
	 * Label describing the selected object-specific statistics type
	 */
	private Label				objectSpecTypesDescription;
	
	/**
	 * Configuration builder for the specific statistics
	 */				
	private StatisticsConfigurationBuilder			builder;
	
	/**
	 * Holds the object in the file system where we currently are
	 */
	private SystemObject	      startFolder;
	
	/**
	 * Holds the object for which we will calculate the statistics - only 
	 * needed for object-specific statistics -> may be <code>null</code>
	 * in other cases
	 */
	private SystemObject objectToMonitor;
	
	/**
	 * Will be set to <code>true</code> if we are running in "standalone" mode
	 * and false if the statistics is integrated into another application
	 */
	private boolean			wizardRunningStandalone;
	
	/**
	 * Once the statistics have been configured, this will be set to an instance
	 * of {@link SingleStatisticsConfiguration} which can then be used to 
	 * instantiate the statistics object - which can further be displayed with
	 * the various classes inside the at.jku.fim.welearn.objects.statistics.rendering
	 * package
	 */
	private SingleStatisticsConfiguration	statisticsInstance = null;
		
	/**
	 * Will be false, if no general statistics are available for the current
	 * user
	 */
	private boolean generalStatisticsAvailable = true;
	
	/**
	 * Initialize the wizard in "standalone" mode
	 */
	public StatisticsWizard() {		  
		// Standalone use without a parent window or start folder.
		this(null, true, null);
	}
	
	/**
	 * Initialize the wizard in "standalone" mode
	 * @param parent a parent window object 
	 */
	public StatisticsWizard(Window parent) {
	  // Standalone use inside a parent window, without a start folder.
	  this(parent, true, null);		
	}
	
	/**
	 * Initialize the wizard in the desired mode.
	 * @param   parent                  the parent window object. If the wizard
	 *                                  is used "standalone", the parent can be
	 *                                  <code>null</code>
	 * @param   runningStandalone       set to true, if the wizard is used in
	 *                                  "standalone" mode
	 * @param   startFolder             the folder which is initially shown
	 *                                  in the file selection window
	 */
	public StatisticsWizard(Window parent, boolean runningStandalone,
			                    SystemObject startFolder) {
		super(parent, "Create statistics");
		wizardRunningStandalone = runningStandalone;
		// May be null; it is only handed on to the open and save dialogs as the folder they show
		// first.
		this.startFolder = startFolder;
	}
	
	/**
	 * Initializes the wizard by creating the two panels
	 */
	protected void initialize() {
		/* -- create panels -- */
		createPanel_step1();
		// Panels are added in page order; pageChanged relies on step 2 having the higher page
		// number than step 1.
		addPanel("Select the desired statistics type", panel_step1);
		createPanel_step2();
		addPanel("Configure the statistics", panel_step2);				
	}
	
	/**
	 * Creates the first step panel of the wizard
	 */
	private void createPanel_step1() {
	  panel_step1 = new Panel();
		
		// The same auditing flag is passed to the registry below, so the listed categories match
		// what can be produced without database auditing.
		if (!AuditorFactory.isHibernateAuditingEnabled()) {
		  Label noauditing = new Label(
		  		"<font color=\"gray\"><strong>Auditing to database is " +
		  		"disabled!</strong> <p>In order to produce statistics about " +
		  		"system usage, auditing to database must be enabled.</p>"+
		  		"Only very few statistics can be shown without auditing enabled.</font>", 3);
			noauditing.setStyle("highlight");
			panel_step1.addComponent(noauditing);
		}
		
		
		// Both detail panels must be built before the tab sheet, because
		// createPanel_step1_general() sets generalStatisticsAvailable, which decides below whether
		// the general tab is added at all.
		createPanel_step1_general();
		createPanel_step1_object();	  
		
		statTypeTab = new TabSheet();
		panel_step1.addComponent(statTypeTab);
		
		// With no general categories the general tab is left out, so the object tab is the only
		// one and the general select is never placed on screen.
		if (generalStatisticsAvailable)
			statTypeTab.addTab(generalDetailPanel, "General Information", null);
		
		statTypeTab.addTab(objectDetailPanel, "Object Information", null);
		statTypeTab.setImmediate(true);
	  statTypeTab.addListener(new TabSheet.SelectedTabChangeListener() {
	  	public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
	  		boolean showingGeneral = (statTypeTab.getSelectedTab() == objectDetailPanel ? false : true);
	  		if (!showingGeneral) {
	  			// The short-circuit matters: objectSpecTypes is only created once an object has
	  			// been chosen, so it is not touched while objectToMonitor is null.
	  			setNextEnabled((objectToMonitor != null) && (objectSpecTypes.size() > 0));
	  		} else {
	  			setNextEnabled(generalTypes.size() > 0);
	  		}
	  	}
	  });
	}
	
	/**
	 * Creates the panel where selection between general statistics 
	 * categories can be made
	 */
	private void createPanel_step1_general() {
	 	generalDetailPanel = new Panel("Select the desired general statistics type");

	 	Label info = new Label("<i>General information about the system, users, groups, etc.</i>",
                           3);
		info.setStyle("highlight");
		generalDetailPanel.addComponent(info);
	 		 	
	  generalTypes = new Select();
	  generalTypes.setDescription("Please notice that only these types of " +
	  		 	                      "statistics are listed, which are (1) Available at the " +
	  		 	                      "moment (auditing enabled / disabled) and (2) For which " +
	  		 	                      "you have enough permissions.");
	  
	 	// note: for general statistics, we don't need to specify a domain class!
	  List categories = StatisticsRegistry.getCategoryClassNames(
	  		AuditorFactory.isHibernateAuditingEnabled(), null, 
	  		(Person)getApplication().getUser());
	  
	  // An empty list leaves the select off the panel, shows a warning and marks general
	  // statistics as unavailable, which hides the general tab.
	  if (categories.size() > 0) {
	  	generalDetailPanel.addComponent(generalTypes);
			generalTypesDescription = new Label("", 3);
			generalTypesDescription.setStyle("border");
			generalDetailPanel.addComponent(generalTypesDescription);
			
			/* -- how are the items displayed in the combo box? */
			generalTypes.setCaption("Available general statistics types");
			generalTypes.setStyle("optiongroup");
			
			/* -- add all categories to combobox, to document all available statistics */
			Iterator iter = categories.iterator();
			while (iter.hasNext()) {
				generalTypes.addItem(iter.next());
			}		
			
	  	/*
	  	 * Select the first statistics category, so that the description is
	  	 * displayed immediately
	  	 */
	  	generalTypes.setValue(categories.get(0));
	  	
			// Immediate mode sends each selection change straight away, so the description label
			// follows the user's choice.
			generalTypes.setImmediate(true);
		  
		  generalTypes.addValidator(new StringValidator(1, 100, false, null));					
	  		
		  // The listener is registered only after the first entry was preselected, so the
		  // description for that entry has to be filled in here by hand.
		  String currentValue = (String)generalTypes.getValue();
		  generalTypesDescription.setValue(StatisticsRegistry.getStatisticsDescription(currentValue));
		  
		  generalTypes.addListener(new Property.ValueChangeListener() {
	  		public void valueChange(Property.ValueChangeEvent event) {
	  			/* -- 1) read the selected class name */
	  			String className = (String)generalTypes.getValue();
	  			
	  			/* -- 2) register the description to the label */
	  			generalTypesDescription.setValue(StatisticsRegistry.getStatisticsDescription(className));
	  		}	  
	  	});		  
	  } else {
	  	Label warning = new Label(
	  			"<strong>There are no general statistics " +
	  			"available at the moment.</strong>", 3);
	  	generalDetailPanel.addComponent(warning);
	  	
	  	generalStatisticsAvailable = false;
	  }
	}

	/**
	 * Creates the panel where selection between object-specific statistics
	 * categories can be made
	 */
	private void createPanel_step1_object() {
	  objectDetailPanel = new Panel("Settings for an object-specific statistics");

		Label info = new Label("<i>Retrieve information which is specific " +
				"to a single WeLearn system object.</i>", 
                           3);
		info.setStyle("highlight");
		objectDetailPanel.addComponent(info);

		objectSelectButton = new Button("Select a statistics-aware WeLearn object");
		objectSelectButton.setDescription("Only these types of objects are " +
				"selectable on which statistics can be calculated on.");
		
		Label dataLabel = new Label();
		
	 	PersistenceManager pman = PersistenceManager.instance();
		try {
			/* -- retrieve root folder / reference -- */
			if (objectToMonitor != null) {
				dataLabel = new Label("<i>No object selected</i>", 3);
			} else {
				dataLabel = new Label("<i>No object selected</i>", 3);
			}			
			final Label selectedLabel = dataLabel;
			
			// The root folder is loaded once, when the panel is built, and captured by the click
			// listener; if loading fails, the button gets no listener and the error is only
			// logged.
			SystemObject root = pman.load(ObjectIdentifier.ROOT_FOLDER);
			
			/* -- create listener to open file selection dialog -- */
			objectSelectButton.addListener(new Button.ClickListener() {
				public void buttonClick(Button.ClickEvent event) {
					OpenObjectDialog	selectDialog = new OpenObjectDialog (
							  root,
							  startFolder,
							  "Select object to calculate statistics on",
							  new Dialog.DialogListener() {
			  		  public void dialogClosed(Dialog.DialogEvent event) {
			  		  	// Acts only when the dialog was confirmed and actually returned an object;
			  		  	// cancelling keeps the previous selection.
			  		  	if ((Boolean)event.getReturnValue() && event.getResult() != null) {
			  		  		// Choosing the object that is already selected changes nothing, so the
			  		  		// current category selection survives.
			  		  		if (!((SystemObject)event.getResult()).equals(objectToMonitor)) {
			  		  			/* -- store this instance for our wizard -- */
			  		  			SystemObject so = (SystemObject)event.getResult();
			  		  			// Object names and paths are user-supplied text placed inside
			  		  			// label markup; escaping makes them display literally instead of
			  		  			// being interpreted as tags.
			  		  			selectedLabel.setValue("\"<i>"+escapeHtml(so.getName())+"</i>\" in path \"<i>"+
		  		  						escapeHtml(SystemObjectHelper.getPathOfSystemObject(so))+"\"</i>");
			  		  			try	{					
				  		  			objectTypeLabel.setValue(
				  		  					FileSettings.instance().getFriendlyType((SystemObject)event.getResult()));				
			  		  			} catch (PersistenceException e) {
			  		  				logger.error(e);
			  		  				objectTypeLabel.setValue("<i>Unknown</i>");
			  		  			}
			  		  			// objectToMonitor must be assigned before the refresh, because the
			  		  			// refresh reads it to pick the categories compatible with the
			  		  			// object's class.
			  		  			objectToMonitor = so; 			  		  							  		  			
			  		  			refreshPanel_step1_object();
			  		  		}
		  		  		}
			  		  }
			  		});
					
					
					/* -- specify some additional parameters -- */
					selectDialog.setSelectionModel(new StatisticsObjectSelectionModel(
							(Person)getApplication().getUser()));
					selectDialog.open();
				}
			});
		} catch (PersistenceException e) {
			logger.error("Could not load object: " + e);
		}
		
		/*
		 * add a listener so that the user cannot execute the wizard if no
		 * custom object has been selected for a custom object statistics
		 */
		objectSelectButton.addValidator(new Validator() {
			public void validate(Object value) throws InvalidValueException {
				if (!isValid(value))
					throw new InvalidValueException("Object to calculate the "+
							"statistics for must be selected!");
			}			
			public boolean isValid(Object value) {
				/*
				 * the button must only be active if the user has selected
				 * some object or the general statistics tab is shown
				 */
				boolean activateFinish = (statTypeTab.getSelectedTab() == generalDetailPanel) ||
				                         (objectToMonitor != null);
				// isValid has a side effect: every validation also switches the Next button on or
				// off.
				setNextEnabled(activateFinish);
				return activateFinish;
			}
		}); 

		dataLabel.setCaption("Statistics on: ");
		objectDetailPanel.addComponent(dataLabel);
		
		objectTypeLabel = new Label("<i>No object selected</i>", 3);
		objectTypeLabel.setCaption("Object type: ");
		objectDetailPanel.addComponent(objectTypeLabel);

		objectDetailPanel.addComponent(objectSelectButton);

		objectSpecTypesPanel = new Panel("");
		/* -- this panel should not be displayed as a panel -- */
		objectSpecTypesPanel.setStyle("light");
		objectDetailPanel.addComponent(objectSpecTypesPanel);
		
		// statTypeTab does not exist yet at this point, so refreshPanel_step1_object() runs with a
		// null tab sheet and skips its final tab-dependent check.
		refreshPanel_step1_object();
	}
	
	/**
	 * Creates the "real" interface for the object-specific statistics
	 * configuration 
	 */
	private void refreshPanel_step1_object() {

	  // Each refresh discards the previous select and description and builds new ones, so
	  // listeners from an earlier object selection do not linger.
	  objectSpecTypesPanel.removeAllComponents();
		
	  if (objectToMonitor != null) {			
			objectSpecTypes = new Select("Object-specific statistics types");
			objectSpecTypes.setDescription("Please notice that only these " +
			    "types of statistics are listed, which are " +
			    "(1) Available at the moment (auditing enabled / disabled) " +
			    "and "+
			    "(2) For which you have enough permissions.");
	 		
	 		/*
	 		 * We restrict the available statistics categories to those, which
	 		 * are compatible with the selected object 
	 		 */
			List classes = StatisticsRegistry.getCategoryClassNames(
			    AuditorFactory.isHibernateAuditingEnabled(),
			    objectToMonitor.getClass(), (Person)getApplication().getUser());

			if (classes.size() > 0) {
			  /* 
				 * Create and add a label, which displays a mini description
				 * of the selected object
				 */
			
			  objectSpecTypesDescription = new Label("", 3);
			  objectSpecTypesDescription.setStyle("border");

			  objectSpecTypes.setStyle("optiongroup");
			  objectSpecTypes.addValidator(new StringValidator(1, 100, false, null));
			  
			  objectSpecTypesPanel.addComponent(objectSpecTypes);
				objectSpecTypesPanel.addComponent(objectSpecTypesDescription);			  
			  			 							
				// Add all available categories to the select
				Iterator iter = classes.iterator();
				while (iter.hasNext()) {
					objectSpecTypes.addItem(iter.next());
				}								
				/**
				 * Select the first statistics category, so that the description is
				 * displayed immediately
				 */
			  objectSpecTypes.setValue(classes.get(0));

			  objectSpecTypes.setImmediate(true);
			  // Same as for the general select: the preselection happened before the listener
			  // exists, so the initial description is set explicitly.
			  String currentValue = (String)objectSpecTypes.getValue();
			  objectSpecTypesDescription.setValue(StatisticsRegistry.getStatisticsDescription(currentValue));
			  
			  objectSpecTypes.addListener(new Property.ValueChangeListener() {
			  		public void valueChange(Property.ValueChangeEvent event) {
			  			/* 1) read the selected class name */
			  			String className = (String)objectSpecTypes.getValue();
			  			
			  			/* 2) register the description to the label */
			  			objectSpecTypesDescription.setValue(StatisticsRegistry.getStatisticsDescription(className));
			  		}		  
			  });
			} else {
				Label warning = new Label("<strong><font color=red>There is currently no " + 
						"statistics available for the selected type of object!</font></strong>", 3);
				// The selected object has no compatible category, so Next is disabled and step 2
				// cannot be reached from this tab.
				objectSpecTypesPanel.addComponent(warning);
				
				/* deactivate the next button since no statistics can be selected */
				setNextEnabled(false);				
			}
		} else {
		  Label warning = new Label("<strong>Please select an object ...</strong>", 3);
		  objectSpecTypesPanel.addComponent(warning);
		  
		}			
	  
		/*
		 * Make sure the user cannot advance without a valid selection
		 */
		if (statTypeTab != null && statTypeTab.getSelectedTab().
				equals(objectDetailPanel)) {
		  setNextEnabled(objectToMonitor != null && objectSpecTypes.size() > 0 &&
         objectSpecTypes.getValue() != null &&
         ((String)objectSpecTypes.getValue()).length() > 0);		
		}			
	}
	
	/**
	 * Creates the second panel, which will be displayed if the user selected 
	 * one of the available statistics items.
	 */
	private void createPanel_step2() {
		panel_step2 = new FlowLayout(FlowLayout.ORIENTATION_VERTICAL);
	}
	
	/*
	 * (non-Javadoc)
	 * @see at.jku.fim.welearn.widgets.ui.WizardWindow#canFinish()
	 */
	protected boolean canFinish() {
		// Finishing is possible only from step 2, after a category was configured there.
		return (currentPanel() == panel_step2);
	}

	/*
	 * (non-Javadoc)
	 * @see at.jku.fim.welearn.widgets.ui.WizardWindow#validate(at.jku.fim.welearn.widgets.ui.Component)
	 */
	protected void validate(Component panel) throws WizardException {
		/*
		 * We only need to validate when the user tries to finish the
		 * page
		 */
		if (panel == panel_step2) {
			// Validation only happens on step 2; builder is set whenever step 2 was built for a
			// found category class.
			if (builder == null || !builder.isValid())
				throw new WizardException();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see at.jku.fim.welearn.widgets.ui.WizardWindow#finish()
	 */
	protected void finish()
	{
		// The result is set before apply(), and apply() writes the builder's edits into
		// statisticsInstance, which getResultPanel() and getStatisticsInstance() then read.
		setResult(new Panel());

		/*
		 * The changes we made in the configuration builder are written to
		 * the statisticsInstance object.
		 */
		builder.apply();
	}

	protected Component getResultPanel() {
		FlowLayout panel = new FlowLayout();

		if (wizardRunningStandalone) {
			/*
			 * NOTE: refresh the instance before rendering it
			 */
		  TabbedStatisticsCategoryRenderer renderer = new TabbedStatisticsCategoryRenderer();
		  renderer.setCurrentUser((Person)getApplication().getUser());
		  // The instance is refreshed before rendering so the displayed figures are current when
		  // the result page opens.
		  statisticsInstance.getInstance().refresh();
		  renderer.setStatisticsToRender(statisticsInstance.getInstance());
		  panel.addComponent(renderer.getRenderedStatistics());
		  
		  // Declared final so the save listeners below can capture it; every save dialog proposes
		  // this title as the object name.
		  final String suggestedStatisticsName = statisticsInstance.getUserTitle();			
		  
			/* -- create saving options -- */
			final Panel savingOptions = new Panel("Store statistics configuration");
			panel.addComponent(savingOptions);
  		/* -- explanation -- */
  		Label explainSaving = new Label("Should the configured statistics " +
  				                            "be stored as an individual object " +
  				                            "for easy access later on?");

			OrderedLayout buttonLayout =  new OrderedLayout(
          OrderedLayout.ORIENTATION_HORIZONTAL);
			
			// One listener serves all three save buttons. Each confirmed save wraps the same
			// statisticsInstance in a new MultiStatisticsSystemObject, so saving twice creates two
			// objects.
			final Dialog.DialogListener dialogListener = new Dialog.DialogListener() {
				  public void dialogClosed(Dialog.DialogEvent event) {
				  	if ((Boolean)event.getReturnValue() && event.getResult() != null) {
				  		// create statistics object based on result
				  		Object resultObj = event.getResult();
				  		SaveObjectDialog.ResultHolder result = (SaveObjectDialog.ResultHolder)resultObj;
				  		MultiStatisticsSystemObject	statisticsObject = 
				  		  new MultiStatisticsSystemObject(statisticsInstance);
				  		
				  		try {
				  			/* 
				  			 * Fetch a mutable instance of the parent folder
				  			 * to add the new object to
				  			 */
				  			SystemObject parentObjectMutable = result.getParentObject().mutableInstance();
				  			
				  			/*
				  			 * Set ACLs etc. so that the newly created statistics
				  			 * can be shared
				  			 */
				  			statisticsObject.setOwner((SystemObject)getApplication().getUser());
				  			// The parent folder's ACL is applied only when a mutable parent
				  			// instance was obtained.
				  			if (parentObjectMutable != null)
				  				statisticsObject.setAcl(parentObjectMutable);
				  			
				  			statisticsObject.setName(result.getObjectName());
				  			SystemObjectHelper.addWithUniqueName(
				  					parentObjectMutable.mutableInstance(), 
				  					statisticsObject, result.getObjectName());
				  		} catch (Exception e) {
				  			// Any failure while saving is logged and reported to the user in
				  			// the saving options panel.
				  			logger.error("Could not save statistics object: "+
				  					e.toString());
				  			savingOptions.addComponent(new Label(
				  					"<font color=red><strong>The statistics object " +
				  					"could not be saved.</strong></font>", 3));
				  		}
				  	}
				  }
				};
			
		  Button saveButton = new Button("Save configuration ...");
		  buttonLayout.addComponent(saveButton);
			
			/* -- add explanation and button to panel -- */
  		savingOptions.addComponent(explainSaving);
			savingOptions.addComponent(buttonLayout);
					
			saveButton.addListener(new Button.ClickListener() {
			  public void buttonClick(Button.ClickEvent event) {
			  	SystemObject rootObject = null;
			  	
			  	try {
			  		rootObject = PersistenceManager.instance().load(
			  				ObjectIdentifier.ROOT_FOLDER);
			  	} catch (Exception e) {
			  		logger.error("Could not load root folder: "+e.toString());
			  		// Without the root folder no save dialog can be opened, so the click does
			  		// nothing further.
			  		return;
			  	}
					/*
					 * the user wants to save the statistics within the file 
					 * system for easy access later on
					 */
					SaveObjectDialog	selectDialog = 
						new SaveObjectDialog(rootObject, 
						startFolder, "Saving statistics object", dialogListener);
					selectDialog.setObjectName(suggestedStatisticsName);
					selectDialog.setSelectable(false);
					selectDialog.open();
			  }			  
			});
			
			// Both extra save targets need a logged-in user; without one only the general save
			// button is offered.
			if (getApplication().getUser() != null) {
				// Saving into the control panel folder is offered only to members of the
				// "Administrators" group.
				if (((Person)getApplication().getUser()).isMemberOf("Administrators")) {
				  Button saveToControlPanelButton = 
				      new Button("Save to Control Panel ...");
				  buttonLayout.addComponent(saveToControlPanelButton);
					saveToControlPanelButton.addListener(
				      new Button.ClickListener() {
					  public void buttonClick(Button.ClickEvent event) {

						  SystemPath path = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
                  /*  save to special "Custom Statistics" folder below
                  /system/topmenu/Control Panel/System Statistics/               */
                  SystemObject customstats = null;
                  try {
                    // The fixed folder is resolved from the root; if that path cannot be resolved,
                    // the error is logged and customstats stays null.
                    path.changeDirectory(CONTROL_PANEL_CUSTOM_STATS_FOLDER);
                    customstats = path.currentDirectory();
                  } catch (Exception e) {
                    logger.error(e);
                  }
                  // No dialog opens when the folder could not be resolved.
                  if (customstats != null) {
                      SaveObjectDialog   selectDialog =
                      new SaveObjectDialog(customstats,
                      "Saving statistics object", dialogListener);
                      selectDialog.setObjectName(suggestedStatisticsName);
                      selectDialog.setSelectable(false);
                      selectDialog.open();
                    }
                }
					});  
				}
				
				/* -- home folder available? -- */
				SystemObject homeDir = null;
				if (getApplication().getUser() != null) {
					try {
						// If the home directory cannot be looked up, the error is logged and the
						// home-folder button is simply not added.
						homeDir = ((Person)getApplication().getUser()).getHomeDirectory();
					} catch (PersistenceException e) {
						logger.error(e);
					}					
				}
				
				final SystemObject homeFolder = homeDir;
				if (homeFolder != null) {
					// This button saves into the user's home folder and is only created when a
					// home directory was found.
					Button saveToControlPanelButton = 
		        new Button("Save to Home Folder ...");
		      buttonLayout.addComponent(saveToControlPanelButton);
		      saveToControlPanelButton.addListener(new Button.ClickListener() {
		        public void buttonClick(Button.ClickEvent event) {
		        	SaveObjectDialog	selectDialog = 
		        		      new SaveObjectDialog(homeFolder,
		        		                           "Saving statistics object", 
		        		                           dialogListener);
		        	selectDialog.setObjectName(suggestedStatisticsName);
		        	selectDialog.setSelectable(false);
		        	selectDialog.open();			  
		        }
		      });
				}
			}
		} else {
			// In embedded mode nothing is rendered or saved here; the calling application reads
			// the configuration through getStatisticsInstance().
			Label infoMsg = new Label(
					"<strong>The statistics has succesfully been configured." +
					"</strong><p>Press [Close] to return to the application " +
					"and to view the statistics.</p>", 3);
			panel.addComponent(infoMsg);						
		}

		/* -- return GUI -- */
		return panel;		
	}
	
	/*
	 * (non-Javadoc)
	 * @see at.jku.fim.welearn.widgets.ui.WizardWindow#pageChanged(at.jku.fim.welearn.widgets.ui.WizardWindow.WizardPageChangeEvent)
	 */
  public void pageChanged(WizardPageChangeEvent event) {
		/*
		 * If the user moves from "step 1" to "step 2", we look up the
		 * selected statistics category and construct a builder object which
		 * will construct the configuration panel for this category.
		 */
		if (event.getNewPageNumber() > event.getOldPageNumber()) {
			// Only forward moves onto step 2 rebuild it. Each such move creates a new
			// statisticsInstance and builder, so settings made on an earlier visit to step 2 are
			// discarded, while going back to step 1 leaves the panel as it was.
			if (event.getNewPanel() == panel_step2) {
				panel_step2.removeAllComponents();	
				
				Class currentClass = null;
			  // The tab selected at the moment of pressing Next decides which select supplies the
			  // category class name; the other select is ignored.
			  if (statTypeTab.getSelectedTab().equals(generalDetailPanel)) {
			  	currentClass = StatisticsRegistry.getClassForName((String)generalTypes.getValue());
			  } else {
			  	currentClass = StatisticsRegistry.getClassForName(((String)objectSpecTypes.getValue()));
			  }
			  
			  /*
			   * no implementation found for the selected category
			   */
			  if (currentClass == null) {
			  	// No builder is created in this branch, so step 2 shows only this message and
			  	// statisticsInstance keeps whatever value it had before.
			  	Label errorMsg = new Label("<font color=red><strong>"+
			  			"Selected Statistics Category Implementation not found!"+
			  			"</strong></font>", 3);
			  	panel_step2.addComponent(errorMsg);
			  } else {						  
					/*
					 * construct the builder component which will construct a
					 * new configuration panel.
					 */		
					statisticsInstance = new SingleStatisticsConfiguration(
					    currentClass,
					    new HashMap());
					builder = new StatisticsConfigurationBuilder(
					    statisticsInstance, (Person)getApplication().getUser(),
              false);
						
					/*
					 * If this class can monitor a single object --> pass the
					 * selected object
					 */
				  if (MonitorSingleObjectInjectable.class.isAssignableFrom(currentClass)) {
				  	builder.setMonitoredObjectData(new MonitorSingleObjectData(objectToMonitor));
				  }							
				  Panel configurator = builder.createInterface();
				  panel_step2.addComponent(configurator);
					panel_step2.dependsOn(configurator);
			  }
			}
		}
	}
	
	/**
	 * Return the class and name of the selected statistics. This is not the
	 * statistics object itself, but an instance of the class
	 * SingleStatisticsConfiguration. 
	 * @return the statistics configuration object 
	 */
	public SingleStatisticsConfiguration getStatisticsInstance() {
	  // Stays null until the user has moved forward to step 2 with a category class that was
	  // found.
	  return statisticsInstance;
	}	

	/**
	 * Encodes plain text so that it is displayed literally inside an
	 * XHTML label.
	 */
	private static String escapeHtml(Object value) {
		// String.valueOf turns null into the text "null", so a null argument never throws.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		// Each character is looked at exactly once, so an inserted entity is never escaped again.
		// For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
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

}
