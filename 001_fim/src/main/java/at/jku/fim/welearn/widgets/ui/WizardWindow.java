/*
 * Base for a multi-step wizard window that walks the user through a list of panels. On the first
 * attach, the subclass registers its panels in initialize() through addPanel. createInterface then
 * builds the step caption, the message panel, the first panel and a row of buttons. The Next,
 * Previous, Finish and Cancel buttons call nextPanel, previousPanel, finishWizard and closeWizard
 * by method name. Moving forward runs validate first, and every page change goes through
 * doPageChanged and then the pageChanged hook. Closing stores the result and return value, fires a
 * WizardEvent to registered listeners, and hands control back to the parent window.
 */
package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.objects.wizards.WizardException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.util.BeanItem;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WizardWindow extends Window {

	private final static String BUTTON_CAPTION_CLOSE = "     Close     ";
	private final static String BUTTON_CAPTION_CANCEL = "     Cancel    ";
	private final static String BUTTON_CAPTION_FINISH = "     Finish    ";
	private final static String BUTTON_CAPTION_NEXT = "    Next >>    ";
	private final static String BUTTON_CAPTION_PREVIOUS = " << Previous ";

	/**
	 * Return codes passed to close; closeWizard uses FINISHED or CANCELLED depending on whether
	 * finishWizard completed.
	 */
	public static final Integer CANCELLED = new Integer(0);
	public static final Integer FINISHED = new Integer(1);
	public static final Integer ERROR = new Integer(2);

	/**
	 * Guards attach so that the panels and the interface are built only once, even if the window
	 * is attached again.
	 */
	private boolean initialized = false;
	/**
	 * Set only after finish() succeeds; closeWizard reads it to choose its return code.
	 */
	private boolean finished = false;
	private Window parentWindow = null;
	private SystemObject contextObject = null;
	private Object result = null;
	private Object returnValue = null;

	private List wizardPanels;
	private Map panelCaptions;
	/**
	 * -1 means no panel; addPanel moves it to 0 as soon as a panel exists.
	 */
	private int currentPanelIndex = -1;

	private Button previous;
	private Button next;
	private Button finish;
	private Button close;
	private MessagePanel messagePanel;
	private Label panelCaption;

	/**
	 * Resolved once in the static block; addListener uses it so that the framework invokes
	 * wizardEvent on each listener.
	 */
	private static final Method WIZARD_EVENT_METHOD;

	private OrderedLayout mainLayout;

	public WizardWindow(Window parentWindow, String caption) {
		super(caption);
		this.parentWindow = parentWindow;
		this.setIcon(new ExternalResource("resources/filemanager/wizard.gif"));
	}

	public final void init(SystemObject contextObject) {
		this.contextObject = contextObject;
	}

	protected SystemObject getContextObject() {
		return contextObject;
	}

	public Window getParentWindow() {
		return parentWindow;
	}

	public void setParentWindow(Window value) {
		parentWindow = value;
	}

	/**
	 * With a parent, this window takes the parent's place, and the field keeps whatever
	 * replaceWindow returns for restoring later; without one, it is added as a new window.
	 */
	public void open() {
		Application app = CommandManager.application();
		if (app == null)
			throw new RuntimeException(
					"Unable to retrieve the current Application object.");
		if (parentWindow != null)
			parentWindow = app.replaceWindow(parentWindow, this);
		else
			app.addWindow(this);
	}

	public Object getReturnValue() {
		return returnValue;
	}

	public Object getResult() {
		return result;
	}

	protected final void setResult(Object result) {
		this.result = result;
	}

	protected final void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}

	protected final void close(Object returnValue) {
		close(returnValue, result);
	}

	/**
	 * Result and return value are stored before the event fires, so listeners reading them through
	 * WizardEvent see the final values. Without an application, the event still fires but the
	 * window is not removed.
	 */
	protected void close(Object returnValue, Object result) {
		setResult(result);
		setReturnValue(returnValue);
		super.fireEvent(new WizardEvent(this));
		Application app = CommandManager.application();
		if (app == null)
			return;
		if (parentWindow != null)
			app.replaceWindow(this, parentWindow);
		else
			app.removeWindow(this);
	}

	public void addListener(WizardListener listener) {
		super.addListener(WizardEvent.class, listener, WIZARD_EVENT_METHOD);
	}

	public void attach() {
		super.attach();
		if (initialized)
			return;

		// Both collections must exist before initialize() runs, because addPanel writes into them;
		// addPanel and removePanel are usable only from initialize onward.
		wizardPanels = new ArrayList();
		panelCaptions = new HashMap();
		initialize();
		createInterface();
		initialized = true;
	}

	private void createInterface() {
		// Set the content
		mainLayout = new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL);
		addComponent(mainLayout);
		panelCaption = new Label("", 3);
		mainLayout.addComponent(panelCaption);
		messagePanel = new MessagePanel();
		mainLayout.addComponent(messagePanel);
		// addPanel has already set the index to 0 whenever panels exist, so the first panel is the
		// one shown.
		if (wizardPanels.size() > 0) {
			Component comp = (Component) wizardPanels.get(currentPanelIndex);
			mainLayout.addComponent(comp);
			currentPanelIndex = 0;
		} else
			currentPanelIndex = -1;
		OrderedLayout buttonPanel = new OrderedLayout(
				OrderedLayout.ORIENTATION_HORIZONTAL);
		buttonPanel.setStyle("toolbar");

		// Create the buttons
		previous = new Button(BUTTON_CAPTION_PREVIOUS, this,
				"previousPanel");
		next = new Button(BUTTON_CAPTION_NEXT, this, "nextPanel");
		finish = new Button(BUTTON_CAPTION_FINISH, this, "finishWizard");
		close = new Button(BUTTON_CAPTION_CANCEL, this, "closeWizard");

		// Add the buttons to the layout
		buttonPanel.addHorizontalGlue();
		buttonPanel.addComponent(previous);
		buttonPanel.addComponent(next);
		buttonPanel.addComponent(finish);
		buttonPanel.addComponent(close);
		mainLayout.addComponent(buttonPanel);

		// Update buttons state
		updateButtons();
		if (isNextEnabled())
			next.dependsOn(currentPanel());
		if (canFinish())
			finish.dependsOn(currentPanel());
	}

	public void nextPanel() {
		// On the last panel nothing moves, and only the buttons are refreshed. The index advances
		// only after validate passes, so a failed validation leaves the user on the same page.
		if (currentPanelIndex < wizardPanels.size() - 1) {
			Component c = (Component) wizardPanels.get(currentPanelIndex);
			try {
				validate(c);
				currentPanelIndex++;
				Component oldc = c;
				c = (Component) wizardPanels.get(currentPanelIndex);
				// Page numbers are list indexes; moving from the second to the third panel gives
				// old 1 and new 2.
				doPageChanged(new WizardPageChangeEvent(oldc, c,
						currentPanelIndex - 1, currentPanelIndex));
				mainLayout.replaceComponent(oldc, c);
			} catch (WizardException e) {
				String msg = e.getMessage();
				// A WizardException without a message falls back to this default text.
				if (msg == null)
					msg = "<strong>Invalid input.</strong> You must provide "
							+ "valid values for all mandatory fields before "
							+ "proceeding to the next page. ";
				messagePanel.showMessage(msg, 0);
			}
		}
		updateButtons();
	}

	public void previousPanel() {
		// Going back skips validation, so input on the page being left is not checked.
		if (currentPanelIndex > 0) {
			Component c = (Component) wizardPanels.get(currentPanelIndex);
			currentPanelIndex--;
			Component newc = (Component) wizardPanels.get(currentPanelIndex);
			doPageChanged(new WizardPageChangeEvent(c, newc,
					currentPanelIndex + 1, currentPanelIndex));
			mainLayout.replaceComponent(c, newc);
		}
		updateButtons();
	}

	/**
	 * Validation failure and finish() failure each show a message and return, leaving the wizard
	 * open with finished still false.
	 */
	public void finishWizard() {
		try {
			validate(currentPanel());
		} catch (WizardException e) {
			String msg = e.getMessage();
			if (msg == null)
				msg = "<strong>Invalid input.</strong> You must provide "
						+ "valid values for all mandatory fields before "
						+ "proceeding to the next page. ";
			messagePanel.showMessage(msg, 0);
			return;
		}
		try {
			finish();
		} catch (WizardException e) {
			messagePanel.showMessage("<strong>Error:</strong> "
					+ e.getMessage(), 0);
			return;
		}
		finished = true;
		// A subclass result panel replaces the last step; without one, the step is removed and a
		// success message is shown.
		Component resultPanel = getResultPanel();
		if (resultPanel != null)
			mainLayout.replaceComponent(currentPanel(), resultPanel);
		else {
			mainLayout.removeComponent(currentPanel());
			messagePanel.showMessage("<strong>Success.</strong> The wizard finished successfully", 1);
		}
		panelCaption
				.setValue("<span class=\"caption\">Wizard finished</span>");
		// After finishing, only the close button stays usable, relabelled Close, and it then
		// reports FINISHED.
		previous.setEnabled(false);
		next.setEnabled(false);
		finish.setEnabled(false);
		close.setEnabled(true);
		close.setCaption(BUTTON_CAPTION_CLOSE);
	}

	private void updateButtons() {
		// Get the current panel's step number and caption
		Component c = currentPanel();
		if (c != null) {
			// Step numbers are one-based; index 1 with caption "Details" shows "Step 2: Details".
			String stepLabel = "Step " + (wizardPanels.indexOf(c) + 1);
			String caption = (String) panelCaptions.get(c);
			if (caption != null)
				stepLabel += ": " + caption;
			panelCaption.setValue("<span class=\"caption\">" + stepLabel
					+ "</span>");
		} else
			panelCaption.setValue("");

		// Update the buttons
		previous.setEnabled(currentPanelIndex > 0);
		// Each button's dependencies are cleared and pointed at the current panel, so stale panels
		// never stay attached.
		previous.removeAllDirectDependencies();
		previous.dependsOn(c);
		// With three panels, index 2 disables Next, and Finish availability comes from canFinish
		// alone.
		next.setEnabled(currentPanelIndex < wizardPanels.size() - 1);
		next.removeAllDirectDependencies();
		next.dependsOn(c);
		finish.setEnabled(canFinish());
		finish.removeAllDirectDependencies();
		finish.dependsOn(c);
		close.setEnabled(true);
		close.removeAllDirectDependencies();
		close.dependsOn(c);
	}

	protected abstract void initialize();

	/**
	 * Captions are keyed by the panel object; adding the same panel twice lists it twice but keeps
	 * one caption, and step numbering uses its first position.
	 */
	protected final void addPanel(String caption, Component panel) {
		wizardPanels.add(panel);
		panelCaptions.put(panel, caption);
		if (currentPanelIndex < 0)
			currentPanelIndex = 0;
	}

	protected final void removePanel(Component panel) {
		if (panelCaptions.containsKey(panel))
			panelCaptions.remove(panel);
		// Removing the current panel or one before it moves the index back by one, e.g. 2 becomes 1.
		// Removing panel 0 gives -1, which is reset to 0 while panels remain.
		int removedIndex = wizardPanels.indexOf(panel);
		if (removedIndex >= 0 && removedIndex <= currentPanelIndex)
			currentPanelIndex--;
		wizardPanels.remove(panel);
		if (currentPanelIndex < 0 && wizardPanels.size() > 0)
			currentPanelIndex = 0;
	}

	/**
	 * Clamps the index into range as a side effect: negative becomes 0 when panels exist, past the
	 * end becomes the last index, and an empty list yields null.
	 */
	protected final Component currentPanel() {
		if (currentPanelIndex < 0) {
			if (wizardPanels.size() > 0)
				currentPanelIndex = 0;
		} else if (currentPanelIndex >= wizardPanels.size())
			currentPanelIndex = wizardPanels.size() - 1;
		if (currentPanelIndex >= 0 && currentPanelIndex < wizardPanels.size())
			return (Component) wizardPanels.get(currentPanelIndex);
		else
			return null;
	}

	/**
	 * Throwing with a null message makes the caller show its default invalid-input text.
	 */
	protected abstract void validate(Component currentPanel)
			throws WizardException;

	protected abstract boolean canFinish();

	protected abstract void finish() throws WizardException;

	/**
	 * May return null, in which case finishWizard shows a plain success message instead.
	 */
	protected abstract Component getResultPanel();

	public final void closeWizard() {
		if (finished)
			close(FINISHED);
		else
			close(CANCELLED);
	}

	/**
	 * Builds a form from the given bean properties in array order, skipping ids the bean has no
	 * property for. Integer text fields get 4 columns, while other text fields get 40 columns and
	 * allow null values.
	 */
	public Form createBeanPropertySet(Object bean, String[] propertyIds) {
		BeanItem beanItem = new BeanItem(bean);
		Form form = new Form(new OrderedLayout());
		form.getLayout().setStyle("form");
		for (int i = 0; i < propertyIds.length; i++) {
			Property prop = beanItem.getItemProperty(propertyIds[i]);
			if (prop != null) {
				form.addItemProperty(propertyIds[i], prop);
				AbstractField field = form.getField(propertyIds[i]);
				if (field instanceof TextField)
					if (Integer.class.equals(prop.getType()))
						((TextField) field).setColumns(4);
					else {
						((TextField) field).setNullSettingAllowed(true);
						((TextField) field).setColumns(40);
					}
			}
		}
		return form;
	}

	/**
	 * Reads the Next button's state, so it must not be called before createInterface has created
	 * the button.
	 */
	public boolean isNextEnabled() {
		return next.isEnabled();
	}

	public void setNextEnabled(boolean value) {
		next.setEnabled(value);
	}

	/**
	 * Runs before the layout swaps panels and before updateButtons, so the enabled checks see the
	 * button state from before the move. updateButtons then resets every dependency to the new
	 * current panel.
	 */
	private final void doPageChanged(WizardPageChangeEvent event) {
		finish.removeDirectDependency(event.getOldPanel());
		next.removeDirectDependency(event.getOldPanel());
		if (isNextEnabled())
			next.dependsOn(event.getNewPanel());
		if (canFinish())
			finish.dependsOn(event.getNewPanel());
		pageChanged(event);
	}

	/**
	 * Override hook; it runs after dependencies are rewired but before the new panel is placed in
	 * the layout.
	 */
	public void pageChanged(WizardPageChangeEvent event) {
		// do nothing
	}

	/**
	 * The getters read the wizard's fields when called, not when the event was created.
	 */
	public class WizardEvent extends Component.Event {
		public WizardEvent(WizardWindow source) {
			super(source);
		}

		public WizardWindow getWizard() {
			return (WizardWindow) super.getSource();
		}

		public Object getReturnValue() {
			return ((WizardWindow) super.getSource()).getReturnValue();
		}

		public Object getResult() {
			return ((WizardWindow) super.getSource()).getResult();
		}
	}
	
	/**
	 * Page numbers are zero-based indexes into the panel list.
	 */
	public class WizardPageChangeEvent {
		private Component oldPanel;
		private Component newPanel;
		private int oldPageNumber;
		private int newPageNumber;
		
		public WizardPageChangeEvent(Component oldPanel, Component newPanel, int oldPageNumber, int newPageNumber) {
			this.oldPanel = oldPanel;
			this.newPanel = newPanel;
			this.oldPageNumber = oldPageNumber;
			this.newPageNumber = newPageNumber;
		}
		
		public Component getNewPanel() {
			return newPanel;
		}
		public Component getOldPanel() {
			return oldPanel;
		}
		public int getNewPageNumber() {
			return newPageNumber;
		}
		public int getOldPageNumber() {
			return oldPageNumber;
		}
	}

	public interface WizardListener {
		void wizardEvent(WizardEvent event);
	}

	static {
		// A failed lookup aborts class initialisation with a RuntimeException, since the listener
		// method cannot be bound.
		try {
			WIZARD_EVENT_METHOD = WizardListener.class.getDeclaredMethod(
					"wizardEvent", new Class[] { WizardEvent.class });
		} catch (java.lang.NoSuchMethodException e) {
			// This should never happen
			e.printStackTrace();
			throw new java.lang.RuntimeException();
		}
	}
}
