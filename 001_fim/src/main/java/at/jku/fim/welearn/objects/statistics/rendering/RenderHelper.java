/*
 * Builds a horizontal title row for a statistics entry: the statistics pictogram always, followed
 * by a label only when a non-empty title is given.
 */
package at.jku.fim.welearn.objects.statistics.rendering;

import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Icon;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;

public class RenderHelper {
    
    private RenderHelper() {
		super();
	}
    
    /**
     * The description becomes the label's value only when it is non-empty. A null or empty title
     * drops the description as well, leaving only the icon.
     */
    public static Component getTitleRendering(String title,String desc){
        OrderedLayout titleComponent = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        Icon icon = new Icon(new ThemeResource("pictogram/statistics_32x32.gif"));
        titleComponent.addComponent(icon);
        if (title != null && title.length()>0) {
            Label label = new Label();
            label.setContentMode(3);
            label.setCaption(title);
            if(desc != null && desc.length()>0){
            	label.setValue(desc);
            }
            titleComponent.addComponent(label);
        }
        return titleComponent;
    }

}
