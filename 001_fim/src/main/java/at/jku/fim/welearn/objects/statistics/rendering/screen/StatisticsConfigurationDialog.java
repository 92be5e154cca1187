/*
 * Shows an editing form for one statistics configuration in a 700 by 600 dialog, with Apply and
 * Cancel buttons. The constructor wraps the configuration in a StatisticsConfigurationBuilder,
 * passing the application's user as a Person when one is available and null otherwise. The form is
 * built only on the first attach. Apply validates and applies the input through the builder, then
 * fires an ApplyConfigurationEvent to listeners registered with addListener. open() puts the
 * dialog into the current application unless a window with the same name already exists.
 */
package at.jku.fim.welearn.objects.statistics.rendering.screen;

import at.jku.fim.welearn.objects.statistics.util.SingleStatisticsConfiguration;
import at.jku.fim.welearn.objects.statistics.util.StatisticsConfigurationBuilder;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.FlowLayout;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.lang.reflect.Method;

public class StatisticsConfigurationDialog extends Dialog {
    
    private StatisticsConfigurationBuilder configInterface;
    private Button applyButton;
    private Button closeButton;
    private boolean initialized = false;

    
    public StatisticsConfigurationDialog(String name,
                                         SingleStatisticsConfiguration config) {
        super(name);
        
        // The user is cast to Person, so a non-null user of any other type throws
        // ClassCastException here.
        if (getApplication()!=null) {
            Object user = getApplication().getUser();
            if (user!=null)
                this.configInterface = new StatisticsConfigurationBuilder(config, (Person)user, true);
        }
        
        // Covers both a missing application and a missing user, so the builder always exists
        // before attach needs it.
        if (this.configInterface==null)
            this.configInterface = new StatisticsConfigurationBuilder(config, null, true);
    }

    public void attach() {
        super.attach();
        
        // The flag keeps the form from being built twice if attach runs again; building it again
        // would add a second form and a second button row to the dialog.
        if (!initialized) {
            createInterface();
            initialized = true;
        }
    }

    private void createInterface() {
        this.setBorder(BORDER_NONE);
        this.setWidth(700);
        this.setHeight(600);
        
        FlowLayout layout = new FlowLayout(FlowLayout.ORIENTATION_VERTICAL);
        this.addComponent(layout);
        
        Panel interf = this.configInterface.createInterface();
        layout.addComponent(interf);
        layout.dependsOn(interf);
        
        OrderedLayout buttons = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        layout.addComponent(buttons);
        buttons.setStyle("form");
        buttons.addHorizontalGlue();
        
        this.applyButton = new Button("Apply changes", new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {

                // The event fires and the caption changes only when checkAndApply reports success;
                // on failure the dialog stays open and unchanged, so the input can be corrected.
                // Once something is applied, closing no longer cancels anything, which is why the
                // label becomes Close.
                if (configInterface.checkAndApply()) {
                    fireEvent(new ApplyConfigurationEvent(StatisticsConfigurationDialog.this));
                    closeButton.setCaption("Close"); // change button caption from "Cancel" to "Close"
                }
            }
        });
        this.applyButton.dependsOn(interf);
        buttons.addComponent(this.applyButton);
        this.closeButton = new Button("Cancel", new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                close();
            }
        });
        buttons.addComponent(this.closeButton);
    }
    
    // listener notified when a configuration has been applied
    public interface ApplyConfigurationListener {
        void applyConfiguration(ApplyConfigurationEvent event);
    }
    
    /**
     * Looked up once when the class loads and handed to the inherited listener registry, which
     * calls this method on each registered listener when an ApplyConfigurationEvent is fired. If
     * the lookup fails, the class cannot be initialized at all.
     */
    private static final Method APPLY_CONFIGURATION_METHOD;
    static {
        try {
            APPLY_CONFIGURATION_METHOD = ApplyConfigurationListener.class.getDeclaredMethod ("applyConfiguration",
                    new Class[]{ApplyConfigurationEvent.class});
        } catch (NoSuchMethodException e) {
            // This should never happen
            e.printStackTrace();
            throw new RuntimeException();
        }
    }
    
    /**
     * A non-static inner class, so each event needs an enclosing dialog instance; the dialog is
     * also the event source, which getDialog casts back.
     */
    public class ApplyConfigurationEvent extends Component.Event {

        public ApplyConfigurationEvent(StatisticsConfigurationDialog source) {
            super(source);
        }
        
        public StatisticsConfigurationDialog getDialog () {
            return (StatisticsConfigurationDialog) super.getSource();
        }
        
    }

    public void addListener (ApplyConfigurationListener listener) {
        super.addListener(ApplyConfigurationEvent.class, listener, APPLY_CONFIGURATION_METHOD);
    }
    
    public void removeListener (ApplyConfigurationListener listener) {
        super.removeListener(ApplyConfigurationEvent.class, listener);
    }
    
    /**
     * Takes the application from CommandManager rather than getApplication. A named dialog whose
     * window already exists is only repainted, not added a second time; an unnamed dialog is
     * always added. With no current application it throws.
     */
    public void open() {
        Application app = CommandManager.application();
        
        if (app!=null) {
            if (this.getName()!=null) {
                Window w = app.getWindow(this.getName());
                if (w==null)
                    app.addWindow(this);
                else
                    w.requestRepaint();
            } else
                app.addWindow(this);
        } else
            throw new RuntimeException("Unable to retrieve the current Application object.");
    }
    
}
