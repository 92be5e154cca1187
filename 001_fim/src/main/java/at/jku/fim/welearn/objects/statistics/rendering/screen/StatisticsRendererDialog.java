/*
 * Shows the rendered list of a MultiStatisticsRenderer in a 700 by 600 dialog, with a single Close
 * button below it. The content is built only on the first attach, and the flag guards against
 * building it again. open() adds the dialog to the current application. If a window with the same
 * name is already registered, that window is repainted instead.
 */
package at.jku.fim.welearn.objects.statistics.rendering.screen;

import at.jku.fim.welearn.objects.statistics.rendering.MultiStatisticsRenderer;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.FlowLayout;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

public class StatisticsRendererDialog extends Dialog {

    private MultiStatisticsRenderer renderer;
    private Button closeButton;
    private boolean initialized = false;

    
    public StatisticsRendererDialog(String name,
                                    MultiStatisticsRenderer renderer) {
        super(name);
        this.renderer = renderer;
    }

    public void attach() {
        super.attach();
        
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
        // The rendered list is added before the button layout so it appears above it. The renderer
        // is asked for the list only on the first attach, not in the constructor.
        this.addComponent(this.renderer.getRenderedList());
        this.addComponent(layout);
        
        OrderedLayout buttons = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        layout.addComponent(buttons);
        buttons.setStyle("form");
        buttons.addHorizontalGlue();
        
        this.closeButton = new Button("Close", new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                close();
            }
        });
        buttons.addComponent(this.closeButton);
    }

    /**
     * Named dialogs are added once: a second open with the same name repaints the existing window.
     * Unnamed dialogs are added on every call, and a missing current application throws.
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
