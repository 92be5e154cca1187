package at.jku.fim.CPSConverter.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the localized messages of the converter. The bundle
 * <code>resources.messages</code> is used until another one is loaded; a key
 * that no bundle holds is returned as it is.
 */
public class Resources
{
    /** Name of the bundle used before loadResources is called. */
    private static final String DEFAULT_RESOURCES = "resources.messages";

    /** The message bundle, or null if none could be loaded. */
    private static ResourceBundle bundle = null;

    /**
     * Loads the message bundle for the default locale.
     * 
     * @param name name of the bundle, e.g. <code>resources.messages</code>
     */
    public static void loadResources(String name)
    {
        bundle = ResourceBundle.getBundle(name);
    }

    /**
     * @param key the message key
     * @return the message, unformatted, or the key if there is no such message
     */
    public static String getMessage(String key)
    {
        try
        {
            if (bundle == null)
            {
                loadResources(DEFAULT_RESOURCES);
            }
            return bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    /**
     * @param key the message key
     * @param arg the value of <code>{0}</code>
     * @return the formatted message
     */
    public static String getMessage(String key, Object arg)
    {
        return MessageFormat.format(getMessage(key), new Object[] { arg });
    }

    /**
     * @param key the message key
     * @param arg0 the value of <code>{0}</code>
     * @param arg1 the value of <code>{1}</code>
     * @return the formatted message
     */
    public static String getMessage(String key, Object arg0, Object arg1)
    {
        return MessageFormat.format(getMessage(key), new Object[] { arg0, arg1 });
    }
}
