/*
 * Renders an ActiveImage as an image plus, when enabled, a client-side image map whose areas fire
 * commands. renderContents places the image or a non-breaking space and names the map after the
 * component ID. It then assembles one area tag per enabled area as raw markup, and escapeAttribute
 * encodes the area captions for the alt attribute.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.ImageMap;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.widgets.ui.ActiveImage;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.util.RenderingUtils;
import at.jku.fim.welearn.widgets.util.Shape;

import java.util.Collection;
import java.util.Iterator;

public class ActiveImageUI extends AbstractComponentUI {

    protected void renderContents(OutputElementContainer out, Component component, boolean readonly)
    {
        // Null or hidden components produce nothing, and neither do components that are not
        // ActiveImage instances.
        if (component == null || !component.isVisible())
            return;

        if (component instanceof ActiveImage) {
            ActiveImage activeImage = (ActiveImage) component;

            Image image = RenderingUtils.getImageFromResource(activeImage.getImage());
            // Without a loadable image a non-breaking space stands in its place, and no alt text
            // is set.
            if (image != null)
            {
                image.setAlternativeText(activeImage.getDescription());
                out.addElement(image);
            }
            else
                out.addElement(SpecialCharacter.NBSP);

            if (activeImage.isEnabled())
            {
                // The image and the ImageMap below share the ID string form as their name, which
                // ties the areas to the image. With no image the map is still emitted.
                if (image != null)
                    image.setMapName(activeImage.getID().toStringForm());

                Collection ids = activeImage.getAreaIds();
                // An absent or empty area-ID collection emits no map at all; a non-empty one emits
                // a map even if every area is skipped, which leaves the map empty.
                if (ids != null && !ids.isEmpty())
                {
                    StringBuffer areaBuffer = new StringBuffer();
                    for (Iterator iter = ids.iterator(); iter.hasNext();)
                    {
                        Object id = iter.next();
                        ActiveImage.Area area = activeImage.getArea(id);
                        // Missing or disabled areas produce no area tag.
                        if (area != null && area.isEnabled())
                        {
                            String desc = area.getCaption();
                            Shape shape = area.getShape();
                            areaBuffer.append("<area ");
                            if (desc != null)
                                areaBuffer.append("alt=\"").append(escapeAttribute(desc)).append("\" ");
                            if (shape != null)
                            {
                                areaBuffer.append("shape=\"").append(shape.getName()).append("\" ");
                                int[] coords = shape.getCoordinates();
                                if (coords != null)
                                {
                                    areaBuffer.append("coords=\"");

                                    // Coordinates are joined with commas, so {10, 20, 30, 40}
                                    // becomes coords="10,20,30,40".
                                    for (int i = 0; i < coords.length; i++)
                                    {
                                        if (i > 0)
                                            areaBuffer.append(",");
                                        areaBuffer.append(coords[i]);
                                    }
                                    areaBuffer.append("\" ");
                                }
                            }
                            // Clicking an area calls command with the widget name wWdg_ plus the
                            // ID plus the area moniker, and passes the area's key as the second
                            // argument.
                            areaBuffer.append("href=\"javascript:command('").append("wWdg_").append(
                                    activeImage.getID().toStringForm()).append(ActiveImage.MONIKER_AREA).append(
                                    "', '").append(activeImage.getKeyForId(id)).append("');\" ");

                            areaBuffer.append(" />");
                        }
                    }

                    // The area tags are set as the map's raw source rather than built as elements.
                    ImageMap map = new ImageMap(activeImage.getID().toStringForm());
                    map.setSource(areaBuffer.toString());
                    out.addElement(map);
                }
            }
        }
    }

    /**
     * Replaces & < > " and ' with entities. For example a"b becomes a&quot;b. The value must not
     * be null, because length() is called on it.
     */
    private static String escapeAttribute(String value)
    {
        // The buffer starts at the input length and grows when entities lengthen the result.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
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
