/*
 * Stand-in for Apache Commons Resources (no registry serves it), written for
 * the converter's HtmlLinkExtractor: message lookup on a Resources object.
 */
package org.apache.commons.resources;

/**
 * Looks up messages in a {@link Resources} object.
 */
public class Messages {

    private Resources resources;

    /**
     * @param resources the messages to look up
     */
    public Messages(Resources resources) {
        this.resources = resources;
    }

    /**
     * @param key the message key
     * @return the message, or the key if there is no such message
     */
    public String getMessage(String key) {
        try {
            return resources.getString(key);
        } catch (java.util.MissingResourceException e) {
            return key;
        }
    }
}
