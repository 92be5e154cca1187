package at.jku.fim.CPSConverter.util;

import java.awt.Desktop;
import java.net.URL;

import org.apache.commons.logging.LogFactory;

/**
 * Opens a URL in the system's web browser.
 */
public class BrowserControl
{
    /**
     * Shows the URL in the browser of the desktop, or with <code>xdg-open</code>
     * where the desktop offers none. Failures are logged.
     * 
     * @param url the page to show
     */
    public static void displayURL(URL url)
    {
        try
        {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(url.toURI());
            }
            else
            {
                Runtime.getRuntime().exec(new String[] { "xdg-open", url.toString() });
            }
        }
        catch (Exception e)
        {
            LogFactory.getLog(BrowserControl.class).error("Could not open " + url + ": " + e);
        }
    }
}
